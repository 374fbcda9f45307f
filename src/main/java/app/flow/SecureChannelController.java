/*
 * Drives a secure-channel message flow through steps 38, 39, 40, 46 and 47. handleMessage parses a
 * signed message through NativeCrypto and, by message type, does one of three things: it starts a
 * device request (type 0), verifies a challenge (type 2), or handles a transaction (type 3).
 * Transactions either follow a saved action id or are parsed, signed through SecureChannelHelper
 * and then sent or shown. Fields set before proceed() shape the flow: setChallenge marks a pending
 * request whose results and errors go to RequestDispatcher instead of pages, and markNotification
 * switches input to ContextDataManager. dispatchStep routes each user action to its step handler
 * and sends the ControllerExceptions they throw to the dispatcher or to the error view.
 */
package app.flow;

import strings.StringTable;

import app.accounts.Account;
import app.auth.RequestDispatcher;
import app.auth.TokenController;
import channel.ChannelMessage;
import app.errors.ReturnError;
import app.model.AdvancedSection;
import app.model.Device;
import nativeapi.NativeCrypto;
import app.pages.DeviceState;
import app.pages.ErrorEvents;
import app.pages.PageFactory;
import app.response.ParsedResponse;
import app.response.ResponseParser;
import app.task.MessageDisplayTask;
import app.task.SecureChannelTask;
import app.task.Task;
import results.MessageResult;
import results.SignedResult;
import app.token.TokenStore;
import callback.ActivityCallbacks;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.exceptions.FakeException;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.FlowState;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;
import com.cyvevex.message.exception.SecureMessagingSDKException;

import settings.Options;

import profile.Attributes;
import profile.Profile;
import profile.Validators;

