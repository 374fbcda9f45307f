/*
 * Builds the Page model for each screen from static calls. A public factory method picks a
 * configuration section, either passed in or read from SecureResourceManager's current
 * configuration. It starts a themed page through newPageBase or createEmptyPage, sets a numeric
 * page type, and adds edit, text, menu and other items followed by ActionSpec actions. Which items
 * appear depends on flags from DeviceState, the active Profile from BackupManager and AppSettings.
 * Shared helpers add the PIN field pair, the footer actions and the signed-value rows, so several
 * pages differ only in section, page type and string keys.
 */
package app.pages;

import strings.StringTable;

import model.AccountModel;
import model.ConfigHolder;
import model.ContactModel;
import model.DeviceModel;
import model.ErrorModel;
import model.MessageModel;
import model.ModelContainer;
import model.ProfileModel;
import model.SessionModel;
import model.SettingsModel;
import model.SimpleModel;
import model.StatusModel;
import model.TokenModel;
import model.TransactionModel;

import registry.ComponentRegistry;
import registry.ConfigSettings;
import registry.FactoryEntry;
import registry.HandlerConfig;
import registry.HandlerEntry;
import registry.ProviderEntry;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import items.ActionSpec;
import items.ChoiceItem;
import items.DateTimeItem;
import items.EditItem;
import items.EulaItem;
import items.ImageItem;
import items.LabelPairItem;
import items.ListItem;
import items.MenuItem2;
import items.ProgressData;
import items.SpacerItem;
import items.TextItem;

import profile.Attributes;
import profile.FieldValidator;
import profile.Profile;

import app.model.AuthSection;
import app.model.ConfigSection;
import app.model.Device;
import app.model.DisplaySection;
import app.model.NetworkSection;
import app.model.ProfileSection;
import app.model.ReportSection;
import app.model.SecuritySection;

import nodes.Account;
import nodes.AccountNode;
import app.profile.FieldDefinition;
import nodes.Endpoint;
import nodes.Catalog;
import nodes.FieldOptions;

import app.config.CharsetHolder;
import app.config.ExtraItem;
import app.config.SessionConfig;
import extras.SpacerConfig;

import results.SignedResult;
import app.response.ParsedResponse;
import app.codes.Segment;
import app.codes.SegmentPair;
import channel.ChannelInfo;
import channel.ChannelRule;
import theme.ThemeSettings;
import crypto.CryptoUtil;
import keys.EulaModel;

import com.cyvevex.dp4mobile.common.managers.AppSettings;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.NotificationManager2;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;

/**
 * Static factory for building {@link Page} UI model objects. Each factory method reads the
 * section it is given (or the current configuration), checks the device state and adds the
 * matching items and actions to a themed {@link Page}.
 */
public final class PageFactory {

