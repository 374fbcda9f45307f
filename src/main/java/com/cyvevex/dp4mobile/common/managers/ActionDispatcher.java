package com.cyvevex.dp4mobile.common.managers;

import app.accounts.Account;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

import app.state.AppContext;

import app.pages.DeviceState;

import items.DialogModel;

import app.auth.RequestDispatcher;
import dispatch.ScreenFactory;

import flow.AddFlowController;
import flow.FlowController;
import flow.RemoteLoginFlow;
import app.flow.ScanFlowController;

import profile.Attributes;
import profile.FieldValidator;
import profile.Profile;

import app.model.AdvancedSection;
import app.model.ConfigSection;
import app.model.Device;
import app.model.ProfileSection;

import strings.StringTable;

import app.token.TokenStore.Token;

import nodes.AccountNode;

import crypto.CryptoUtil;

import java.util.Hashtable;
import java.util.List;

/**
 * Handles action URLs. Apart from one action that is handed to the RequestDispatcher, the action
 * name is matched first against the configured devices and then against the catalog transactions.
 */
public class ActionDispatcher {

    /**
     * Throws an exception if one of the values passed to a
     * silent action has a bad format or is too long.
     *
     * @param action      The title of the action being validated
     * @param firstValue  The first value
     * @param secondValue The second value, which must also have a valid format
     * @param thirdValue  The third value
     */
    private static void validateFields(String action, String firstValue, String secondValue, String thirdValue) throws ControllerException {
        // Null or empty values are skipped. Each of the three values is limited to 40 characters,
        // and every failure raises the same message (2565).
        if (!CryptoUtil.isNullOrEmpty(firstValue)) {
            if (firstValue.length() > 40)
                throw new ControllerException(StringTable.get(2565), action);
        }

        if (!CryptoUtil.isNullOrEmpty(secondValue)) {
            // Only the second value also has its format checked.
            if (secondValue.length() > 40 || !FlowController.isValidFormat(secondValue))
                throw new ControllerException(StringTable.get(2565), action);
        }

        if (!CryptoUtil.isNullOrEmpty(thirdValue)) {
            if (thirdValue.length() > 40)
                throw new ControllerException(StringTable.get(2565), action);
        }
    }

    /**
     * Throws an exception if one of the request
     * values has a bad format or is too long.
     *
     * @param action      The title of the action being validated
     * @param section     The section the request belongs to
     * @param firstValue  The first value, at most 10 characters
     * @param secondValue The second value, hex or digits depending on the active profile
     * @param thirdValue  The third value, hex or digits depending on the active profile
     * @param fourthValue The fourth value, at most 40 characters
     * @param fifthValue  The fifth value, limited by the token of the section
     */
    private static void validateRequest(String action, ProfileSection section, String firstValue, String secondValue, String thirdValue, String fourthValue, String fifthValue) throws ControllerException {
        // Which format the second and third values need depends on the active session's profile.
        Profile profile = BackupManager.getActiveSession();
        boolean hexFormat;
        boolean digitsFormat;
        boolean tooLong;

        if (!CryptoUtil.isNullOrEmpty(firstValue)) {
            // The flag is true when the value is too long, so a true value rejects it.
            tooLong = firstValue.length() > 10;
            if (tooLong) {
                throw new ControllerException(StringTable.get(2566), action);
            }
        }

        if (!CryptoUtil.isNullOrEmpty(secondValue)) {
            // Only one of these two format checks can be true for a given profile.
            hexFormat = profile.usesHexFormat() && !CryptoUtil.isHexString(secondValue);
            digitsFormat = !profile.usesHexFormat() && !CryptoUtil.isDigitsOnlyString(secondValue);
            // The upper bound comes from DeviceState rather than a fixed number.
            tooLong = secondValue.length() > DeviceState.getMaxValueLength();
            if (hexFormat || digitsFormat || tooLong) {
                throw new ControllerException(StringTable.get(2566), action);
            }
        }

        if (!CryptoUtil.isNullOrEmpty(thirdValue)) {
            hexFormat = profile.usesHexFormat() && !CryptoUtil.isHexString(thirdValue);
            digitsFormat = !profile.usesHexFormat() && !CryptoUtil.isDigitsOnlyString(thirdValue);
            tooLong = thirdValue.length() > 91;
            if (hexFormat || digitsFormat || tooLong) {
                throw new ControllerException(StringTable.get(2566), action);
            }
        }

        if (!CryptoUtil.isNullOrEmpty(fourthValue)) {
            tooLong = fourthValue.length() > 40;
            if (tooLong) {
                throw new ControllerException(StringTable.get(2566), action);
            }
        }

        // The fifth value is only checked when length checking is both enabled and supported.
        boolean cannotCheckTxLength = !(DeviceState.isLengthCheckEnabled() && DeviceState.isLengthCheckSupported());

        if (!CryptoUtil.isNullOrEmpty(fifthValue) && !cannotCheckTxLength) {
            // The limit is the first entry of the max lengths of the token that the section's
            // template points to.
            tooLong = fifthValue.length() > profile.getToken(section.getTemplate().getTokenId()).getMaxLengths()[0];
            if (tooLong) {
                throw new ControllerException(StringTable.get(2566), action);
            }
        }
    }

