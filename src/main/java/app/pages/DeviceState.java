package app.pages;

import app.accounts.Account;
import app.model.AdvancedSection;
import app.model.Device;
import app.model.ProfileSection;
import app.auth.SessionManager;
import app.profile.FieldDefinition;

import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.IntegrityManager;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;
import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.utils.AbstractStaticProperties;

import config.ConfigEntry;
import config.ConfigPair;

import nodes.AccountNode;
import nodes.Endpoint;

import profile.Profile;

/**
 * The state the screens and flows ask about. What follows from the device, the stored accounts,
 * the active profile, a catalog entry or the loaded configuration is worked out from them; the
 * app's switches (what is shown, what is asked, which checks run) are read from its static
 * properties under {@code device.<name>}, booleans as "true"/"false" (false when absent) and
 * numbers in decimal (0 when absent).
 */
public final class DeviceState {

    private static final String SWITCH_PREFIX = "device.";

    private DeviceState() {
    }

    private static boolean flag(String name) {
        return Boolean.parseBoolean(AbstractStaticProperties.getProperty(SWITCH_PREFIX + name));
    }

    private static int number(String name) {
        String value = AbstractStaticProperties.getProperty(SWITCH_PREFIX + name);
        return value == null ? 0 : Integer.parseInt(value);
    }

    // State of the stored accounts and the active profile.

    public static int getAccountCount() {
        return BackupManager.getInstance().getState().getAccounts().size();
    }

    public static boolean hasCurrentAccount() {
        return BackupManager.getInstance().getState().getCurrent() != null;
    }

    /**
     * @return true once an account is stored
     */
    public static boolean isActivated() {
        return BackupManager.getInstance().getState().hasAccounts();
    }

    /**
     * @return true when the current account is active
     */
    public static boolean isSignedIn() {
        Account current = BackupManager.getInstance().getState().getCurrent();
        return current != null && current.isActive();
    }

    public static int getMode() {
        return BackupManager.getInstance().getState().getMode();
    }

    /**
     * @return the mode of the active profile, or 0 without one
     */
    public static int getCurrentMode() {
        Profile profile = BackupManager.getActiveSession();
        return profile == null ? 0 : profile.getMode();
    }

    /**
     * @return true when the active profile is locked
     */
    public static boolean isLocked() {
        Profile profile = BackupManager.getActiveSession();
        return profile != null && profile.isLocked();
    }

    public static boolean isLockedOut() {
        return isLocked();
    }

    public static boolean isPinRequired() {
        Profile profile = BackupManager.getActiveSession();
        return profile != null && profile.isPinRequired();
    }

    public static boolean showsPinField() {
        Profile profile = BackupManager.getActiveSession();
        return profile != null && profile.isPinEnabled();
    }

    public static boolean isOnline() {
        Profile profile = BackupManager.getActiveSession();
        return profile != null && !profile.isOffline();
    }

    public static boolean isCompromised() {
        return IntegrityManager.getInstance().isDetected();
    }

    // Rules of catalog entries.

    /**
     * @return true when the active profile's token for the operation is active
     */
    public static boolean canLaunch(AccountNode node) {
        Profile profile = BackupManager.getActiveSession();
        return profile != null && profile.getToken(node.getTokenId()).isActive();
    }

    /**
     * @return true when the operation defines no data fields
     */
    public static boolean skipsDataFields(AccountNode node) {
        return node.getFields().length == 0;
    }