    /**
     * Reads the error model of the current curve params. The page gets one edit field (id 13,
     * length 40) prefilled with the format config's default value, a primary action with code 0
     * and a second action with code 17.
     */
    public static Page createMainMenuPage() {
        ComponentRegistry dataSource = SecureResourceManager.getCurrentConfig().getCurveParams().getError();
        Page page = newPageBase(dataSource);
        page.setPageType(26);
        page.addItem(new EditItem(13, dataSource.getProvider(StringTable.get(1311)), 40, false, false, false, AppSettings.getInstance().getFormatConfig().getDefaultValue()));
        page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1312)), 0, true));
        page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1313)), 17));
        return page;
    }

    /**
     * Shows the signed result rows through addFieldRows, then adds a code 10 action only when the
     * node's options are editable. The linked-account menu entry (id 9) needs both no lockout and
     * a linked account; createHomePage adds the same entry without the lockout check.
     */
    public static Page createAccountPage(AccountNode accountNode, SignedResult signedResult) {
        Page page = newPageBase(accountNode);
        page.setPageType(18);
        addFieldRows(page, signedResult, accountNode, accountNode.getOptions());
        if (accountNode.getOptions().isEditable()) {
            page.addAction(new ActionSpec(accountNode.getParser(StringTable.get(1314)), 10));
        }
        if (!DeviceState.isLockedOut() && DeviceState.hasLinkedAccount()) {
            ModelContainer container = SecureResourceManager.getCurrentConfig().getCurveParams();
            page.addItem(new MenuItem2(container.getSettings(), 9, true, container.isComplete()));
        }
        return page;
    }

    /**
     * Starts from newPageBase, so the page has no composite list or hint row;
     * createEntryDetailPage builds the same page on a createDetailsBase base.
     */
    public static Page createEntryPage(Account account) {
        return createFieldPage(account, newPageBase(account));
    }

    /**
     * The detail base is built from the parsed response first, so any composite list and hint row
     * come before the rows that createFieldPage appends.
     */
    public static Page createEntryDetailPage(Account account, ParsedResponse parsedResponse) {
        return createFieldPage(account, createDetailsBase(account, parsedResponse));
    }

    /**
     * Uses the centered, untitled base from createEmptyPage keyed by the account's section id, so
     * the only text set here is the description from getVersion.
     */
    public static Page createShortEntryPage(Account dataSource) {
        Page page = createEmptyPage(dataSource.getSectionId());
        page.setPageType(38);
        page.setDescription(dataSource.getVersion());
        return page;
    }

    /**
     * The PIN field (id 2) appears only when showsPinField() is true, with the active session's
     * slot count as its length. For an Endpoint, the split flag chooses between a ChoiceItem
     * pairing the code 30 and 31 parsers and a text row plus a code 17 action. Any other registry
     * just gets a code 17 action with false as its third argument.
     */
    public static Page createDetailPage(ComponentRegistry dataSource, ParsedResponse parsedResponse) {
        Page page = createDetailsBase(dataSource, parsedResponse);
        page.setPageType(39);
        if (DeviceState.showsPinField()) {
            page.addItem(new EditItem(2, dataSource.getProvider(StringTable.get(1315)), BackupManager.getActiveSession().getSlotCount(), DeviceState.isPinNumeric(), true));
        }
        page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1316)), 0, true));
        if (dataSource instanceof Endpoint) {
            Endpoint endpoint = (Endpoint) dataSource;
            if (endpoint.isSplit()) {
                page.addItem(new ChoiceItem(endpoint.getParser(StringTable.get(1318)), 30, endpoint.getParser(StringTable.get(1319)), 31));
            } else {
                page.addItem(new TextItem(StringTable.get(1320), dataSource.getFactory(StringTable.get(1320))));
                page.addAction(new ActionSpec(endpoint.getParser(StringTable.get(1317)), 17));
            }
        } else {
            page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1317)), 17, false));
        }
        return page;
    }

    /**
     * The code row and the progress row are added only when signedResult is non-null and its
     * response is non-empty. Otherwise the page holds the detail base, one primary action and, if
     * asked, the pagination rows. checkCount goes straight to the ProgressData item.
     */
    public static Page createEditPage(ComponentRegistry dataSource, ParsedResponse parsedResponse, SignedResult signedResult, boolean showPagination, boolean showMasked, String maskSource, int checkCount) {
        Page page = createDetailsBase(dataSource, parsedResponse);
        page.setShowBorder(true);
        page.setPageType(40);
        // The null check runs first, so getResponse is never called on a null result.
        if (!(signedResult == null || CryptoUtil.isNullOrEmpty(signedResult.getResponse()))) {
            String signedCode = signedResult.getResponse();
            // The mask is applied to the response string before it is wrapped in a FactoryEntry,
            // so with showMasked the entry holds only the masked text.
            if (showMasked) {
                signedCode = Attributes.applyMask(signedCode, maskSource);
            }
            FactoryEntry entry = new FactoryEntry(signedCode);
            entry.setParameters(dataSource.getHandler(StringTable.get(1321)).getParams());
            String codeLabel = StringTable.get(1322);
            // In dark mode the code row also gets the pattern of the StringTable 1323 factory; in
            // light mode it uses the two-argument TextItem.
            if (SecureResourceManager.getCurrentConfig().getSettingsHolder().isDarkMode()) {
                page.addItem(new TextItem(codeLabel, entry, dataSource.getFactory(StringTable.get(1323)).getPattern()));
            } else {
                page.addItem(new TextItem(codeLabel, entry));
            }
            page.addItem(new ProgressData(StringTable.get(1324), dataSource.getFactory(StringTable.get(1324)), checkCount, SecureResourceManager.getCurrentConfig().getSettingsHolder().getThemeSettings().getAccentColor()));
        }
        // The 1325 action needs both continue flags; if either is false the 1326 action is used
        // instead, so exactly one primary action is added here.
        if (DeviceState.isContinueEnabled() && DeviceState.isContinueAvailable()) {
            page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1325)), 0, true));
        } else {
            page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1326)), 0, true));
        }
        if (showPagination) {
            page.addItem(new TextItem(StringTable.get(1327), dataSource.getFactory(StringTable.get(1327))));
            page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1328)), 17, false));
        }
        return page;
    }

    /**
     * Walks the cipher engine's items in list order and maps each recognised type to a row. Items
     * of other types are skipped without touching any counter. Each type keeps its own counter, so
     * an id encodes the position among items of that type, not the position in the whole list.
     */
    public static Page createItemsPage() {
        ConfigSection configSection = SecureResourceManager.getCurrentConfig().getCipherEngine();
        Page page = newPageBase(configSection);
        page.setPageType(21);
        List<Object> items = configSection.getItems();
        boolean isTestMode = AppSettings.getInstance().isTestMode();
        // Charset labels count from 1, while the id counters start at 0, so the first charset
        // label ends in 1 and the first device id is 1000.
        int charsetIndex = 1;
        int deviceIndex = 0;
        int sessionIndex = 0;
        int extraIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof Device) {
                Device device = (Device) item;
                // A device is listed when isFieldVisible returns false for it, or always in test
                // mode. The counter advances even for unlisted devices, so with three devices
                // where the second is not listed the ids are 1000 and 1002.
                if (!DeviceState.isFieldVisible(device, configSection.hasProfileSections()) || isTestMode) {
                    page.addItem(new MenuItem2(device.getSettings(), deviceIndex + 1000));
                }
                deviceIndex++;
            } else if (item instanceof CharsetHolder) {
                page.addItem(new TextItem(StringTable.get(1329) + charsetIndex, ((CharsetHolder) item).getCharset()));
                charsetIndex++;
            } else if (item instanceof SessionConfig) {
                page.addItem(new MenuItem2(((SessionConfig) item).getSettings(), sessionIndex + 2000));
                sessionIndex++;
            } else if (item instanceof ExtraItem) {
                page.addItem(new MenuItem2(((ExtraItem) item).getSettings(), extraIndex + 3000));
                extraIndex++;
            }
        }
        // The 1331 action is used when device switching is on, or when multi-account is on and
        // there are more than one account. With multi-account on but a count of 1, the 1330 action
        // is used.
        if (DeviceState.isDeviceSwitchEnabled() || (DeviceState.isMultiAccountEnabled() && DeviceState.getAccountCount() > 1)) {
            page.addAction(new ActionSpec(configSection.getParser(StringTable.get(1331)), 0, true));
        } else {
            page.addAction(new ActionSpec(configSection.getParser(StringTable.get(1330)), 0, true));
        }
        return page;
    }

    /**
     * Builds a centered page keyed by the option list's section id. addBasicButtons sets the
     * description and adds a back action only in back-button mode, so the page can end up with no
     * actions at all.
     */
    public static Page createBarPage(ProfileSection profileSection) {
        AuthSection authSection = profileSection.getAuthSection();
        Page page = createEmptyPage(authSection.getOptionList().getSectionId());
        page.setPageType(16);
        addBasicButtons(page, authSection);
        return page;
    }

    /**
     * The PIN fields come from addOptionalButton with the active session's PIN flag and slot
     * count, without the isPinSkipped gate that addIfEnabled applies.
     */
    public static Page createSummaryPage(ProfileSection profileSection) {
        AuthSection authSection = profileSection.getAuthSection();
        NetworkSection networkSection = profileSection.getNetworkSection();
        Page page = newPageBase(authSection);
        page.setPageType(30);
        Profile profile = BackupManager.getActiveSession();
        addOptionalButton(page, networkSection, profile.isPinEnabled(), profile.getSlotCount());
        // Checked in order: any of the three conditions gives 1334, otherwise back-button mode
        // gives 1332, otherwise 1333. A code 17 action follows in every case.
        if (authSection.isEnabled() || DeviceState.isNetworkFieldEnabled() || authSection.getOptionList().isSelectable()) {
            page.addAction(new ActionSpec(authSection.getParser(StringTable.get(1334)), 0, true));
        } else if (DeviceState.showsBackButton()) {
            page.addAction(new ActionSpec(authSection.getParser(StringTable.get(1332)), 0, true));
        } else {
            page.addAction(new ActionSpec(authSection.getParser(StringTable.get(1333)), 0, true));
        }
        page.addAction(new ActionSpec(authSection.getParser(StringTable.get(1335)), 17));
        return page;
    }

    /**
     * Each field takes one of two forms. When its blank flag is set it is shown empty or with a
     * preset. Otherwise it is prefilled with the caller's value, but only when the option list is
     * selectable. A non-blank value on a non-selectable list leaves the field off the page. Fields
     * are added in a fixed order: number, auth value, identifier, PIN pair, multi-select, network,
     * report.
     */
    public static Page createFormPage(ProfileSection profileSection, String number, String identifier, String authValue, String networkValue, String multiSelectValue, String reportValue, boolean skipNetworkValue) {
        AuthSection authSection = profileSection.getAuthSection();
        ComponentRegistry networkSection = profileSection.getNetworkSection();
        Page page = newPageBase(authSection);
        page.setPageType(15);
        boolean isSelectable = authSection.getOptionList().isSelectable();
        boolean notTestMode = !AppSettings.getInstance().isTestMode();
        // Outside test mode every field is shown empty, otherwise only the missing ones
        boolean blankNumber = notTestMode || CryptoUtil.isNullOrEmpty(number);
        boolean blankAuthValue = notTestMode || CryptoUtil.isNullOrEmpty(authValue);
        boolean blankIdentifier = notTestMode || CryptoUtil.isNullOrEmpty(identifier);
        boolean blankMultiSelectValue = notTestMode || CryptoUtil.isNullOrEmpty(multiSelectValue);
        boolean blankNetworkValue = notTestMode || CryptoUtil.isNullOrEmpty(networkValue);
        boolean blankReportValue = notTestMode || CryptoUtil.isNullOrEmpty(reportValue);
        Profile profile = BackupManager.getActiveSession();
        if (blankNumber) {
            // When the number is blank, an unlocked profile prefills the masked number minus its
            // first three characters, and a locked profile passes the caller's number. The sixth
            // argument, isLocked() ^ true, is simply !isLocked(). A ten-character masked number
            // becomes seven characters, which matches length 7.
            page.addItem(new EditItem(9, authSection.getProvider(StringTable.get(1336)), 7, false, false, profile.isLocked() ^ true, !profile.isLocked() ? profile.getMaskedNumber().substring(3) : number));
        } else if (isSelectable) {
            // The field length rises from 7 to 10 once the number is longer than 7 characters: an
            // 8-character number gets length 10, while a 7-character number keeps 7.
            int length = number.length();
            boolean longNumber = length > 7;
            int numberLength = 7;
            if (longNumber) {
                numberLength = 10;
            }
            page.addItem(new EditItem(9, authSection.getProvider(StringTable.get(1336)), numberLength, false, false, true, number));
        }
        if (authSection.isEnabled()) {
            if (blankAuthValue) {
                page.addItem(new EditItem(5, authSection.getProvider(StringTable.get(1337)), 40, false, false));
            } else if (isSelectable) {
                page.addItem(new EditItem(5, authSection.getProvider(StringTable.get(1337)), 40, false, false, false, authValue));
            }
        }
        if (blankIdentifier) {
            // The identifier length comes from DeviceState. The fourth argument is true only while
            // the profile is not offline.
            page.addItem(new EditItem(3, authSection.getProvider(StringTable.get(1338)), DeviceState.getIdentifierLength(), !profile.isOffline(), false));
        } else if (isSelectable) {
            page.addItem(new EditItem(3, authSection.getProvider(StringTable.get(1338)), DeviceState.getIdentifierLength(), !profile.isOffline(), false, false, identifier));
        }
        // The PIN pair sits between the identifier and the multi-select field. It is skipped when
        // PIN is disabled or DeviceState reports PIN entry as skipped.
        addIfEnabled(page, networkSection, profile.isPinEnabled(), profile.getSlotCount());
        if (authSection.getOptionList().isMultiSelect()) {
            if (blankMultiSelectValue) {
                page.addItem(new EditItem(8, authSection.getProvider(StringTable.get(1339)), 91, !profile.isOffline(), false));
            } else if (isSelectable) {
                page.addItem(new EditItem(8, authSection.getProvider(StringTable.get(1339)), 91, !profile.isOffline(), false, false, multiSelectValue));
            }
        }
        if (DeviceState.isNetworkFieldEnabled()) {
            if (blankNetworkValue) {
                page.addItem(new EditItem(4, networkSection.getProvider(StringTable.get(1340)), 40, false, false));
            } else if (isSelectable || !skipNetworkValue) {
                page.addItem(new EditItem(4, networkSection.getProvider(StringTable.get(1340)), 40, false, false, false, networkValue));
            }
        }
        // Both report flags must hold. The field length is the first entry of getMaxLengths() of
        // the session token at the report section's position.
        if (DeviceState.isReportFieldRequired() && DeviceState.isReportFieldEnabled()) {
            ReportSection reportSection = profileSection.getReportSection();
            if (blankReportValue) {
                page.addItem(new EditItem(11, reportSection.getProvider(StringTable.get(1341)), profile.getToken(reportSection.getPosition()).getMaxLengths()[0], false, false));
            } else if (isSelectable) {
                page.addItem(new EditItem(11, reportSection.getProvider(StringTable.get(1341)), profile.getToken(reportSection.getPosition()).getMaxLengths()[0], false, false, false, reportValue));
            }
        }
        addFooterButtons(page, authSection);
        return page;
    }

    /**
     * Adds the PIN pair for the active session, then always the same two actions (codes 0 and 17),
     * with no back-button choice.
     */
    public static Page createCardPage(NetworkSection dataSource) {
        Page page = newPageBase(dataSource);
        page.setPageType(28);
        Profile activeSession = BackupManager.getActiveSession();
        addOptionalButton(page, dataSource, activeSession.isPinEnabled(), activeSession.getSlotCount());
        page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1342)), 0, true));
        page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1343)), 17));
        return page;
    }

    /**
     * Unlike createFormPage, the number, identifier and PIN pair are added without the blank and
     * selectable checks, with the caller's values as prefills, which may be null. The
     * multi-select, network and report fields still depend on their section or DeviceState flags.
     * The footer actions come last.
     */
    public static Page createPaymentPage(ProfileSection profileSection, String number, String identifier, String multiSelectValue, String networkValue, String reportValue) {
        AuthSection authSection = profileSection.getAuthSection();
        ComponentRegistry networkSection = profileSection.getNetworkSection();
        Page page = newPageBase(authSection);
        page.setPageType(9);
        Profile profile = BackupManager.getActiveSession();
        String maskedNumber;
        // The number prefill is picked in order: the caller's non-empty number, else the session's
        // masked number if the profile is unlocked, else null. The first three characters are
        // dropped only when the option list is not a required choice. A ten-character masked
        // number therefore stays whole for length 10 and shrinks to seven for length 7.
        if (!CryptoUtil.isNullOrEmpty(number)) {
            maskedNumber = number;
        } else if (!profile.isLocked()) {
            maskedNumber = profile.getMaskedNumber();
            if (!authSection.getOptionList().isRequiredChoice()) {
                maskedNumber = maskedNumber.substring(3);
            }
        } else {
            maskedNumber = null;
        }
        // Required-choice lists get length 10 and false as the fourth argument; other lists get
        // length 7 and true. In both cases editability, the sixth argument, is !isLocked().
        if (authSection.getOptionList().isRequiredChoice()) {
            page.addItem(new EditItem(9, authSection.getProvider(StringTable.get(1344)), 10, false, false, profile.isLocked() ^ true, maskedNumber));
        } else {
            page.addItem(new EditItem(9, authSection.getProvider(StringTable.get(1344)), 7, true, false, profile.isLocked() ^ true, maskedNumber));
        }
        page.addItem(new EditItem(3, authSection.getProvider(StringTable.get(1345)), DeviceState.getIdentifierLength(), !profile.isOffline(), false, false, identifier));
        addIfEnabled(page, networkSection, profile.isPinEnabled(), profile.getSlotCount());
        if (authSection.getOptionList().isMultiSelect()) {
            page.addItem(new EditItem(8, authSection.getProvider(StringTable.get(1346)), 91, !profile.isOffline(), false, false, multiSelectValue));
        }
        if (DeviceState.isNetworkFieldEnabled()) {
            page.addItem(new EditItem(4, networkSection.getProvider(StringTable.get(1347)), 40, false, false, false, networkValue));
        }
        if (DeviceState.isReportFieldRequired() && DeviceState.isReportFieldEnabled()) {
            ReportSection reportSection = profileSection.getReportSection();
            page.addItem(new EditItem(11, reportSection.getProvider(StringTable.get(1348)), profile.getToken(reportSection.getPosition()).getMaxLengths()[0], false, false, false, reportValue));
        }
        addFooterButtons(page, authSection);
        return page;
    }

    /**
     * Same as createBarPage, except that the section id comes from the auth section's value list
     * and the page type is 11.
     */
    public static Page createLinkPage(ProfileSection profileSection) {
        AuthSection authSection = profileSection.getAuthSection();
        Page page = createEmptyPage(authSection.getValueList().getSectionId());
        page.setPageType(11);
        addBasicButtons(page, authSection);
        return page;
    }

    /**
     * Each of the three fields needs both the section flag and the matching caller flag, so
     * passing false hides a field even when the section allows it. The value arguments are only
     * prefills and may be null.
     */
    public static Page createOptionsPage(AuthSection authSection, boolean showOptional, boolean showMulti, boolean showAuth, String optionalValue, String multiValue, String authValue) {
        Page page = newPageBase(authSection);
        page.setPageType(10);
        if (authSection.getValueList().isOptional() && showOptional) {
            page.addItem(new EditItem(7, authSection.getProvider(StringTable.get(1349)), 40, false, false, false, optionalValue));
        }
        if (authSection.getValueList().isMulti() && showMulti) {
            page.addItem(new EditItem(6, authSection.getProvider(StringTable.get(1350)), 40, false, false, false, multiValue));
        }
        if (authSection.isEnabled() && showAuth) {
            page.addItem(new EditItem(5, authSection.getProvider(StringTable.get(1351)), 40, false, false, false, authValue));
        }
        addFooterButtons(page, authSection);
        return page;
    }

    /**
     * The PIN fields use the caller's pinEnabled and slotCount rather than the active session's
     * values, and skip the isPinSkipped gate.
     */
    public static Page createNetworkPage(NetworkSection dataSource, String networkValue, boolean pinEnabled, int slotCount) {
        Page page = newPageBase(dataSource);
        page.setPageType(29);
        addOptionalButton(page, dataSource, pinEnabled, slotCount);
        // The 1352 action needs an archived cipher engine and a non-empty networkValue. Otherwise
        // the back-button flag picks 1353 or 1354. A code 17 action is always added after it.
        if (SecureResourceManager.getCurrentConfig().getCipherEngine().isArchived() && !CryptoUtil.isNullOrEmpty(networkValue)) {
            page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1352)), 0, true));
        } else if (DeviceState.showsBackButton()) {
            page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1353)), 0, true));
        } else {
            page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1354)), 0, true));
        }
        page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1355)), 17));
        return page;
    }

    /**
     * The network field appears only when the configuration's cipher engine is archived and the
     * caller's isArchived flag is also true. A PIN pair comes before it when PIN is enabled and
     * not skipped.
     */
    public static Page createDetailFormPage(ProfileSection profileSection, String networkValue, boolean pinEnabled, int slotCount, boolean isArchived) {
        AuthSection authSection = profileSection.getAuthSection();
        ComponentRegistry networkSection = profileSection.getNetworkSection();
        Page page = newPageBase(authSection);
        page.setPageType(12);
        addIfEnabled(page, networkSection, pinEnabled, slotCount);
        if (SecureResourceManager.getCurrentConfig().getCipherEngine().isArchived() && isArchived) {
            page.addItem(new EditItem(4, networkSection.getProvider(StringTable.get(1356)), 40, false, false, false, networkValue));
        }
        addFooterButtons(page, authSection);
        return page;
    }

    /**
     * Uses the account model of the current curve params.
     */
    public static Page createTimePage() {
        ComponentRegistry dataSource = SecureResourceManager.getCurrentConfig().getCurveParams().getAccount();
        Page page = newPageBase(dataSource);
        page.setPageType(22);
        // The DateTimeItem gets an absolute time in milliseconds: now plus the configured timeout.
        // Multiplying by 1000L makes the product a long, so a timeout of 300 seconds adds 300000
        // ms and large timeouts do not overflow int arithmetic.
        page.addItem(new DateTimeItem(dataSource.getFactory(StringTable.get(1357)), System.currentTimeMillis() + (AppSettings.getInstance().getTimeoutSeconds() * 1000L)));
        page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1358)), 0, true));
        page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1359)), 17));
        return page;
    }

    /**
     * Adds one text row per non-hidden channel rule, in rule order, each built from the rule's
     * value. An optional PIN field comes before the rows and the actions after them.
     */
    public static Page createListDetailPage(Endpoint endpoint, ChannelInfo channelInfo) {
        Profile profile = BackupManager.getActiveSession();
        Page page = newPageBase(endpoint);
        page.setPageType(8);
        if (DeviceState.showsPinField()) {
            page.addItem(new EditItem(2, endpoint.getProvider(StringTable.get(1360)), profile.getSlotCount(), DeviceState.isPinNumeric(), true));
        }
        for (int i = 0; i < channelInfo.getRules().size(); i++) {
            // Each element of getRules() is cast to ChannelRule, so the list must hold only
            // ChannelRule objects.
            ChannelRule rule = (ChannelRule) channelInfo.getRules().get(i);
            if (!rule.isHidden()) {
                HandlerEntry handler = endpoint.getHandler(StringTable.get(1361));
                FactoryEntry entry = new FactoryEntry(rule.getValue());
                // Every row starts from copy() of the same handler's params and then sets key, key
                // type and options from its own rule, instead of setting them on getParams()
                // directly.
                HandlerConfig handlerConfig = handler.getParams().copy();
                handlerConfig.setKey(rule.isPrimaryFlag());
                handlerConfig.setKeyType(rule.getMode());
                handlerConfig.setOptions(rule.isSecondaryFlag());
                entry.setParameters(handlerConfig);
                page.addItem(new TextItem(null, entry));
            }
        }
        page.addAction(new ActionSpec(endpoint.getParser(StringTable.get(1362)), 0, true));
        // A split endpoint gets a ChoiceItem of the code 30 and 31 parsers instead of the code 17
        // action.
        if (endpoint.isSplit()) {
            page.addItem(new ChoiceItem(endpoint.getParser(StringTable.get(1363)), 30, endpoint.getParser(StringTable.get(1364)), 31));
        } else {
            page.addAction(new ActionSpec(endpoint.getParser(StringTable.get(1365)), 17));
        }
        return page;
    }

    /**
     * Always adds the PIN field (id 2), unlike createDetailPage and createListDetailPage, which
     * check showsPinField first.
     */
    public static Page createSimplePage(Endpoint endpoint) {
        Profile profile = BackupManager.getActiveSession();
        Page page = newPageBase(endpoint);
        page.setPageType(7);
        page.addItem(new EditItem(2, endpoint.getProvider(StringTable.get(1366)), profile.getSlotCount(), DeviceState.isPinNumeric(), true));
        page.addAction(new ActionSpec(endpoint.getParser(StringTable.get(1367)), 0, true));
        page.addAction(new ActionSpec(endpoint.getParser(StringTable.get(1368)), 17));
        return page;
    }

    /**
     * Adds one menu entry per channel, labelled by getLabel() and numbered 200 plus its index, so
     * the third channel gets id 202. All entries take their params from the same handler.
     */
    public static Page createItemListPage(Endpoint endpoint, List<ChannelInfo> list) {
        Page page = newPageBase(endpoint);
        page.setPageType(13);
        HandlerEntry handler = endpoint.getHandler(StringTable.get(1369));
        for (int i = 0; i < list.size(); i++) {
            ConfigSettings settings = new ConfigSettings(list.get(i).getLabel());
            settings.setParams(handler.getParams());
            page.addItem(new MenuItem2(settings, i + 200));
        }
        page.addAction(new ActionSpec(endpoint.getParser(StringTable.get(1370)), 0, true));
        page.addAction(new ActionSpec(endpoint.getParser(StringTable.get(1371)), 23, true));
        return page;
    }

    /**
     * Shows the same rows as createAccountPage through addFieldRows, but always adds the code 10
     * action and never the linked-account menu entry.
     */
    public static Page createInfoPage(Endpoint endpoint, SignedResult signedResult) {
        Page page = newPageBase(endpoint);
        page.setPageType(20);
        addFieldRows(page, signedResult, endpoint, endpoint.getOptions());
        page.addAction(new ActionSpec(endpoint.getParser(StringTable.get(1372)), 10));
        return page;
    }

    /**
     * Uses the header model of the curve params. The PIN field depends on showsPinField; the
     * report field depends only on isReportFieldEnabled, without the isReportFieldRequired check
     * the form pages use.
     */
    public static Page createHeaderPage() {
        Profile activeSession = BackupManager.getActiveSession();
        ComponentRegistry dataSource = SecureResourceManager.getCurrentConfig().getCurveParams().getHeader();
        Page page = newPageBase(dataSource);
        page.setPageType(19);
        if (DeviceState.showsPinField()) {
            page.addItem(new EditItem(2, dataSource.getProvider(StringTable.get(1373)), activeSession.getSlotCount(), DeviceState.isPinNumeric(), true));
        }
        if (DeviceState.isReportFieldEnabled()) {
            // The report position is read from the cipher engine's first section base cast to
            // Device, so when the report flag is on that list must be non-empty and start with a
            // Device.
            int position = ((Device) SecureResourceManager.getCurrentConfig().getCipherEngine().getSectionBases().get(0)).getReportSection().getPosition();
            page.addItem(new EditItem(11, dataSource.getProvider(StringTable.get(1374)), BackupManager.getActiveSession().getToken(position).getMaxLengths()[0], false, false));
        }
        page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1375)), 0, true));
        page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1376)), 17));
        return page;
    }

    /** Creates a page carrying the section's title, description and the current theme. */
    private static Page newPageBase(ComponentRegistry dataSource) {
        Page page = new Page();
        page.setTitle(dataSource.getName());
        page.setDescription(dataSource.getVersion());
        // The theme is read from the current configuration at build time, and its colors and fonts
        // are copied onto the page one by one.
        ThemeSettings themeSettings = SecureResourceManager.getCurrentConfig().getSettingsHolder().getThemeSettings();
        page.setTitleColor(themeSettings.getTitleColor());
        page.setTitleFont(themeSettings.getTitleFont());
        page.setHeaderColor(themeSettings.getHeaderColor());
        page.setHeaderFont(themeSettings.getHeaderFont());
        page.setButtonColor(themeSettings.getButtonColor());
        page.setButtonFont(themeSettings.getButtonFont());
        page.setBodyColor(themeSettings.getBodyColor());
        page.setBodyFont(themeSettings.getBodyFont());
        // Every page starts without a border; pages that want one call setShowBorder after this
        // method returns, as createEditPage and addFieldRows do.
        page.setShowBorder(false);
        // The icon color is set only when NotificationManager2 reports registered devices;
        // otherwise the page keeps Page's default.
        if (NotificationManager2.hasRegisteredDevices()) {
            page.setIconColor(themeSettings.getIconColor());
        }
        return page;
    }

    /**
     * Adds one primary action, 1377 in back-button mode and 1378 otherwise, then a code 17 action.
     * Every caller invokes it just before returning, so these actions follow all of the page's
     * fields.
     */
    private static void addFooterButtons(Page page, ComponentRegistry dataSource) {
        if (DeviceState.showsBackButton()) {
            page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1377)), 0, true));
        } else {
            page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1378)), 0, true));
        }
        page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1379)), 17));
    }

    /**
     * Builds a centered page keyed by section id, with the theme colors and fonts. Unlike
     * newPageBase it sets no title, description, border or icon color, so callers set a
     * description themselves when they need one.
     */
    public static Page createEmptyPage(int sectionId) {
        Page page = new Page();
        page.setCentered(true);
        page.setSectionId(sectionId);
        ThemeSettings themeSettings = SecureResourceManager.getCurrentConfig().getSettingsHolder().getThemeSettings();
        page.setTitleColor(themeSettings.getTitleColor());
        page.setTitleFont(themeSettings.getTitleFont());
        page.setHeaderColor(themeSettings.getHeaderColor());
        page.setHeaderFont(themeSettings.getHeaderFont());
        page.setButtonColor(themeSettings.getButtonColor());
        page.setButtonFont(themeSettings.getButtonFont());
        page.setBodyColor(themeSettings.getBodyColor());
        page.setBodyFont(themeSettings.getBodyFont());
        return page;
    }

    /**
     * When PIN is enabled, adds the PIN field (id 2). If confirmation is required, that field gets
     * true/false as its fifth and sixth arguments and a field with id 14 and the same length
     * follows; otherwise it gets false/true and stands alone. With pinEnabled false nothing is
     * added.
     */
    private static void addOptionalButton(Page page, ComponentRegistry registryNode, boolean pinEnabled, int slotCount) {
        if (pinEnabled) {
            page.addItem(new EditItem(2, registryNode.getProvider(StringTable.get(1380)), slotCount, DeviceState.isPinNumeric(), DeviceState.requiresPinConfirmation(), !DeviceState.requiresPinConfirmation()));
            if (DeviceState.requiresPinConfirmation()) {
                page.addItem(new EditItem(14, registryNode.getProvider(StringTable.get(1381)), slotCount, DeviceState.isPinNumeric(), true));
            }
        }
    }

    /**
     * Adds at most two items to a newPageBase page: a ListItem when the parsed response is
     * composite, and a hint row when hasHint() is true. The head entry of the list depends on
     * getKind(). Kind 2 uses the primary segment; kind 0 uses the raw segment plus one ImageItem
     * per pair; any other kind uses the raw segment with the extra segment's text appended.
     */
    private static Page createDetailsBase(ComponentRegistry registryNode, ParsedResponse parsedResponse) {
        Page page = newPageBase(registryNode);
        page.setShowBorder(false);
        if (parsedResponse.isComposite()) {
            List<ImageItem> subitems = new ArrayList<>();
            FactoryEntry entry = null;
            if (parsedResponse.getKind() == 2) {
                entry = EntryBuilder.create(parsedResponse.getPrimary(), registryNode.getHandler(StringTable.get(1382)));
            } else if (parsedResponse.getKind() == 0) {
                entry = EntryBuilder.create(parsedResponse.getRaw(), registryNode.getHandler(StringTable.get(1383)));
                HandlerEntry handlerLogo = registryNode.getHandler(StringTable.get(1384));
                HandlerEntry handlerFace = registryNode.getHandler(StringTable.get(1385));
                // Both handlers are fetched once before the loop. The first segment of each pair
                // uses the 1384 handler and the second uses the 1385 handler, so a pairs array of
                // length 3 gives three ImageItems.
                for (int i = 0; i < parsedResponse.getPairs().length; i++) {
                    SegmentPair pair = parsedResponse.getPairs()[i];
                    subitems.add(new ImageItem(EntryBuilder.create((Segment) pair.getFirst(), handlerLogo), EntryBuilder.create((Segment) pair.getSecond(), handlerFace)));
                }
            } else {
                HandlerEntry handler = registryNode.getHandler(StringTable.get(1382));
                entry = EntryBuilder.create(parsedResponse.getRaw(), handler);
                Segment segment = parsedResponse.getSegment();
                // The text becomes raw text, the 1386 separator, then the segment text, so for any
                // kind other than 0 and 2 getSegment() must be non-null.
                entry.setText(entry.getText() + StringTable.get(1386) + segment.getText());
            }
            // Only kind 0 fills the subitem list; for every other kind the list is empty and only
            // the head row shows.
            page.addItem(new ListItem(new TextItem(null, entry), subitems));
        }
        if (parsedResponse.hasHint()) {
            page.addItem(new TextItem(StringTable.get(1387), registryNode.getFactory(StringTable.get(1387))));
        }
        return page;
    }

    /**
     * Adds the PIN pair only when PIN is enabled and DeviceState does not report it as skipped.
     * The form, payment and detail form pages go through this gate, while the summary, card and
     * network pages call addOptionalButton directly.
     */
    private static void addIfEnabled(Page page, ComponentRegistry registryNode, boolean pinEnabled, int slotCount) {
        if (pinEnabled && !DeviceState.isPinSkipped()) {
            addOptionalButton(page, registryNode, pinEnabled, slotCount);
        }
    }

    /**
     * Fills three placeholders in the 1388 factory entry's text: the format config's default
     * value, its fallback value and the account's region. They are applied one after another, so
     * each replacement sees the result of the one before. The method then sets page type 46 on the
     * given base and adds a 30/31 ChoiceItem and one primary action.
     */
    private static Page createFieldPage(Account account, Page page) {
        FactoryEntry entry = account.getFactory(StringTable.get(1388)).getFactoryEntry();
        entry.setText(Attributes.replace(entry.getText(), StringTable.get(1389), AppSettings.getInstance().getFormatConfig().getDefaultValue()));
        entry.setText(Attributes.replace(entry.getText(), StringTable.get(1390), AppSettings.getInstance().getFormatConfig().getFallbackValue()));
        entry.setText(Attributes.replace(entry.getText(), StringTable.get(1391), account.getRegion()));
        page.addItem(new TextItem(StringTable.get(1388), entry));
        page.setPageType(46);
        page.addItem(new ChoiceItem(account.getParser(StringTable.get(1392)), 30, account.getParser(StringTable.get(1393)), 31));
        page.addAction(new ActionSpec(account.getParser(StringTable.get(1394)), 0, true));
        return page;
    }

    /**
     * Adds, in order, a heading and the signed response (masked when the options ask for it). Next
     * come the second-value block if getSecondValue() is non-empty and the masked-number block if
     * hasExtra() is true. Then a progress row using the options' max and the accent color, and
     * finally one primary action. Each value row takes the handler params of its heading key and,
     * in dark mode, the pattern of a separate factory key.
     */
    private static void addFieldRows(Page page, SignedResult signedResult, ComponentRegistry registryNode, FieldOptions fieldOptions) {
        page.setShowBorder(fieldOptions.isVisible());
        page.addItem(new TextItem(StringTable.get(1395), registryNode.getFactory(StringTable.get(1395))));
        HandlerEntry handler = registryNode.getHandler(StringTable.get(1395));
        // signedResult must be non-null here, since getResponse is called on it directly.
        String value = signedResult.getResponse();
        if (fieldOptions.isMasked()) {
            value = Attributes.applyMask(value, fieldOptions.getMaskPattern());
        }
        FactoryEntry entry = new FactoryEntry(value);
        entry.setParameters(handler.getParams());
        boolean isDarkMode = SecureResourceManager.getCurrentConfig().getSettingsHolder().isDarkMode();
        String pairLabel = StringTable.get(1396);
        if (isDarkMode) {
            page.addItem(new TextItem(pairLabel, entry, registryNode.getFactory(StringTable.get(1397)).getPattern()));
        } else {
            page.addItem(new TextItem(pairLabel, entry));
        }
        String secondaryValue = signedResult.getSecondValue();
        if (!CryptoUtil.isNullOrEmpty(secondaryValue)) {
            page.addItem(new TextItem(StringTable.get(1398), registryNode.getFactory(StringTable.get(1398))));
            HandlerEntry secondHandler = registryNode.getHandler(StringTable.get(1398));
            if (fieldOptions.isMaskedAlt()) {
                secondaryValue = Attributes.applyMask(secondaryValue, fieldOptions.getMaskAlt());
            }
            FactoryEntry secondEntry = new FactoryEntry(secondaryValue);
            secondEntry.setParameters(secondHandler.getParams());
            if (SecureResourceManager.getCurrentConfig().getSettingsHolder().isDarkMode()) {
                page.addItem(new TextItem(StringTable.get(1399), secondEntry, registryNode.getFactory(StringTable.get(1400)).getPattern()));
            } else {
                page.addItem(new TextItem(StringTable.get(1399), secondEntry));
            }
        }
        if (fieldOptions.hasExtra()) {
            String maskedNumber = BackupManager.getActiveSession().getMaskedNumber();
            page.addItem(new TextItem(StringTable.get(1401), registryNode.getFactory(StringTable.get(1401))));
            HandlerEntry numberHandler = registryNode.getHandler(StringTable.get(1401));
            FactoryEntry numberEntry = new FactoryEntry(maskedNumber);
            numberEntry.setParameters(numberHandler.getParams());
            if (SecureResourceManager.getCurrentConfig().getSettingsHolder().isDarkMode()) {
                page.addItem(new TextItem(StringTable.get(1402), numberEntry, registryNode.getFactory(StringTable.get(1403)).getPattern()));
            } else {
                page.addItem(new TextItem(StringTable.get(1402), numberEntry));
            }
        }
        page.addItem(new ProgressData(StringTable.get(1404), registryNode.getFactory(StringTable.get(1404)), fieldOptions.getMax(), SecureResourceManager.getCurrentConfig().getSettingsHolder().getThemeSettings().getAccentColor()));
        // The 1406 action is used when continue is disabled or unavailable, when multi-account is
        // on, or when a current account exists. The 1405 action is used only when continue is
        // enabled and available and there is neither multi-account nor a current account.
        if (!DeviceState.isContinueEnabled() || !DeviceState.isContinueAvailable() || DeviceState.isMultiAccountEnabled() || DeviceState.hasCurrentAccount()) {
            page.addAction(new ActionSpec(registryNode.getParser(StringTable.get(1406)), 0, true));
        } else {
            page.addAction(new ActionSpec(registryNode.getParser(StringTable.get(1405)), 0, true));
        }
    }

    /**
     * Sets the description from the registry's getVersion() and adds the 1407 primary action only
     * in back-button mode; nothing else is added.
     */
    private static void addBasicButtons(Page page, ComponentRegistry registryNode) {
        page.setDescription(registryNode.getVersion());
        if (DeviceState.showsBackButton()) {
            page.addAction(new ActionSpec(registryNode.getParser(StringTable.get(1407)), 0, true));
        }
    }

    /**
     * Walks the catalog items and adds one row per recognised, visible item. Then come the
     * linked-account menu entry, the skip flag and two actions. Account nodes, accounts and extras
     * get ids of 100, 500 and 600 plus the item's index in the whole list, while every visible
     * endpoint shares id 8.
     */
    public static Page createHomePage() {
        Catalog envelopeCodec = SecureResourceManager.getCurrentConfig().getEnvelopeCodec();
        Page page = newPageBase(envelopeCodec);
        page.setPageType(1);
        List<Object> items = envelopeCodec.getItems();
        int textItemNumber = 1;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof AccountNode) {
                AccountNode accountNode = (AccountNode) item;
                // An account node is listed only when it is visible and of type 0 or 2; nodes of
                // any other type are dropped.
                if (DeviceState.isAccountVisible(accountNode) && (accountNode.getType() == 2 || accountNode.getType() == 0)) {
                    page.addItem(new MenuItem2(accountNode.getSettings(), i + 100));
                }
            } else if (item instanceof Endpoint) {
                if (DeviceState.isEndpointVisible((Endpoint) item)) {
                    page.addItem(new MenuItem2(((Endpoint) item).getSettings(), 8));
                }
            } else if (item instanceof Account && DeviceState.isAccountEntryEnabled()) {
                page.addItem(new MenuItem2(((Account) item).getSettings(), i + 500));
            } else if (item instanceof SpacerConfig) {
                page.addItem(new SpacerItem((SpacerConfig) item));
            } else if (item instanceof CharsetHolder) {
                // Charset labels are numbered from 1 by their own counter, independent of the list
                // index i.
                page.addItem(new TextItem(StringTable.get(1408) + textItemNumber, ((CharsetHolder) item).getCharset()));
                textItemNumber++;
            } else if (item instanceof ExtraItem) {
                page.addItem(new MenuItem2(((ExtraItem) item).getSettings(), i + 600));
            }
        }
        if (DeviceState.hasLinkedAccount()) {
            ModelContainer container = SecureResourceManager.getCurrentConfig().getCurveParams();
            page.addItem(new MenuItem2(container.getSettings(), 9, true, container.isComplete()));
        }
        // Skip is allowed only when it is enabled, no current account exists and the catalog is
        // not unlocked. Otherwise setSkipAllowed is not called and the page keeps its default.
        if (DeviceState.isSkipEnabled() && !DeviceState.hasCurrentAccount() && !SecureResourceManager.getCurrentConfig().getEnvelopeCodec().isUnlocked()) {
            page.setSkipAllowed(true);
        }
        // The test comes down to (multi-account off and no current account) or account switch not
        // hidden. For example, multi-account off, a current account present and the switch hidden
        // gives false, so the 1409 action is used.
        if (!DeviceState.isMultiAccountEnabled() && (DeviceState.isMultiAccountEnabled() || !DeviceState.hasCurrentAccount()) || !DeviceState.isAccountSwitchHidden()) {
            page.addAction(new ActionSpec(envelopeCodec.getParser(StringTable.get(1410)), 0, true));
        } else {
            page.addAction(new ActionSpec(envelopeCodec.getParser(StringTable.get(1409)), 0, true));
        }
        // A code 23 action is added on every home page, after the primary action.
        page.addAction(new ActionSpec(envelopeCodec.getParser(StringTable.get(1411)), 23, true));
        return page;
    }

    public static Page createPinPage() {
        // Mode 0 takes the profile model and every other mode takes the settings model.
        ComponentRegistry dataSource = (DeviceState.getMode() == 0) ? SecureResourceManager.getCurrentConfig().getCurveParams().getProfile() : SecureResourceManager.getCurrentConfig().getCurveParams().getSettingsModel();
        Page page = newPageBase(dataSource);
        page.setPageType(44);
        Profile activeSession = BackupManager.getActiveSession();
        // This page always shows the PIN field, with true for both its fifth and sixth arguments,
        // unlike the optional pair on other pages.
        page.addItem(new EditItem(2, dataSource.getProvider(StringTable.get(1412)), activeSession.getSlotCount(), DeviceState.isPinNumeric(), true, true));
        page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1413)), 0, true));
        page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1414)), 17));
        return page;
    }

    /**
     * Maps each item of the curve params container to a menu row by its type, in list order. Most
     * types get a fixed id, so two items of one type share that id. Extras use 700 plus their list
     * index, and charset rows use their own counter starting at 1.
     */
    public static Page createMenuPage() {
        ModelContainer container = SecureResourceManager.getCurrentConfig().getCurveParams();
        Page page = newPageBase(container);
        page.setPageType(2);
        List<Object> items = container.getItems();
        int textItemNumber = 1;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof TokenModel) {
                page.addItem(new MenuItem2(((TokenModel) item).getSettings(), 11));
            } else if (item instanceof TransactionModel) {
                page.addItem(new MenuItem2(((TransactionModel) item).getSettings(), 12));
            } else if (item instanceof DeviceModel) {
                // Device rows need the device list to be both not hidden and enabled, and they
                // pass false as a third argument.
                if (!DeviceState.isDeviceListHidden() && DeviceState.isDeviceListEnabled()) {
                    page.addItem(new MenuItem2(((DeviceModel) item).getSettings(), 13, false));
                }
            } else if (item instanceof ConfigHolder) {
                page.addItem(new MenuItem2(((ConfigHolder) item).getConfig(), 14));
            } else if (item instanceof SessionModel) {
                page.addItem(new MenuItem2(((SessionModel) item).getSettings(), 16));
            } else if (item instanceof ContactModel) {
                page.addItem(new MenuItem2(((ContactModel) item).getSettings(), 15));
            } else if (item instanceof ErrorModel) {
                page.addItem(new MenuItem2(((ErrorModel) item).getSettings(), 26));
            } else if (item instanceof AccountModel) {
                page.addItem(new MenuItem2(((AccountModel) item).getSettings(), 27));
            } else if (item instanceof StatusModel) {
                page.addItem(new MenuItem2(((StatusModel) item).getSettings(), 400));
            } else if (item instanceof CharsetHolder) {
                page.addItem(new TextItem(StringTable.get(1415) + textItemNumber, ((CharsetHolder) item).getCharset()));
                textItemNumber++;
            } else if (item instanceof ExtraItem) {
                page.addItem(new MenuItem2(((ExtraItem) item).getSettings(), i + 700));
            } else if (item instanceof MessageModel && DeviceState.isMessagingEnabled()) {
                page.addItem(new MenuItem2(((MessageModel) item).getSettings(), 19));
            } else if (item instanceof ProfileModel) {
                // Profile and settings models share id 800. The mode decides which kind shows: 0
                // for profiles, 1 for settings, and any other mode shows neither.
                if (DeviceState.getMode() == 0) {
                    page.addItem(new MenuItem2(((ProfileModel) item).getSettings(), 800, false));
                }
            } else if (item instanceof SettingsModel) {
                if (DeviceState.getMode() == 1) {
                    page.addItem(new MenuItem2(((SettingsModel) item).getSettings(), 800, false));
                }
            } else if ((item instanceof SimpleModel) && DeviceState.isMultiAccountEnabled()) {
                page.addItem(new MenuItem2(((SimpleModel) item).getSettings(), 25, false));
            }
        }
        page.addAction(new ActionSpec(container.getParser(StringTable.get(1416)), 0, true));
        page.addAction(new ActionSpec(container.getParser(StringTable.get(1417)), 23, true));
        return page;
    }

    /**
     * The id 0 field shows only when the session has a fingerprint. The id 1 field is always shown
     * and uses isNewPinNumeric. An id 14 field follows when confirmation is required. All three
     * use the session slot count as their length.
     */
    public static Page createCardListPage() {
        ComponentRegistry dataSource = SecureResourceManager.getCurrentConfig().getCurveParams().getDevice();
        Page page = newPageBase(dataSource);
        page.setPageType(3);
        Profile activeSession = BackupManager.getActiveSession();
        if (activeSession.hasFingerprint()) {
            page.addItem(new EditItem(0, dataSource.getProvider(StringTable.get(1418)), activeSession.getSlotCount(), DeviceState.isPinNumeric(), true));
        }
        page.addItem(new EditItem(1, dataSource.getProvider(StringTable.get(1419)), activeSession.getSlotCount(), DeviceState.isNewPinNumeric(), DeviceState.requiresPinConfirmation(), !DeviceState.requiresPinConfirmation()));
        if (DeviceState.requiresPinConfirmation()) {
            page.addItem(new EditItem(14, dataSource.getProvider(StringTable.get(1420)), activeSession.getSlotCount(), DeviceState.isNewPinNumeric(), true));
        }
        page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1421)), 0, true));
        page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1422)), 17));
        return page;
    }

    /**
     * Turns a list of string maps into label pair rows, in list order, checking each map for a
     * fixed set of keys. For each map it may add the 1425 row, up to eight numbered rows, the
     * timestamp and time rows, and the 1440 and 1444 rows. After the loop it adds any grouped
     * timestamp rows, then always one fixed closing row and one action.
     */
    public static Page createLogPage(List<Hashtable<String, String>> list) {
        ComponentRegistry dataSource = SecureResourceManager.getCurrentConfig().getCurveParams().getTransaction();
        Page page = newPageBase(dataSource);
        page.setPageType(4);
        String date = null;
        String time = null;
        for (int i = 0; i < list.size(); i++) {
            Hashtable<String, String> hashtable = list.get(i);
            if (hashtable.containsKey(StringTable.get(1425))) {
                FactoryEntry entry = dataSource.getFactory(StringTable.get(1426));
                HandlerEntry handler = dataSource.getHandler(StringTable.get(1426));
                String text = hashtable.get(StringTable.get(1425));
                String str = StringTable.get(1427);
                // When the 1427 key is present its value is appended after the 1428 separator, so
                // the two values share one row.
                if (hashtable.containsKey(str)) {
                    text = text + StringTable.get(1428) + hashtable.get(str);
                }
                page.addItem(new LabelPairItem(StringTable.get(1429), entry, StringTable.get(1430), handler, text));
            }
            // Numbered keys are checked from 1 to 8 by appending the number to the 1431 prefix, so
            // a key numbered 9 or higher is ignored. On a match, the 1433 placeholder in the base
            // text is replaced with the number, so key 3 gives text with 3 in it and labels ending
            // in 3.
            for (int logNum = 1; logNum <= 8; logNum++) {
                String keyNum = StringTable.get(1431);
                if (hashtable.containsKey(keyNum + logNum)) {
                    String keyBase = StringTable.get(1432);
                    FactoryEntry entry = dataSource.getFactory(keyBase).getFactoryEntry();
                    HandlerEntry handler = dataSource.getHandler(keyBase);
                    entry.setText(Attributes.replace(entry.getText(), StringTable.get(1433), Long.toString(logNum)));
                    page.addItem(new LabelPairItem(keyBase + logNum, entry, keyBase + logNum, handler, hashtable.get(keyNum + logNum)));
                }
            }
            // Either collect the values for a single pair at the end or add them per entry
            if (DeviceState.groupsTimestamps()) {
                // In grouped mode each map overwrites date and time, so if two maps hold
                // timestamps only the second map's values reach the single pair added after the
                // loop. Long.parseLong throws NumberFormatException when the stored timestamp is
                // not a decimal long.
                if (hashtable.containsKey(StringTable.get(1435))) {
                    date = Attributes.formatTimestamp(Long.parseLong(hashtable.get(StringTable.get(1435))));
                }
                if (hashtable.containsKey(StringTable.get(1434))) {
                    time = hashtable.get(StringTable.get(1434));
                }
            } else {
                if (hashtable.containsKey(StringTable.get(1435))) {
                    FactoryEntry entry = dataSource.getFactory(StringTable.get(1424));
                    HandlerEntry handler = dataSource.getHandler(StringTable.get(1424));
                    page.addItem(new LabelPairItem(StringTable.get(1436), entry, StringTable.get(1437), handler, Attributes.formatTimestamp(Long.parseLong(hashtable.get(StringTable.get(1435))))));
                }
                if (hashtable.containsKey(StringTable.get(1434))) {
                    FactoryEntry entry = dataSource.getFactory(StringTable.get(1423));
                    HandlerEntry handler = dataSource.getHandler(StringTable.get(1423));
                    page.addItem(new LabelPairItem(StringTable.get(1438), entry, StringTable.get(1439), handler, hashtable.get(StringTable.get(1434))));
                }
            }
            if (hashtable.containsKey(StringTable.get(1440))) {
                FactoryEntry entry = dataSource.getFactory(StringTable.get(1441));
                HandlerEntry handler = dataSource.getHandler(StringTable.get(1441));
                page.addItem(new LabelPairItem(StringTable.get(1442), entry, StringTable.get(1443), handler, hashtable.get(StringTable.get(1440))));
            }
            if (hashtable.containsKey(StringTable.get(1444))) {
                FactoryEntry entry = dataSource.getFactory(StringTable.get(1445));
                HandlerEntry handler = dataSource.getHandler(StringTable.get(1445));
                page.addItem(new LabelPairItem(StringTable.get(1446), entry, StringTable.get(1447), handler, hashtable.get(StringTable.get(1444))));
            }
        }
        // date and time stay null in ungrouped mode, so these rows are only added when
        // groupsTimestamps() returned true.
        if (date != null) {
            FactoryEntry entry = dataSource.getFactory(StringTable.get(1424));
            HandlerEntry handler = dataSource.getHandler(StringTable.get(1424));
            page.addItem(new LabelPairItem(StringTable.get(1448), entry, StringTable.get(1449), handler, date));
        }
        if (time != null) {
            FactoryEntry entry = dataSource.getFactory(StringTable.get(1423));
            HandlerEntry handler = dataSource.getHandler(StringTable.get(1423));
            page.addItem(new LabelPairItem(StringTable.get(1450), entry, StringTable.get(1451), handler, time));
        }
        // This row is added even for an empty list, so the page always has at least this fixed row
        // and the code 0 action.
        String keyBase = StringTable.get(1452);
        FactoryEntry entry = dataSource.getFactory(keyBase);
        HandlerEntry handler = dataSource.getHandler(keyBase);
        page.addItem(new LabelPairItem(StringTable.get(1453), entry, StringTable.get(1454), handler, StringTable.get(1455)));
        page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1456)), 0, true));
        return page;
    }

    /**
     * Shows the key store's EULA title and body. The first action uses code 0 through the
     * two-argument ActionSpec constructor, and a code 17 action follows.
     */
    public static Page createAccountsPage() {
        EulaModel dataSource = SecureResourceManager.getCurrentConfig().getKeyStore();
        Page page = newPageBase(dataSource);
        page.setPageType(5);
        page.addItem(new EulaItem(dataSource.getEulaTitle(), dataSource.getEulaBody()));
        page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1457)), 0));
        page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1458)), 17));
        return page;
    }

    /**
     * After an optional PIN field, adds one edit field per token field slot with ids starting at
     * 100. Then comes the linked-account menu entry when there is no lockout, then two actions.
     * The loop runs up to the token's field count, so getFields() must have at least that many
     * entries.
     */
    public static Page createSlidesPage(AccountNode dataSource, String[] values, boolean editable) {
        Profile activeSession = BackupManager.getActiveSession();
        Page page = newPageBase(dataSource);
        page.setPageType(6);
        if (DeviceState.showsPinField()) {
            page.addItem(new EditItem(2, dataSource.getProvider(StringTable.get(1459)), activeSession.getSlotCount(), DeviceState.isPinNumeric(), true));
        }
        // The count comes from the session token at the node's token id and is a byte; a count of
        // zero skips the loop entirely.
        byte count = activeSession.getToken(dataSource.getTokenId()).getFieldCount();
        if (count != 0) {
            FieldDefinition[] codes = dataSource.getFields();
            for (int i = 0; i < count; i++) {
                if (!DeviceState.isSlotHidden(activeSession, dataSource, i)) {
                    // The provider key is built by replacing the 1462 placeholder in the 1461
                    // template with 1460 followed by the slot number counted from 1, so slot index
                    // 0 uses number 1.
                    ProviderEntry provider = dataSource.getProvider(StringTable.get(1461).replace(StringTable.get(1462), StringTable.get(1460) + (i + 1)));
                    // Each slot gets its own length from FieldValidator rather than a fixed value.
                    int valueIndex = FieldValidator.getMaxLength(dataSource, activeSession, i);
                    // Mode 1 fields are added only on writable nodes, are always editable and read
                    // values[i] directly. Mode 0 fields follow the caller's editable flag and pass
                    // null when values is null. Any other mode adds no field.
                    if (codes[i].getInputMode() == 1 && dataSource.isWritable()) {
                        page.addItem(new EditItem(i + 100, provider, valueIndex, false, false, true, values[i]));
                    } else if (codes[i].getInputMode() == 0) {
                        page.addItem(new EditItem(i + 100, provider, valueIndex, false, false, editable, values == null ? null : values[i]));
                    }
                }
            }
        }
        if (!DeviceState.isLockedOut() && DeviceState.hasLinkedAccount()) {
            ModelContainer container = SecureResourceManager.getCurrentConfig().getCurveParams();
            page.addItem(new MenuItem2(container.getSettings(), 9, true, container.isComplete()));
        }
        // Lockout switches the primary action from 1463 to 1464; the code 17 action is added
        // either way.
        if (!DeviceState.isLockedOut()) {
            page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1463)), 0, true));
        } else {
            page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1464)), 0, true));
        }
        page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1465)), 17));
        return page;
    }

    /**
     * Lists the records from SecureResourceManager, labelling each one with record[1] and
     * record[2], so each record array needs at least three entries. The ids are 400 plus the
     * record's index.
     */
    public static Page createTransferPage() {
        ComponentRegistry dataSource = SecureResourceManager.getCurrentConfig().getCurveParams().getGroup();
        Page page = newPageBase(dataSource);
        page.setPageType(27);
        List<String[]> records = SecureResourceManager.getInstance().getRecords();
        HandlerEntry handlerEntry = dataSource.getHandler(StringTable.get(1466));
        for (int i = 0; i < records.size(); i++) {
            String[] record = records.get(i);
            ConfigSettings configSettings = new ConfigSettings(record[1]);
            configSettings.setLabel(record[2]);
            configSettings.setParams(handlerEntry.getParams());
            page.addItem(new MenuItem2(configSettings, i + 400));
        }
        page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1467)), 0, true));
        page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1468)), 23, true));
        return page;
    }

    /**
     * The PIN, token and network fields are each gated by a caller flag rather than by
     * DeviceState. Only the form of the PIN field depends on DeviceState.
     */
    public static Page createActionPage(NetworkSection networkSection, ReportSection reportSection, boolean showPin, boolean showToken, boolean showNetworkField) {
        Page page = newPageBase(networkSection);
        page.setPageType(37);
        Profile activeSession = BackupManager.getActiveSession();
        if (showPin) {
            int slotCount = activeSession.getSlotCount();
            // When confirmation is skipped, a single PIN field gets true/false. Otherwise
            // confirmation follows requiresPinConfirmation, and the fields mirror
            // addOptionalButton.
            boolean isSingleChoice = DeviceState.skipsPinConfirmation();
            boolean confirmPin = DeviceState.requiresPinConfirmation() && !isSingleChoice;
            if (isSingleChoice) {
                page.addItem(new EditItem(2, networkSection.getProvider(StringTable.get(1469)), slotCount, DeviceState.isPinNumeric(), true, false));
            } else {
                page.addItem(new EditItem(2, networkSection.getProvider(StringTable.get(1470)), slotCount, DeviceState.isPinNumeric(), confirmPin, !confirmPin));
                if (confirmPin) {
                    page.addItem(new EditItem(14, networkSection.getProvider(StringTable.get(1471)), slotCount, DeviceState.isPinNumeric(), true));
                }
            }
        }
        if (showToken) {
            page.addItem(new EditItem(11, reportSection.getProvider(StringTable.get(1472)), activeSession.getToken(reportSection.getPosition()).getMaxLengths()[0], false, false));
        }
        if (showNetworkField) {
            page.addItem(new EditItem(4, networkSection.getProvider(StringTable.get(1473)), 40, false, false, false));
        }
        if (DeviceState.showsBackButton()) {
            page.addAction(new ActionSpec(networkSection.getParser(StringTable.get(1474)), 0, true));
        } else {
            page.addAction(new ActionSpec(networkSection.getParser(StringTable.get(1475)), 0, true));
        }
        page.addAction(new ActionSpec(networkSection.getParser(StringTable.get(1476)), 17));
        return page;
    }

    /**
     * Shows a heading, the caller's text, and a trailing text row; the text is masked with the
     * item set's suffix when isMasked() is true. Border visibility comes from the item set. The
     * value uses the params of the 1478 handler, not those of the 1477 heading key.
     */
    public static Page createPanelPage(DisplaySection displaySection, String text) {
        Page page = newPageBase(displaySection);
        page.setPageType(35);
        page.setShowBorder(displaySection.getItemSet().isVisible());
        page.addItem(new TextItem(StringTable.get(1477), displaySection.getFactory(StringTable.get(1477))));
        HandlerEntry handler = displaySection.getHandler(StringTable.get(1478));
        String value = text;
        if (displaySection.getItemSet().isMasked()) {
            value = Attributes.applyMask(value, displaySection.getItemSet().getSuffix());
        }
        FactoryEntry entry = new FactoryEntry(value);
        entry.setParameters(handler.getParams());
        if (SecureResourceManager.getCurrentConfig().getSettingsHolder().isDarkMode()) {
            page.addItem(new TextItem(StringTable.get(1479), entry, displaySection.getFactory(StringTable.get(1480)).getPattern()));
        } else {
            page.addItem(new TextItem(StringTable.get(1479), entry));
        }
        page.addItem(new TextItem(StringTable.get(1481), displaySection.getFactory(StringTable.get(1481))));
        if (DeviceState.showsBackButton()) {
            page.addAction(new ActionSpec(displaySection.getParser(StringTable.get(1482)), 0, true));
        } else {
            page.addAction(new ActionSpec(displaySection.getParser(StringTable.get(1483)), 0, true));
        }
        page.addAction(new ActionSpec(displaySection.getParser(StringTable.get(1484)), 17));
        return page;
    }

    /**
     * Builds a centered page keyed by the choice list's section id. createNarrowPage does the same
     * with the range list and page type 33.
     */
    public static Page createCompactPage(SecuritySection securitySection) {
        Page page = createEmptyPage(securitySection.getChoiceList().getSectionId());
        page.setPageType(34);
        addBasicButtons(page, securitySection);
        return page;
    }

    public static Page createNarrowPage(SecuritySection securitySection) {
        Page page = createEmptyPage(securitySection.getRangeList().getSectionId());
        page.setPageType(33);
        addBasicButtons(page, securitySection);
        return page;
    }

    /**
     * Unlike createOptionsPage, only the caller flags decide which fields appear, and each field
     * starts with a null value.
     */
    public static Page createCheckPage(SecuritySection securitySection, boolean showOptional, boolean showMulti, boolean showAuth) {
        Page page = newPageBase(securitySection);
        page.setPageType(32);
        if (showOptional) {
            page.addItem(new EditItem(7, securitySection.getProvider(StringTable.get(1485)), 40, false, false, false, null));
        }
        if (showMulti) {
            page.addItem(new EditItem(6, securitySection.getProvider(StringTable.get(1486)), 40, false, false, false, null));
        }
        if (showAuth) {
            page.addItem(new EditItem(5, securitySection.getProvider(StringTable.get(1487)), 40, false, false, false, null));
        }
        addFooterButtons(page, securitySection);
        return page;
    }

    /**
     * Builds a centered page keyed by the display section's item set id, with the same basic
     * buttons as createBarPage.
     */
    public static Page createCompactEntryPage(DisplaySection displaySection) {
        Page page = createEmptyPage(displaySection.getItemSet().getSectionId());
        page.setPageType(36);
        addBasicButtons(page, displaySection);
        return page;
    }

    /**
     * Lists the stored accounts with ids of 300 plus their index, all sharing one handler's
     * params. The current account follows under id 21 when one exists.
     */
    public static Page createPaymentsPage() {
        ComponentRegistry dataSource = SecureResourceManager.getCurrentConfig().getEnvelopeCodec();
        Page page = newPageBase(dataSource);
        page.setPageType(25);
        List<app.accounts.Account> accounts = BackupManager.getInstance().getState().getAccounts();
        HandlerEntry handler = dataSource.getHandler(StringTable.get(1488));
        for (int i = 0; i < accounts.size(); i++) {
            ConfigSettings settings = new ConfigSettings(accounts.get(i).getName());
            settings.setParams(handler.getParams());
            page.addItem(new MenuItem2(settings, i + 300));
        }
        // Skip is allowed only when there is no current account and skip is enabled.
        if (DeviceState.hasCurrentAccount()) {
            ConfigSettings settings2 = new ConfigSettings(BackupManager.getInstance().getState().getCurrent().getName());
            settings2.setParams(handler.getParams());
            page.addItem(new MenuItem2(settings2, 21));
        } else if (DeviceState.isSkipEnabled()) {
            page.setSkipAllowed(true);
        }
        // The 1489 branch needs multi-account or a current account, and the switch must not be
        // hidden. Inside it, menu entry 25 is added only with multi-account on, so a single
        // current account gets 1489 without that entry.
        if ((DeviceState.isMultiAccountEnabled() || DeviceState.hasCurrentAccount()) && !DeviceState.isAccountSwitchHidden()) {
            if (DeviceState.isMultiAccountEnabled()) {
                // Strict mode passes a new ConfigSettings built from the name alone, instead of
                // the catalog's own settings object.
                ConfigSettings settings3 = AppSettings.isStrictMode() ? new ConfigSettings(dataSource.getSettings().getName()) : dataSource.getSettings();
                page.addItem(new MenuItem2(settings3, 25, true));
            }
            page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1489)), 0, true));
        } else {
            page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1490)), 0, true));
        }
        page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1491)), 23, true));
        return page;
    }

    /**
     * Follows the same steps as createDetailPage, but on a newPageBase page instead of a detail
     * base, with page type 47 and its own string keys.
     */
    public static Page createSimpleFormPage(ComponentRegistry dataSource) {
        Page page = newPageBase(dataSource);
        page.setPageType(47);
        if (DeviceState.showsPinField()) {
            page.addItem(new EditItem(2, dataSource.getProvider(StringTable.get(1492)), BackupManager.getActiveSession().getSlotCount(), DeviceState.isPinNumeric(), true));
        }
        page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1493)), 0, true));
        if (dataSource instanceof Endpoint) {
            Endpoint endpoint = (Endpoint) dataSource;
            if (endpoint.isSplit()) {
                page.addItem(new ChoiceItem(endpoint.getParser(StringTable.get(1495)), 30, endpoint.getParser(StringTable.get(1496)), 31));
            } else {
                page.addItem(new TextItem(StringTable.get(1497), dataSource.getFactory(StringTable.get(1497))));
                page.addAction(new ActionSpec(endpoint.getParser(StringTable.get(1494)), 17));
            }
        } else {
            page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1494)), 17, false));
        }
        return page;
    }

    /**
     * The page type comes from the caller. Each layout row becomes a text row with no heading, in
     * order, followed by a single code 0 action.
     */
    public static Page createTablePage(ExtraItem extraItem, int pageType) {
        Page page = newPageBase(extraItem);
        page.setPageType(pageType);
        List<FactoryEntry> rows = extraItem.getLayout().getRows();
        for (int i = 0; i < rows.size(); i++) {
            page.addItem(new TextItem(null, rows.get(i)));
        }
        page.addAction(new ActionSpec(extraItem.getParser(StringTable.get(1498)), 0, true));
        return page;
    }

    /**
     * Mirrors addFieldRows for a report section, with a few differences. The second value is also
     * hidden when hidesSecondValue() is true, the masked-number row has no dark-mode pattern,
     * there is no progress row, and the only action has code 17.
     */
    public static Page createFieldsPage(ReportSection reportSection, String primaryText, String secondaryText) {
        Page page = newPageBase(reportSection);
        page.setPageType(23);
        page.setShowBorder(reportSection.getActions().isVisible());
        page.addItem(new TextItem(StringTable.get(1499), reportSection.getFactory(StringTable.get(1499))));
        HandlerEntry handler = reportSection.getHandler(StringTable.get(1499));
        String value = primaryText;
        if (reportSection.getActions().isMasked()) {
            value = Attributes.applyMask(value, reportSection.getActions().getSuffix());
        }
        FactoryEntry entry = new FactoryEntry(value);
        entry.setParameters(handler.getParams());
        if (SecureResourceManager.getCurrentConfig().getSettingsHolder().isDarkMode()) {
            page.addItem(new TextItem(StringTable.get(1500), entry, reportSection.getFactory(StringTable.get(1501)).getPattern()));
        } else {
            page.addItem(new TextItem(StringTable.get(1500), entry));
        }
        if (!DeviceState.hidesSecondValue() && !CryptoUtil.isNullOrEmpty(secondaryText)) {
            page.addItem(new TextItem(StringTable.get(1502), reportSection.getFactory(StringTable.get(1502))));
            HandlerEntry secondHandler = reportSection.getHandler(StringTable.get(1502));
            String secondValue = secondaryText;
            if (reportSection.getActions().isMaskedAlt()) {
                secondValue = Attributes.applyMask(secondValue, reportSection.getActions().getSuffixAlt());
            }
            FactoryEntry secondEntry = new FactoryEntry(secondValue);
            secondEntry.setParameters(secondHandler.getParams());
            if (SecureResourceManager.getCurrentConfig().getSettingsHolder().isDarkMode()) {
                page.addItem(new TextItem(StringTable.get(1503), secondEntry, reportSection.getFactory(StringTable.get(1504)).getPattern()));
            } else {
                page.addItem(new TextItem(StringTable.get(1503), secondEntry));
            }
        }
        if (reportSection.getActions().hasSecondaryLabel()) {
            page.addItem(new TextItem(StringTable.get(1505), reportSection.getFactory(StringTable.get(1505))));
            HandlerEntry numberHandler = reportSection.getHandler(StringTable.get(1505));
            String maskedNumber = BackupManager.getActiveSession().getMaskedNumber();
            FactoryEntry numberEntry = new FactoryEntry(maskedNumber);
            numberEntry.setParameters(numberHandler.getParams());
            page.addItem(new TextItem(StringTable.get(1506), numberEntry));
        }
        page.addAction(new ActionSpec(reportSection.getParser(StringTable.get(1507)), 17));
        return page;
    }

    /**
     * Uses the token model of the curve params: one text row and one code 0 action.
     */
    public static Page createTokenInfoPage() {
        ComponentRegistry dataSource = SecureResourceManager.getCurrentConfig().getCurveParams().getToken();
        Page page = newPageBase(dataSource);
        page.setPageType(14);
        page.addItem(new TextItem(StringTable.get(1508), dataSource.getFactory(StringTable.get(1508))));
        page.addAction(new ActionSpec(dataSource.getParser(StringTable.get(1509)), 0, true));
        return page;
    }

    /**
     * Same as createShortEntryPage, but for an AccountNode and page type 17.
     */
    public static Page createSmallPage(AccountNode dataSource) {
        Page page = createEmptyPage(dataSource.getSectionId());
        page.setPageType(17);
        page.setDescription(dataSource.getVersion());
        return page;
    }

    /**
     * Takes the item at the container's message index and casts it to MessageModel, so that index
     * must point at a MessageModel. Its field options decide the border, the masking of the text
     * and whether the masked-number rows appear; the only action has code 17.
     */
    public static Page createNotePage(String text) {
        ModelContainer container = SecureResourceManager.getCurrentConfig().getCurveParams();
        MessageModel messageModel = (MessageModel) container.getItems().get(container.getMessageIndex());
        FieldOptions fieldOptions = messageModel.getState();
        Page page = newPageBase(messageModel);
        page.setPageType(24);
        page.setShowBorder(fieldOptions.isVisible());
        page.addItem(new TextItem(StringTable.get(1510), messageModel.getFactory(StringTable.get(1510))));
        HandlerEntry handler = messageModel.getHandler(StringTable.get(1510));
        String value = text;
        if (fieldOptions.isMasked()) {
            value = Attributes.applyMask(value, fieldOptions.getMaskPattern());
        }
        FactoryEntry entry = new FactoryEntry(value);
        entry.setParameters(handler.getParams());
        if (SecureResourceManager.getCurrentConfig().getSettingsHolder().isDarkMode()) {
            page.addItem(new TextItem(StringTable.get(1511), entry, messageModel.getFactory(StringTable.get(1512)).getPattern()));
        } else {
            page.addItem(new TextItem(StringTable.get(1511), entry));
        }
        if (fieldOptions.hasExtra()) {
            page.addItem(new TextItem(StringTable.get(1513), messageModel.getFactory(StringTable.get(1513))));
            HandlerEntry numberHandler = messageModel.getHandler(StringTable.get(1513));
            FactoryEntry numberEntry = new FactoryEntry(BackupManager.getActiveSession().getMaskedNumber());
            numberEntry.setParameters(numberHandler.getParams());
            page.addItem(new TextItem(StringTable.get(1514), numberEntry));
        }
        page.addAction(new ActionSpec(messageModel.getParser(StringTable.get(1515)), 17));
        return page;
    }

    /**
     * Passes null for every value. The number prefill then comes from the session's masked number
     * when the profile is unlocked, and the other fields start empty.
     */
    public static Page createDefaultPaymentPage(ProfileSection profileSection) {
        return createPaymentPage(profileSection, null, null, null, null, null);
    }

    /**
     * Shows every field the section's flags allow, each with no prefill.
     */
    public static Page createDefaultOptionsPage(AuthSection authSection) {
        return createOptionsPage(authSection, true, true, true, null, null, null);
    }
}