    /**
     * Parses the URL parameters stored in the query string.
     *
     * @param query The query string
     * @return A Hashtable using the lowercase parameter name as the key
     */
    private static Hashtable<String, String> parseParams(String query) {
        Hashtable<String, String> params = new Hashtable<>();
        // Each piece becomes a name and value pair. Pieces that do not split into exactly two
        // parts are dropped, so a value containing the second separator is lost. A later duplicate
        // name overwrites an earlier one.
        String[] rawparams = Attributes.split(query, StringTable.get(2567));

        for (int i = 0; i < rawparams.length; i++) {
            String[] parts = Attributes.split(rawparams[i], StringTable.get(2568));
            if (parts.length == 2) {
                // Only the name is lowercased, so lookups must use lowercase keys. Values keep
                // their case.
                params.put(parts[0].toLowerCase(), parts[1]);
            }
        }

        return params;
    }

    /**
     * Dispatches the action named in the given URL, either to the
     * RequestDispatcher, to a configured section or to a transaction.
     *
     * @param request The URL that was given
     */
    public static void dispatch(final String request) {
        // Starts as true and is cleared for every action except the one handed to the
        // RequestDispatcher. It decides where errors are reported.
        boolean unattended = true;
        String action = null;
        ControllerException initError = null;

        // A preparation error is held back rather than thrown, so that parsing and the config load
        // still run. The error is raised later and reported through the channel chosen by the
        // action type.
        try {
            AppManager.getInstance().prepare(true);
        } catch (ControllerException e) {
            initError = e;
        }

        Hashtable<String, String> params = null;
        try {
            // The action text begins three characters after the start of the marker.
            String op = request.substring(request.indexOf(StringTable.get(2569)) + 3);
            String[] vals = Attributes.split(op, StringTable.get(2570));

            // Parts after the second one are ignored. When the split yields nothing, action stays
            // null and is refused below.
            if (vals.length > 1) {
                action = vals[0];
                params = parseParams(vals[1]);
            } else if (vals.length == 1) {
                action = vals[0];
            }

            // only this action is handed to the RequestDispatcher, its errors go there too
            if (StringTable.get(2571).equalsIgnoreCase(action)) {
                RequestDispatcher.getInstance().loadConfig(params);
            } else {
                unattended = false;
            }
        } catch (ControllerException e) {
            // Errors raised here are always shown as a dialog, whatever the action type.
            AppManager.getInstance().getDisplay().showError(new DialogModel(e));
            return;
        }

        try {
            // Rethrown here so the catch below sends it to the RequestDispatcher or to a dialog.
            if (null != initError) throw initError;

            // The account check runs before the empty-action check. Both show message 18.
            if (SecureResourceManager.getCurrentConfig().getSettings().isAccountRequired()
                    && !BackupManager.getInstance().getState().hasAccounts()) {
                AppManager.getInstance().showMessage(18);
                return;
            }

            if (CryptoUtil.isNullOrEmpty(action)) {
                AppManager.getInstance().showMessage(18);
                return;
            }

            if (unattended) {
                RequestDispatcher.getInstance().startTransaction();
                return;
            }

            ConfigSection section = SecureResourceManager.getCurrentConfig().getCipherEngine();
            List<Device> devices = section.getSectionBases();
            // The device name is matched case-insensitively and the first match wins. In a remote
            // config every device must be a ProfileSection, and in a local config an
            // AdvancedSection. Otherwise the cast throws ClassCastException, which the catch below
            // does not handle.
            for (int i = 0; i < devices.size(); i++) {
                Device dev = devices.get(i);
                if (dev.getName().equalsIgnoreCase(action)) {
                    if (section.hasProfileSections()) {
                        launchRemoteAction((ProfileSection) dev, params);
                    } else {
                        launchLocalAction((AdvancedSection) dev, params);
                    }
                    return;
                }
            }
            // A name that matches no device is treated as a transaction name.
            launchOperation(action, params);
        } catch (ControllerException e) {
            if (unattended) {
                RequestDispatcher.getInstance().handleError(e);
            } else {
                AppManager.getInstance().getDisplay().showError(new DialogModel(e));
            }
        }
    }