    /**
     * @return true when a data field of the operation is typed by the user
     */
    public static boolean hasInputFields(AccountNode node) {
        for (FieldDefinition field : node.getFields()) {
            if (field.getInputMode() == 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInputHidden(AccountNode node) {
        return !hasInputFields(node);
    }

    /**
     * @return true when the operation shows its result without asking for anything
     */
    public static boolean isDirectDisplay(AccountNode node) {
        return !hasInputFields(node) && !node.showsInputPage();
    }

    /**
     * @return true for an operation without a token, or whose token can be used
     */
    public static boolean isAccountVisible(AccountNode node) {
        return !node.usesToken() || canLaunch(node);
    }

    /**
     * @return true when slot {@code index} of the operation has no field definition
     */
    public static boolean isSlotHidden(Profile profile, AccountNode node, int index) {
        return index >= node.getFields().length;
    }

    public static boolean isEndpointVisible(Endpoint endpoint) {
        return !endpoint.getBaseRequest().isHidden();
    }

    /**
     * @return true when the device's section is shown: the authentication section of a remote
     *         device, the security section of a local one
     */
    public static boolean isFieldVisible(Device device, boolean remote) {
        if (remote) {
            return !((ProfileSection) device).getAuthSection().isHidden();
        }
        return !((AdvancedSection) device).getSecuritySection().isHidden();
    }

    /**
     * @return true when the entry names a token (indices start at 1)
     */
    public static boolean isVisibleField(ConfigEntry entry) {
        return entry.getIndex() > 0;
    }

    /**
     * @return true when both entries name a token and not the same one
     */
    public static boolean isPairValid(ConfigPair pair) {
        return pair.getFirstIndex() > 0 && pair.getSecondIndex() > 0
                && pair.getFirstIndex() != pair.getSecondIndex();
    }

    /**
     * @return true when the token at the index takes its data from the profile's other tokens
     */
    public static boolean isDependent(Profile profile, int index) {
        return flag("dependent." + index);
    }

    // The app's switches.

    public static boolean allowsMultiple() {
        return flag("allowsMultiple");
    }

    public static boolean canResume() {
        return flag("canResume");
    }

    public static boolean groupsTimestamps() {
        return flag("groupsTimestamps");
    }

    public static boolean hasAdvancedMode() {
        return flag("hasAdvancedMode");
    }

    public static boolean hasLinkedAccount() {
        return flag("hasLinkedAccount");
    }

    public static boolean hidesSecondValue() {
        return flag("hidesSecondValue");
    }

    public static boolean isAccountEntryEnabled() {
        return flag("isAccountEntryEnabled");
    }

    public static boolean isAccountSwitchHidden() {
        return flag("isAccountSwitchHidden");
    }

    public static boolean isConfirmEnabled() {
        return flag("isConfirmEnabled");
    }

    public static boolean isContinueAvailable() {
        return flag("isContinueAvailable");
    }

    public static boolean isContinueEnabled() {
        return flag("isContinueEnabled");
    }

    public static boolean isDeferred() {
        return flag("isDeferred");
    }

    public static boolean isDeviceListEnabled() {
        return flag("isDeviceListEnabled");
    }

    public static boolean isDeviceListHidden() {
        return flag("isDeviceListHidden");
    }

    public static boolean isDeviceSwitchEnabled() {
        return flag("isDeviceSwitchEnabled");
    }

    /**
     * @return true when the device's biometric unlock has a sensor enrolled, so it can be asked
     */
    public static boolean isEnabled() {
        return SessionManager.getInstance().isActivated();
    }

    public static boolean isFastPath() {
        return flag("isFastPath");
    }

    public static boolean isFlagged() {
        return flag("isFlagged");
    }

    public static boolean isIdentifierRequired() {
        return flag("isIdentifierRequired");
    }

    /**
     * @return true while the app's screen is in landscape
     */
    public static boolean isLandscape() {
        return DPMobileApplication.getCurrentActivity().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLastStep() {
        return flag("isLastStep");
    }

    public static boolean isLegacy() {
        return flag("isLegacy");
    }

    public static boolean isLengthCheckEnabled() {
        return flag("isLengthCheckEnabled");
    }

    public static boolean isLengthCheckSupported() {
        return flag("isLengthCheckSupported");
    }

    public static boolean isMessagingEnabled() {
        return flag("isMessagingEnabled");
    }

    public static boolean isMultiAccountEnabled() {
        return flag("isMultiAccountEnabled");
    }

    /**
     * @return true when the device's active network is connected
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo network = DPMobileApplication.getCurrentActivity().getSystemService(ConnectivityManager.class)
                .getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static boolean isNetworkFieldEnabled() {
        return flag("isNetworkFieldEnabled");
    }

    /**
     * @return true when the new PIN's policy asks for digits, so its field takes digits
     */
    public static boolean isNewPinNumeric() {
        return needsDigitsPinSecondary();
    }

    /**
     * @return true when the PIN's policy asks for digits, so its field takes digits
     */
    public static boolean isPinNumeric() {
        return needsDigitsPin();
    }

    public static boolean isPinSkipped() {
        return flag("isPinSkipped");
    }

    /**
     * @return true when the PIN pages ask for the new PIN twice, so the two must match
     */
    public static boolean isPolicyEnforced() {
        return requiresPinConfirmation();
    }

    public static boolean isReportFieldEnabled() {
        return flag("isReportFieldEnabled");
    }

    public static boolean isReportFieldRequired() {
        return flag("isReportFieldRequired");
    }

    public static boolean isRestricted() {
        return flag("isRestricted");
    }

    public static boolean isScanEnabled() {
        return flag("isScanEnabled");
    }

    /**
     * @return true when the device's biometric unlock is secured by an enrolled sensor
     */
    public static boolean isSecure() {
        return SessionManager.getInstance().isSecure();
    }

    public static boolean isSkipEnabled() {
        return flag("isSkipEnabled");
    }

    /**
     * @return true when the configuration has the accounts kept in step (one PIN for all)
     */
    public static boolean isSyncEnabled() {
        return SecureResourceManager.getCurrentConfig().getRegistry().isSyncAllowed();
    }

    public static boolean needsAlphaPassword() {
        return flag("needsAlphaPassword");
    }

    public static boolean needsAlphaPasswordSecondary() {
        return flag("needsAlphaPasswordSecondary");
    }

    public static boolean needsDigitsPin() {
        return flag("needsDigitsPin");
    }

    public static boolean needsDigitsPinSecondary() {
        return flag("needsDigitsPinSecondary");
    }

    public static boolean requiresPinConfirmation() {
        return flag("requiresPinConfirmation");
    }

    public static boolean showsBackButton() {
        return flag("showsBackButton");
    }

    public static boolean skipsPinConfirmation() {
        return flag("skipsPinConfirmation");
    }

    /**
     * @return true once the device is registered with the server, which storing an account is
     */
    public static boolean isDeviceRegistered() {
        return isActivated();
    }

    public static int getIdentifierLength() {
        return number("identifierLength");
    }

    public static int getLoginType() {
        return number("loginType");
    }

    public static int getMaxValueLength() {
        return number("maxValueLength");
    }

    public static int getPlatform() {
        return number("platform");
    }

    public static int getTargetMode() {
        return number("targetMode");
    }
}