import crypto.CryptoUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class SecureChannelController extends BaseController {

    /**
     * Set when sendOrPrompt starts the result display task; cancel() then leaves to the main page
     * regardless of step or busy state.
     */
    private boolean isWaitingForUser = false;
    /**
     * Set once createSignTask has built a task; lets cancel() at step 47 leave to the main page,
     * and is reset by every cancel that runs while the flow is not busy.
     */
    private boolean nextPending = false;
    /**
     * Message text for a pending request; handleMessage reads it instead of input field 12 when
     * hasPendingRequest is set.
     */
    private String challengeData;
    /**
     * Comes from setSessionKey, but handleMessage overwrites it for type 3 messages with the
     * CHALLENGE_KEY stored for the server origin; createSignTask passes it as a parameter and
     * createOtpTask hex-encodes it.
     */
    private String sessionKey;
    private nodes.Account channelAccount;
    /**
     * Sixth field of a confirmation payload; used as the second name part when the current account
     * name has no separator.
     */
    private String serviceName;
    /**
     * Set by markNotification; makes startFlow run SecureChannelTask and makes handleMessage read
     * its message from the server-origin store.
     */
    private boolean useNotificationFlow = false;
    /**
     * Chooses parseConfirmation or handleRetry in dispatchAction; startFlow saves it under the
     * notification origin, and dispatchAction reloads it from there.
     */
    private String actionId;
    private String accountId;
    /**
     * Token index kept by parseConfirmation or handleRetry, so that createSignTask can sign after
     * the user has seen the page.
     */
    private int selectedId;
    /**
     * Only setChallenge sets this; it sends signed responses and errors to RequestDispatcher
     * instead of showing pages.
     */
    private boolean hasPendingRequest;
    /**
     * Set by step 39 for five error codes so dispatchStep shows them on the error view even with a
     * pending request; dispatchStep clears it after use.
     */
    private boolean errorRaised;

    /**
     * Saves the message without an origin before showing the detail page; step 39 later loads it
     * back from that same slot to sign it.
     */
    private void completeChannelMessage(ChannelMessage message, ParsedResponse details) {
        ContextDataManager.save(message, ContextDataManager.Type.SECURE_CHANNEL_MESSAGE);
        FlowState.getCurrent().clearPending();
        callbacks.showPage(PageFactory.createEntryDetailPage(channelAccount, details));
    }

    /**
     * Signs with the password from input field 2 and the token chosen in details. A pending
     * request sends only the signed response to RequestDispatcher; otherwise sendOrPrompt picks
     * the next page. A FakeException, which SecureChannelHelper throws for unlock result code 2,
     * turns into cancel().
     */
    private void handleChannelRequest(ChannelMessage message, ParsedResponse details) throws ControllerException {
        try {
            // Nothing is done when no callbacks are attached.
            if (callbacks == null) {
                return;
            }
            String password = callbacks.getInput(2);
            SignedResult result = SecureChannelHelper.requestSecureChannel(password, channelAccount, message, details.getSelectedId(), channelAccount.isStrict());
            if (hasPendingRequest) {
                RequestDispatcher.getInstance().sendStatus(result.getResponse());
            } else {
                sendOrPrompt(message, details, result);
            }
        } catch (FakeException e) {
            cancel();
        }
    }

    private void verifyChallenge(ChannelMessage message) throws ControllerException {
        // Type 2 makes an unknown account fail with the non-type-3 error key in checkAccount.
        checkAccount(message.accountId, (byte) 2);
        String payload = SecureChannelHelper.extractPayload(message, channelAccount);
        int returnCode = processReturnCode(payload);
        // The payload's parsed return code must equal the active session's hash; any other value
        // is rejected with entry 1925's key and text.
        if (returnCode != BackupManager.getActiveSession().getHash()) {
            String errKey = StringTable.get(1925);
            String errMsg = channelAccount.getFormat(errKey).getText();
            throw new ControllerException(errKey, errMsg);
        }
    }

    private void parseConfirmation(ChannelMessage message) throws ControllerException {
        checkAccount(message.accountId, (byte) 3);
        String payload = SecureChannelHelper.extractPayload(message, channelAccount);

        // The hex payload is decoded to text with the platform default charset and split on entry
        // 1926's separator.
        byte[] raw = CryptoUtil.hexToBytes(payload);
        String decoded = new String(raw);
        String[] parts = decoded.split(StringTable.get(1926));
        // Exactly six fields are required: index 2 is the account id, index 3 the token index and
        // index 5 the service name, while fields 0, 1 and 4 are not read.
        if (parts.length != 6) {
            String errKey = StringTable.get(1928);
            String errMsg = channelAccount.getFormat(errKey).getText();
            throw new ControllerException(errKey, errMsg);
        }

        accountId = parts[2];
        // Integer.parseInt throws NumberFormatException, not ControllerException, when the fourth
        // field is not a number.
        selectedId = Integer.parseInt(parts[3]);
        serviceName = parts[5];

        TokenStore.Token token = BackupManager.getActiveSession().getToken(selectedId);
        // A token fails when Validators rejects it, or when the account is strict and the token is
        // inactive; this error carries only a key, no message text.
        if (!Validators.isValid(token) || (channelAccount.isStrict() && !token.isActive())) {
            String errKey = StringTable.get(1927);
            throw new ControllerException(errKey);
        }

        channelAccount.selectAccount(accountId);
        // Saved under the notification origin, which is where createSignTask loads the message
        // from when the user continues.
        ContextDataManager.save(message, ContextDataManager.Type.SECURE_CHANNEL_MESSAGE, ContextDataManager.Origin.NOTIFICATION);
        callbacks.showPage(PageFactory.createEntryPage(channelAccount));
    }

    private void dispatchAction(ChannelMessage message) throws ControllerException {
        // Reads back the value startFlow saved, replacing the field; a null or unknown id falls to
        // the error branch.
        actionId = (String) ContextDataManager.load(ContextDataManager.Type.SECURE_CHANNEL_ACTION_ID, ContextDataManager.Origin.NOTIFICATION);
        if (StringTable.get(1929).equals(actionId)) {
            parseConfirmation(message);
        } else if (StringTable.get(1930).equals(actionId)) {
            handleRetry(message);
        } else {
            String errKey = StringTable.get(1931);
            String errMsg = channelAccount.getFormat(errKey).getText();
            throw new ControllerException(errKey, errMsg);
        }
    }

    private void handleRequest(ChannelMessage message) throws ControllerException {
        // Parsing also checks the account and the token before any branching.
        ParsedResponse details = parseAndVerify(message);
        // Unsuccessful details skip signing and go to sendOrPrompt with a null result, which leads
        // to the edit page, since its async branch needs success.
        if (details.isSuccessful()) {
            boolean isAuthenticating = DeviceState.isActivated();
            // An activated device, or confirmed and silent details, only stores the message and
            // shows the detail page; every other successful case signs at once.
            if (isAuthenticating) {
                completeChannelMessage(message, details);
            } else {
                if (details.isConfirmed()) {
                    boolean isSignOnly = details.isSilent();
                    if (isSignOnly) {
                        completeChannelMessage(message, details);
                    } else {
                        handleChannelRequest(message, details);
                    }
                } else {
                    handleChannelRequest(message, details);
                }
            }
        } else {
            sendOrPrompt(message, details, null);
        }
    }

    /**
     * One error key is rethrown with its message text from channelAccount; other errors pass through
     * unchanged.
     */
    private void handleRetry(ChannelMessage message) throws ControllerException {
        // The account check runs outside the try, so its error is never remapped by the catch
        // below.
        checkAccount(message.accountId, (byte) 3);
        try {
            ParsedResponse details = parseAndVerify(message);
            // Kept for createSignTask, which signs only after the user acts on the detail page.
            selectedId = details.getSelectedId();
            ContextDataManager.save(message, ContextDataManager.Type.SECURE_CHANNEL_MESSAGE, ContextDataManager.Origin.NOTIFICATION);
            callbacks.showPage(PageFactory.createDetailPage(channelAccount, details));
        } catch (ControllerException e) {
            String key = e.getCode();
            if (key.equals(StringTable.get(1932))) {
                String errKey = StringTable.get(1932);
                String errMsg = channelAccount.getFormat(errKey).getText();
                throw new ControllerException(errKey, errMsg);
            } else {
                throw e;
            }
        }
    }

    /**
     * Loads the message saved for the notification origin, signs it with input field 2 and
     * selectedId, then clears the stored message slot before building the display options.
     */
    private MessageDisplayTask createSignTask() throws ControllerException, FakeException {
        ChannelMessage message = (ChannelMessage) ContextDataManager.load(ContextDataManager.Type.SECURE_CHANNEL_MESSAGE, ContextDataManager.Origin.NOTIFICATION);
        String password = callbacks.getInput(2);
        SignedResult result = SecureChannelHelper.requestSecureChannel(password, channelAccount, message, selectedId, channelAccount.isStrict());
        ContextDataManager.clear(ContextDataManager.Type.SECURE_CHANNEL_MESSAGE);

        // Parameters go onto a copy of the account options, so each task gets its own set.
        Options state = channelAccount.getOptions().copy();
        Attributes.setParam(state, StringTable.get(1933), result.getResponse());
        Attributes.setParam(state, StringTable.get(1934), sessionKey);
        String selectedAccount = FlowState.getCurrent().getCurrentAccount().getName();
        if (selectedAccount != null) {
            // The current account name is split on entry 1935's separator. For example, parts
            // ["a","b","c"] give "a" and "b" for the two name parameters; a single part "a" gives
            // "a" and serviceName. A null name sets neither.
            String[] nameParts = selectedAccount.split(StringTable.get(1935));
            if (nameParts.length > 1) {
                Attributes.setParam(state, StringTable.get(1937), nameParts[0]);
                Attributes.setParam(state, StringTable.get(1936), nameParts[1]);
            } else {
                Attributes.setParam(state, StringTable.get(1937), nameParts[0]);
                Attributes.setParam(state, StringTable.get(1936), serviceName);
            }
        }
        MessageDisplayTask task = new MessageDisplayTask(callbacks, channelAccount, state);
        // Lets cancel() at step 47 leave to the main page once a task exists.
        nextPending = true;
        return task;
    }

    private MessageDisplayTask createOtpTask() throws ControllerException {
        Options state = channelAccount.getOptions().copy();
        ChannelMessage challenge;
        try {
            Account currentAccount = FlowState.getCurrent().getCurrentAccount();
            // The challenge is fetched with the hex of sessionKey's bytes in the charset named by
            // entry 1938; an unsupported charset becomes entry 1940's ControllerException.
            challenge = TokenController.fetchChallenge(currentAccount
                    , CryptoUtil.toHex(sessionKey.getBytes(StringTable.get(1938))));
        } catch (UnsupportedEncodingException e) {
            String errKey = StringTable.get(1940);
            String errMsg = channelAccount.getFormat(errKey).getText();
            throw new ControllerException(errKey, errMsg);
        }
        // Only the challenge title goes to the display task.
        Attributes.setParam(state, StringTable.get(1939), challenge.title);
        MessageDisplayTask task = new MessageDisplayTask(callbacks, channelAccount, state);
        return task;
    }

    // step 47: action 17 starts the signing task, anything else leaves the flow
    private void handleStepFortySeven(int action) throws ControllerException {
        String titleKey = StringTable.get(1941);
        try {
            if (action == 17) {
                Task task = createSignTask();
                String title = channelAccount.getFactory(titleKey).getText();
                task.start(MessageDisplayTask.class.getName(), title, titleKey);
            } else {
                cleanup();
                FlowState.getCurrent().goToMain();
            }
        } catch (FakeException e) {
            // A FakeException from createSignTask arrives before nextPending is set, so cancel()
            // keeps step 47 open unless an earlier task set it.
            cancel();
        }
    }

    private void handleStepThirtyNine(int action) throws ControllerException {
        // Action 0 leaves: a pending request sends the fallback status to RequestDispatcher,
        // otherwise the flow goes to the main page.
        if (action == 0) {
            cleanup();
            if (hasPendingRequest) {
                RequestDispatcher.getInstance().sendFallback();
            } else {
                FlowState.getCurrent().goToMain();
            }
        } else {
            try {
                // Any other action reloads the message completeChannelMessage stored without an
                // origin, reparses it, and signs with input field 2.
                ChannelMessage message = (ChannelMessage) ContextDataManager.load(ContextDataManager.Type.SECURE_CHANNEL_MESSAGE);
                ParsedResponse details = SecureChannelHelper.parseMessage(message, channelAccount);
                String password = callbacks.getInput(2);
                SignedResult result = SecureChannelHelper.requestSecureChannel(password, channelAccount
                        , message, details.getSelectedId(), channelAccount.isStrict());
                if (hasPendingRequest) {
                    cleanup();
                    RequestDispatcher.getInstance().sendStatus(result.getResponse());
                } else {
                    sendOrPrompt(message, details, result);
                }
            } catch (ControllerException e) {
                // Five error codes are flagged so dispatchStep shows them on the error view
                // instead of handing them to RequestDispatcher; the exception is still rethrown.
                boolean isPrivileged = StringTable.get(1942).equals(e.getCode())
                        || StringTable.get(1943).equals(e.getCode())
                        || StringTable.get(1944).equals(e.getCode())
                        || StringTable.get(1945).equals(e.getCode())
                        || StringTable.get(1946).equals(e.getCode());
                if (isPrivileged) {
                    errorRaised = true;
                }
                throw e;
            } catch (FakeException e) {
                cancel();
            }
        }
    }

    // step 46: action 30 signs, action 31 shows the challenge task
    private void handleStepFortySix(int action) throws ControllerException {
        String signTitleKey = StringTable.get(1947);
        String otpTitleKey = StringTable.get(1948);
        try {
            if (action == 30) {
                // On an activated device action 30 only clears pending state and shows the simple
                // form page; otherwise it builds and starts the signing task.
                boolean isAuthenticating = DeviceState.isActivated();
                if (isAuthenticating) {
                    FlowState.getCurrent().clearPending();
                    callbacks.showPage(PageFactory.createSimpleFormPage(channelAccount));
                } else {
                    Task task = createSignTask();
                    String title = channelAccount.getFactory(signTitleKey).getText();
                    task.start(MessageDisplayTask.class.getName(), title, signTitleKey);
                }
            } else if (action == 31) {
                Task task = createOtpTask();
                String title = channelAccount.getFactory(otpTitleKey).getText();
                task.start(MessageDisplayTask.class.getName(), title, otpTitleKey);
            } else {
                // Any other action, including 0, leaves to the main page.
                cleanup();
                FlowState.getCurrent().goToMain();
            }
        } catch (FakeException e) {
            cancel();
        }
    }

    private void handleStepForty(int action) throws ControllerException {
        // Action 29 goes to PIN entry without a pending-request check.
        if (action == 29) {
            cleanup();
            FlowState.getCurrent().showPinEntry(false);
        } else if (hasPendingRequest) {
            cleanup();
            if (action == 0) {
                RequestDispatcher.getInstance().sendFallback();
            } else {
                RequestDispatcher.getInstance().sendStatus(StringTable.get(1949));
            }
        } else {
            // Without a pending request, a device that needs a PIN and is in landscape only goes
            // back a page; any other device leaves to the main page.
            if (DeviceState.isPinRequired() && DeviceState.isLandscape()) {
                callbacks.goBack();
            } else {
                cleanup();
                FlowState.getCurrent().goToMain();
            }
        }
    }

    /**
     * Called only from sendOrPrompt's successful branch, where every caller passes a non-null
     * result.
     */
    private Options buildRequestState(ChannelMessage message, SignedResult result) {
        Options state = channelAccount.getOptions().copy();
        Attributes.setParam(state, StringTable.get(1950), message.title);
        Attributes.setParam(state, StringTable.get(1951), result.getResponse());
        return state;
    }

    private void sendOrPrompt(ChannelMessage message, ParsedResponse details, SignedResult result) throws ControllerException {
        // Only successful details on an async account skip the edit page. A retryable account
        // shows the result in a display task and sets isWaitingForUser; otherwise the options are
        // applied to the flow and the controller cleans up.
        if (details.isSuccessful() && channelAccount.isAsync()) {
            Options state = buildRequestState(message, result);
            if (channelAccount.isRetryable()) {
                isWaitingForUser = true;
                MessageDisplayTask task = new MessageDisplayTask(callbacks, channelAccount, state);
                String titleKey = StringTable.get(1952);
                String title = channelAccount.getFactory(titleKey).getText();
                task.start(MessageDisplayTask.class.getName(), title, titleKey);
            } else {
                FlowState.getCurrent().applyOptions(state);
                cleanup();
            }
        } else {
            // The edit page receives the result, which is null when called from handleRequest,
            // plus the account's mask and countdown settings.
            callbacks.showPage(PageFactory.createEditPage(channelAccount, details, result, hasPendingRequest, channelAccount.isMasked(), channelAccount.getMask(), channelAccount.getCountdownLength()));
        }
    }

    /**
     * Returns the parsed return code; a SecureMessagingSDKException becomes a ControllerException
     * with entry 1953's key and text.
     */
    private int processReturnCode(String value) throws ControllerException {
        try {
            if (false) {
                throw (SecureMessagingSDKException) null;
            }
            return ResponseParser.parse(value).getCode();
        } catch (SecureMessagingSDKException e) {
            String errKey = StringTable.get(1953);
            String errMsg = channelAccount.getFormat(errKey).getText();
            throw new ControllerException(errKey, errMsg);
        }
    }

    /**
     * Checks the account first, since checkAccount sets FlowState's current account. It then
     * parses the message and tests the token as parseConfirmation does, but fails with entry
     * 1954's key and message text.
     */
    private ParsedResponse parseAndVerify(ChannelMessage message) throws ControllerException {
        checkAccount(message.accountId, (byte) 3);
        ParsedResponse details = SecureChannelHelper.parseMessage(message, channelAccount);
        TokenStore.Token token = BackupManager.getActiveSession().getToken(details.getSelectedId());
        if (!Validators.isValid(token) || (channelAccount.isStrict() && !token.isActive())) {
            String errKey = StringTable.get(1954);
            String errMsg = channelAccount.getFormat(errKey).getText();
            throw new ControllerException(errKey, errMsg);
        }
        return details;
    }

    /**
     * Finds the first stored account whose session profile name equals accountId, ignoring case,
     * and skips accounts without a profile. No match throws: type 3 uses one key, any other type
     * another.
     */
    private void checkAccount(String accountId, byte type) throws ControllerException {
        List<Account> accounts = BackupManager.getInstance().getState().getAccounts();
        Account match = null;
        for (int i = 0; i < accounts.size() && match == null; i++) {
            Account account = accounts.get(i);
            Profile client = BackupManager.sessionFrom(account);
            if (client == null) {
                continue;
            }
            if (accountId.compareToIgnoreCase(client.getName()) == 0) {
                match = account;
            }
        }
        if (match == null) {
            if (type == 3) {
                String errKey = StringTable.get(1955);
                String errMsg = channelAccount.getFormat(errKey).getText();
                throw new ControllerException(errKey, errMsg);
            }
            String errKey = StringTable.get(1956);
            String errMsg = channelAccount.getFormat(errKey).getText();
            throw new ControllerException(errKey, errMsg);
        }
        // Later steps such as createSignTask and createOtpTask read this current account.
        FlowState.getCurrent().setCurrentAccount(match);
    }

    @Override
    public void proceed() {
        // A secure device with a strict account goes to processDirect; every other combination
        // starts the normal flow.
        boolean startAlternate = DeviceState.isSecure() && channelAccount.isStrict();
        if (startAlternate) {
            processDirect();
        } else {
            startFlow();
        }
    }

    @Override
    public void cancel() {
        try {
            // A waiting display task always leaves to the main page; otherwise nothing happens
            // while FlowState is busy.
            if (isWaitingForUser) {
                cleanup();
                FlowState.getCurrent().goToMain();
            } else if (!FlowState.getCurrent().isBusy) {
                // At step 39, if the first account's profile is the default one, all accounts are
                // cleared and persisted before going back. At step 38 the short entry page
                // returns, and at step 47 the flow leaves only once nextPending is set.
                if (callbacks.getCurrentStep() == 39) {
                    if (BackupManager.sessionFrom(BackupManager.getInstance().getState().getAccounts().get(0)).isDefault()) {
                        BackupManager.getInstance().getState().getAccounts().clear();
                        BackupManager.getInstance().persist();
                        callbacks.goBack();
                    }
                } else if (callbacks.getCurrentStep() == 38) {
                    callbacks.showPage(PageFactory.createShortEntryPage(channelAccount));
                } else if (callbacks.getCurrentStep() != 47 || nextPending) {
                    cleanup();
                    FlowState.getCurrent().goToMain();
                }
                // Reset so one signing task's flag does not carry into a later cancel.
                nextPending = false;
            }
        } catch (ControllerException e) {
            callbacks.showError(ErrorEvents.fromException(e));
        }
    }

    @Override
    public void onCode(int action) {
        try {
            // Acts only at step 38 while the flow is not busy.
            if (!FlowState.getCurrent().isBusy && callbacks.getCurrentStep() == 38) {
                // Action 17 stores the current account, persists it, and clears the current
                // account; any other code opens the list without saving.
                if (action == 17) {
                    BackupManager.getInstance().getState().addAccount(FlowState.getCurrent().getCurrentAccount());
                    BackupManager.getInstance().persist();
                    FlowState.getCurrent().setCurrentAccount(null);
                    // Goes to the list when accounts exist after the add, otherwise to the menu.
                    if (BackupManager.getInstance().getState().getAccounts().size() > 0) {
                        cleanup();
                        FlowState.getCurrent().goToList();
                    } else {
                        cleanup();
                        FlowState.getCurrent().showMenu(false);
                    }
                } else {
                    cleanup();
                    FlowState.getCurrent().goToList();
                }
            }
        } catch (ControllerException e) {
            callbacks.showError(ErrorEvents.fromException(e));
        }
    }

    /** Back (0) is a step of the page too: each page's handler leaves for it; cancel() answers a dialog's cancel. */
    @Override
    public void onAction(int action) {
        dispatchStep(action);
    }

    @Override
    public void dispatchStep(int action) {
        try {
            // Unknown steps ignore the action.
            switch (callbacks.getCurrentStep()) {
                case 38:
                    handleMessage(action);
                    break;
                case 39:
                    handleStepThirtyNine(action);
                    break;
                case 40:
                    handleStepForty(action);
                    break;
                case 46:
                    handleStepFortySix(action);
                    break;
                case 47:
                    handleStepFortySeven(action);
                    break;
                default:
                    break;
            }
        } catch (ControllerException e) {
            // Errors go to RequestDispatcher.handleError when a request is pending and step 39 did
            // not flag the code. Otherwise errorRaised is cleared and the error is shown on
            // FlowState's error view, when there is one.
            if (hasPendingRequest && !errorRaised) {
                cleanup();
                RequestDispatcher.getInstance().handleError(e);
            } else {
                errorRaised = false;
                if (FlowState.getCurrent() != null && FlowState.getCurrent().getErrorView() != null) {
                    FlowState.getCurrent().getErrorView().showError(ErrorEvents.fromException(e));
                }
            }
        }
    }

    @Override
    protected void startFlow() {
        String titleKey = StringTable.get(1957);
        try {
            // The notification flow saves actionId under the notification origin for
            // dispatchAction, then runs SecureChannelTask with the active session's name and
            // sessionKey.
            if (useNotificationFlow) {
                ContextDataManager.save(actionId, ContextDataManager.Type.SECURE_CHANNEL_ACTION_ID, ContextDataManager.Origin.NOTIFICATION);
                Task messageTask = new SecureChannelTask(callbacks, channelAccount, BackupManager.getActiveSession().getName(), sessionKey);
                String title = channelAccount.getFactory(titleKey).getText();
                messageTask.start(SecureChannelTask.class.getName(), title, titleKey);
            } else {
                // The current account is cleared first, so checkAccount must pick it again from
                // the message.
                FlowState.getCurrent().setCurrentAccount(null);
                if (hasPendingRequest) {
                    // A pending request is handled at once with action 17, reading challengeData;
                    // without one, the short entry page asks for the message.
                    handleMessage(17);
                } else {
                    callbacks.showPage(PageFactory.createShortEntryPage(channelAccount));
                }
            }
        } catch (ControllerException e) {
            if (hasPendingRequest) {
                cleanup();
                RequestDispatcher.getInstance().handleError(e);
            } else {
                // One error code is shown with the flag set and skips cleanup; other errors are
                // shown and then cleaned up.
                if (StringTable.get(1958).equals(e.getCode())) {
                    callbacks.showError(ErrorEvents.createWithFlag(e, true));
                } else {
                    callbacks.showError(ErrorEvents.fromException(e));
                    cleanup();
                }
            }
        }
    }

    public void handleMessage(int action) throws ControllerException {
        // Action 0 leaves to the main page.
        if (action == 0) {
            cleanup();
            FlowState.getCurrent().goToMain();
        } else {
            String data;
            // Data comes from the server-origin store in notification flow, from challengeData for
            // a pending request, or else from input field 12.
            if (useNotificationFlow) {
                data = (String) ContextDataManager.load(ContextDataManager.Type.SECURE_CHANNEL_MESSAGE, ContextDataManager.Origin.SERVER);
            } else {
                data = hasPendingRequest ? challengeData : callbacks.getInput(12);
            }
            MessageResult response = NativeCrypto.parseSignedResponse(data);
            // Return code 0 means the message parsed; any other code becomes a ReturnError built
            // by TokenController.
            if (response.getReturnCode() == 0) {
                ChannelMessage message = response.getMessage();
                String errKey = StringTable.get(1959);
                // A pending request accepts only type 3 messages, with entry 1959's error for any
                // other type.
                if (hasPendingRequest && message.type != 3) {
                    String errMsg = channelAccount.getFormat(errKey).getText();
                    throw new ControllerException(errKey, errMsg);
                }
                switch (message.type) {
                    case 0: {
                        // Type 0 needs a selected device name; a null name is rejected with entry
                        // 1959's error.
                        String deviceName = SecureResourceManager.getCurrentConfig().getCipherEngine().getSelectedName();
                        if (deviceName == null) {
                            String errMsg = channelAccount.getFormat(errKey).getText();
                            throw new ControllerException(errKey, errMsg);
                        }
                        // If a section base with that name, compared in lowercase, has its
                        // security section enabled, the request is refused with entry 1960's
                        // error; otherwise FlowState starts the request.
                        for (Device client : SecureResourceManager.getCurrentConfig().getCipherEngine().getSectionBases()) {
                            if (client.getName().toLowerCase().equals(deviceName.toLowerCase())
                                    && ((AdvancedSection) client).getSecuritySection().isEnabled()) {
                                String lockedKey = StringTable.get(1960);
                                String errMsg = channelAccount.getFormat(lockedKey).getText();
                                throw new ControllerException(lockedKey, errMsg);
                            }
                        }
                        // List.indexOf gives -1 when channelAccount is not in the account list.
                        int index = SecureResourceManager.getCurrentConfig().getEnvelopeCodec().getItems().indexOf(channelAccount);
                        FlowState.getCurrent().startRequest(message, deviceName, callbacks, index);
                    }
                    break;
                    case 2: {
                        // Type 2 verifies the challenge, then reports the result through
                        // showError.
                        verifyChallenge(message);
                        callbacks.showError(ErrorEvents.fromAccount(channelAccount));
                    }
                    break;
                    case 3: {
                        // The assignment inside the test replaces sessionKey with the
                        // server-origin CHALLENGE_KEY, even when that is null; a non-empty key
                        // means the action-id path.
                        boolean isImplicitFlow = !CryptoUtil.isNullOrEmpty(sessionKey =
                                (String) ContextDataManager.load(ContextDataManager.Type.CHALLENGE_KEY, ContextDataManager.Origin.SERVER));
                        if (isImplicitFlow) {
                            dispatchAction(message);
                        } else {
                            handleRequest(message);
                        }
                    }
                    break;
                    // Any other type is rejected with entry 1959's error.
                    default: {
                        String errMsg = channelAccount.getFormat(errKey).getText();
                        throw new ControllerException(errKey, errMsg);
                    }
                }
            } else {
                ReturnError error = TokenController.buildErrorForCode(channelAccount, response.getReturnCode(), (byte) 3);
                throw new ControllerException(error);
            }
        }
    }

    public void setChallenge(String challenge) {
        // Nothing in this class clears the flag again.
        hasPendingRequest = true;
        this.challengeData = challenge;
    }

    public void setSessionKey(String key) {
        this.sessionKey = key;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void markNotification() {
        this.useNotificationFlow = true;
    }

    /**
     * proceed() and most handlers dereference channelAccount, so it must be non-null.
     */
    public SecureChannelController(ActivityCallbacks callbacks, nodes.Account channelAccount) {
        super(callbacks);
        this.channelAccount = channelAccount;
    }
}