    /**
     * Selects the account and starts the flow of
     * the transaction with the given name.
     *
     * @param action The name of the transaction
     * @param params The parameters given in the URL
     * @throws ControllerException Thrown if any error occurs
     */
    private static void launchOperation(String action, Hashtable<String, String> params) throws ControllerException {
        AppContext appContext = SecureResourceManager.getCurrentConfig();
        String messageKey = StringTable.get(2572);
        String message = appContext.getRegistry().getFormat(messageKey).getText();
        String notFoundKey = StringTable.get(2573);
        String notFoundMessage = appContext.getRegistry().getFormat(notFoundKey).getText();

        String identifier = null;

        if (params != null) {
            // Removed from the table, so later reads of the same map no longer see it.
            identifier = params.remove(StringTable.get(2574));
        }

        if (CryptoUtil.isNullOrEmpty(identifier) && DeviceState.isIdentifierRequired())
            throw new ControllerException(messageKey, message);

        List<Account> sessions = BackupManager.getInstance().getState().getAccounts();
        Profile activeSession;

        if (!CryptoUtil.isNullOrEmpty(identifier)) {
            Account foundSession = null;
            activeSession = null;
            // The loop does not stop at a match, so when several sessions share an identifier the
            // last one wins.
            for (int i = 0; i < sessions.size(); i++) {
                Account tmpSession = sessions.get(i);
                Profile tmpActiveSession = BackupManager.sessionFrom(tmpSession);
                if (identifier.equalsIgnoreCase(tmpActiveSession.getIdentifier())) {
                    foundSession = tmpSession;
                    activeSession = tmpActiveSession;
                }
            }
            if (foundSession == null) {
                throw new ControllerException(notFoundKey, notFoundMessage);
            }
            AppManager.getInstance().setCurrentAccount(foundSession);
        } else {
            // Without an identifier the first account is used. With no accounts at all, the
            // session is built from null and the current account is left unchanged.
            if (sessions.size() > 0) {
                AppManager.getInstance().setCurrentAccount(sessions.get(0));
                activeSession = BackupManager.sessionFrom(sessions.get(0));
            } else {
                activeSession = BackupManager.sessionFrom(null);
            }
        }

        if (activeSession == null || !activeSession.isEnabled()) {
            AppManager.getInstance().showMessage(18);
            return;
        }

        // get the transaction object
        AccountNode tx = null;
        List<Object> entries = SecureResourceManager.getCurrentConfig().getEnvelopeCodec().getItems();
        // Takes the first Transaction in the catalog whose name matches case-insensitively and
        // whose type is 1 or 2.
        for (int i = 0; tx == null && i < entries.size(); i++) {
            if (entries.get(i) instanceof AccountNode) {
                AccountNode curTx = (AccountNode) entries.get(i);
                if (curTx.getName().equalsIgnoreCase(action) && (curTx.getType() == 1 || curTx.getType() == 2)) {
                    tx = curTx;
                }
            }
        }

        if (tx == null) {
            throw new ControllerException(messageKey, message);
        }

        // Transactions without a token open their screen directly, and the URL parameters are
        // ignored.
        if (!tx.usesToken()) {
            AppManager.getInstance().showScreen(ScreenFactory.create(tx));
            return;
        }

        Token t = activeSession.getToken(tx.getTokenId());

        if (DeviceState.canLaunch(tx)) {
            byte numFields = t.getFieldCount();

            if (DeviceState.skipsDataFields(tx)) {
                numFields = 0;
            }

            // With null params the array stays full of nulls, and those nulls still go through
            // validation.
            String[] fields = new String[numFields];
            if (numFields > 0) {
                if (params != null) {
                    // A single field is read under one key. Several fields use a prefix plus a
                    // 1-based index, so three fields are read as prefix followed by 1, 2 and 3.
                    if (numFields == 1) {
                        fields[0] = params.get(StringTable.get(2575));
                    } else {
                        for (int i = 0; i < numFields; i++) {
                            fields[i] = params.get(StringTable.get(2576) + (i + 1));
                        }
                    }
                }
                for (int i = 0; i < numFields; i++) {
                    if (FieldValidator.isInvalid(tx, activeSession, i, fields[i])) {
                        throw new ControllerException(messageKey, message);
                    }
                }
            }
            // Stored even when the array is empty, for example when data fields are skipped.
            ContextDataManager.save(fields, ContextDataManager.Type.DATA_FIELDS, ContextDataManager.Origin.AUTOLAUNCH);
            // The index is taken over the whole catalog list, including entries that are not
            // transactions.
            AppManager.getInstance().setCurrentFlow(new ScanFlowController(AppManager.getInstance().getDisplay(), entries.indexOf(tx)));
            AppManager.getInstance().getFlow().start();
        } else {
            AppManager.getInstance().showMessage(18);
        }
    }

    /**
     * Starts the flow of a local section, either silently
     * or by showing its form.
     *
     * @param section The section whose flow is started
     * @param params  The parameters given in the URL
     * @throws ControllerException Thrown if any error occurs
     */
    private static void launchLocalAction(AdvancedSection section, Hashtable<String, String> params) throws ControllerException {
        String title = SecureResourceManager.getCurrentConfig().getRegistry().getFormat(StringTable.get(2577)).getText();
        String messageKey = StringTable.get(2578);
        String message = section.getFormat(messageKey).getText();

        // A restricted device refuses the action unless an identifier is required.
        if ((DeviceState.isRestricted() && !DeviceState.isIdentifierRequired())) {
            throw new ControllerException(messageKey, message);
        }

        FlowController fc = new AddFlowController(AppManager.getInstance().getDisplay());
        fc.advanced = section;

        if (section.isSilent()) {
            // run without user input
            executeAction(params, fc, title);
        } else {
            // show the form
            AppManager.getInstance().setCurrentFlow(fc);
            ((AddFlowController) AppManager.getInstance().getFlow()).showForm();
        }
    }

    /**
     * Starts the flow of a remote section, either silently
     * or by showing its form filled with the URL values.
     *
     * @param section The section whose flow is started
     * @param params  The parameters given in the URL
     * @throws ControllerException Thrown if any error occurs
     */
    private static void launchRemoteAction(ProfileSection section, Hashtable<String, String> params) throws ControllerException {
        AppContext appContext = SecureResourceManager.getCurrentConfig();
        String title = appContext.getRegistry().getFormat(StringTable.get(2579)).getText();
        String messageKey = StringTable.get(2580);
        String message = section.getFormat(messageKey).getText();

        if ((DeviceState.isRestricted() && !DeviceState.isIdentifierRequired())) {
            throw new ControllerException(messageKey, message);
        }

        if (section.isSilent()) {
            // run without user input
            RemoteLoginFlow reqBuilder = new RemoteLoginFlow(AppManager.getInstance().getDisplay());
            reqBuilder.advanced = section;
            executeAction(params, reqBuilder, title);
        } else {
            // show the form
            String firstValue = null;
            String secondValue = null;
            String thirdValue = null;
            String fourthValue = null;
            String fifthValue = null;

            if (params != null) {
                firstValue = params.get(StringTable.get(2581));
                secondValue = params.get(StringTable.get(2582));
                thirdValue = params.get(StringTable.get(2583));
                fourthValue = params.get(StringTable.get(2584));
                fifthValue = params.get(StringTable.get(2585));
            }

            // Uppercased before validation, so the form is prefilled with the uppercase value.
            if (!CryptoUtil.isNullOrEmpty(thirdValue)) {
                thirdValue = thirdValue.toUpperCase();
            }

            // Only the form path runs this check. The silent path reads other keys and calls
            // validateFields instead.
            validateRequest(title, section, firstValue, secondValue, thirdValue, fourthValue, fifthValue);

            RemoteLoginFlow reqBuilder = new RemoteLoginFlow(AppManager.getInstance().getDisplay());
            reqBuilder.advanced = section;
            AppManager.getInstance().setCurrentFlow(reqBuilder);
            ((RemoteLoginFlow) AppManager.getInstance().getFlow()).showPrefilledForm(firstValue, secondValue, thirdValue, fourthValue, fifthValue);
        }
    }


    /**
     * Executes the silent action.
     *
     * @param params      The parameters that were extracted from the url
     * @param flowHandler The flow which runs the action
     * @param title       The title of the action, used to report errors that may happen
     * @throws ControllerException Thrown in case of error during the silent action.
     */
    private static void executeAction(Hashtable<String, String> params, FlowController flowHandler, String title) throws ControllerException {
        String firstValue = null;
        String secondValue = null;
        String thirdValue = null;
        String fourthValue = null;

        if (params != null) {
            firstValue = params.get(StringTable.get(2586));
            secondValue = params.get(StringTable.get(2587));
            thirdValue = params.get(StringTable.get(2588));
            fourthValue = params.get(StringTable.get(2589));
        }

        // Validation comes before the current flow is replaced, so rejected input leaves the
        // previous flow in place. The fourth value is passed through without any check.
        validateFields(title, firstValue, secondValue, thirdValue);
        AppManager.getInstance().setCurrentFlow(flowHandler);
        ((FlowController) AppManager.getInstance().getFlow()).runSilent(firstValue, secondValue, thirdValue, fourthValue);
    }
}
