package com.cyvevex.dp4mobile.common.managers;

import app.auth.SecretHolder;
import app.auth.SecureChannel;
import app.auth.TokenController;
import app.config.ExtraItem;
import app.flow.BaseController;
import app.flow.NicknameController;
import app.flow.ScanFlowController;
import app.flow.SecureChannelController;
import app.pages.ErrorEvents;
import app.pages.PageFactory;
import app.task.ConfigLoadTask;
import app.task.ServerMessageTask;

import callback.ActivityCallbacks;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.NotificationModel;

import items.DateTimeItem;
import items.DialogModel;

import crypto.CryptoUtil;

import nodes.Account;
import nodes.AccountNode;
import nodes.Endpoint;

import flow.TransactionFlow;

import screens.Screen;

import settings.Options;

import java.util.Collections;
import java.util.List;

/**
 * The controller: it receives the activity's actions, runs the current flow or the screen that has
 * no flow, and answers through the activity's callbacks. One implementation is installed at
 * start-up (ViewCommandHandler); its platform part runs actions off the main thread.
 */
public abstract class AppManager {

    protected static AppManager instance;

    /**
     * True only while a task flushes the controller after an error (ControllerTask).
     */
    public boolean flushing;

    private ActivityCallbacks display;
    private BaseController flow;
    private volatile Object pendingAction;
    private boolean busy;
    private app.accounts.Account currentAccount;
    private volatile String progressText;

    public static AppManager getInstance() {
        return instance;
    }

    /** The user touched the screen: the cached secret's idle time starts again. */
    public static void onUserActivity() {
        SecretHolder.startTimer();
    }

    //========================================================================
    // The platform part, given by the installed implementation.
    //========================================================================

    /** Checks the app's integrity asset: 1 when it is sound, 2 when it reports the known failure. */
    public abstract byte checkIntegrity() throws ControllerException;

    /** Counts one more pending action. */
    public abstract void incrementPending();

    /** Clears the pending count. */
    public abstract void resetPendingCount();

    /** Counts one more pending action only when none is pending; true when it did. */
    public abstract boolean incrementPendingIfNone();

    /** Counts one pending action less. */
    public abstract void decrementPending();

    public abstract String getVersionString();

    public abstract String H();

    public abstract String N();

    /** True when the device has the feature that selects mode 2. */
    public abstract boolean supportsMode2();

    /** Opens the options' address outside the app. */
    public abstract void submit(Options options) throws ControllerException;

    //========================================================================
    // The activity's side.
    //========================================================================

    public void attachActivity(ActivityCallbacks callbacks) {
        this.display = callbacks;
    }

    public ActivityCallbacks getDisplay() {
        return display;
    }

    /** While busy (the app restarts its session), only the start action is taken. */
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public Object getPendingAction() {
        return pendingAction;
    }

    /** Sets the action that is pending and clears the pending count. */
    public void resetPending(Object action) {
        pendingAction = action;
        resetPendingCount();
    }

    /**
     * Runs one action of the activity: 18 starts (or restarts) the app on its main screen, 802
     * opens the saved push message; any other goes to the current flow, or, with no flow, to the
     * screen the user is on. Errors come back as dialogs.
     */
    public void performAction(int action) {
        if (busy && action != 18) {
            return;
        }
        pendingAction = action;
        try {
            if (action == 18) {
                busy = false;
                start();
            } else if (action == 802) {
                openSavedNotification();
            } else if (flow != null) {
                flow.onAction(action);
            } else {
                onScreenAction(action);
            }
        } catch (ControllerException e) {
            display.showError(ErrorEvents.fromException(e));
        } finally {
            pendingAction = null;
        }
    }

    /** A row of a choice list was picked: the current flow takes it. */
    public void selectItem(int commandId) {
        if (flow != null) {
            flow.onCode(commandId);
        }
    }

    /** A message dialog was cancelled: the current flow goes back, or the app's main screen shows. */
    public void cancelAction() {
        if (flow != null) {
            flow.cancel();
        } else {
            showMainScreen();
        }
    }

    /** The app closes: the current flow ends, the cached secret is wiped and the activity is let go. */
    public void shutdown() {
        setCurrentFlow(null);
        SecretHolder.stopTimer();
        SecretHolder.clearSecret();
        display = null;
    }

    //========================================================================
    // Flows and screens.
    //========================================================================

    public BaseController getFlow() {
        return flow;
    }

    /** Makes the flow current; the one it replaces is cleaned up. */
    public void setCurrentFlow(BaseController controller) {
        BaseController previous = flow;
        flow = controller;
        if (previous != null && previous != controller) {
            previous.cleanup();
        }
    }

    public app.accounts.Account getActiveAccount() {
        return currentAccount;
    }

    public void setCurrentAccount(app.accounts.Account account) {
        currentAccount = account;
    }

    /** The app's first screen: the list of its tokens and accounts. */
    public void showMainScreen() {
        setCurrentFlow(null);
        display.showPage(PageFactory.createHomePage());
    }

    /** Shows where an action that a link can't run leads: for the start action (18), the main screen. */
    public void showMessage(int action) {
        if (action == 18) {
            showMainScreen();
        }
    }

    public void showScreen(Screen screen) {
        display.showPage(screen.getPage());
    }

    /** Ends the current flow and the session's pending work, then shows the main screen. */
    public void resetSession() {
        resetPending(null);
        showMainScreen();
    }

    /**
     * Readies the controller for a link's action: the current flow ends first when asked, and the
     * app's integrity asset is checked.
     */
    public void prepare(boolean endFlow) throws ControllerException {
        if (endFlow) {
            setCurrentFlow(null);
        }
        checkIntegrity();
    }

    public void flush() {
        setCurrentFlow(null);
        display.dismissProgress();
    }

    /** The text the next progress dialog shows: the one the task being started gives. */
    public void setProgressText(String text) {
        progressText = text;
    }

    public void showProgress() {
        incrementPending();
        display.showError(new DialogModel(progressText, true));
    }

    public void hideProgress() {
        decrementPending();
        display.dismissProgress();
    }

    public PreferencesManager getPreferences() {
        return PreferencesManager.getInstance();
    }

    /** Called by the platform part once an address has been opened outside the app: the flow is done. */
    protected void onAddressOpened() {
        setCurrentFlow(null);
    }

    /** The offset between the server's clock and the device's, which token operations add; saved with the accounts. */
    public void setTimeShift(long timeShift) {
        BackupManager.getInstance().getState().setTimeOffset(timeShift);
    }

    /** The device's identifier: the active account's, or before any account the one of the store's kind. */
    public String getDeviceId() throws ControllerException {
        if (getActiveAccount() == null) {
            return SecureChannel.getInstance().getIdentifierByType(BackupManager.getInstance().getState().getStatus());
        }
        return SecureChannel.getInstance().getDefaultIdentifier();
    }

    public String getAppVersion() {
        return getVersionString();
    }

    public int getMode() {
        return supportsMode2() ? 2 : 1;
    }

    //========================================================================
    // Routing of the actions of screens that no flow runs.
    //========================================================================

    /**
     * The start: the location fix where the configuration allows it, and the configuration request
     * to the server, whose answer leads to the main screen.
     */
    private void start() {
        setCurrentFlow(null);
        NotificationManager2.startGeolocationIfAllowed();
        new ConfigLoadTask(display).execute(ConfigLoadTask.class.getName(), null, null);
    }

    /**
     * Opens the push message saved by the activity: a confirmed one starts the secure channel flow
     * in its notification mode, with the message's action id and challenge key; otherwise the main
     * screen shows.
     */
    private void openSavedNotification() throws ControllerException {
        NotificationModel saved = BackupManager.getInstance().getState().getNotifications().getNotification();
        if (!NotificationManager2.isConfirmed()) {
            showMainScreen();
            return;
        }
        for (Object item : SecureResourceManager.getCurrentConfig().getEnvelopeCodec().getItems()) {
            if (item instanceof Account) {
                SecureChannelController controller = new SecureChannelController(display, (Account) item);
                controller.setActionId(CryptoUtil.isNullOrEmpty(saved.getSecureChannelActionId()) ? saved.getTdsActionId() : saved.getSecureChannelActionId());
                controller.setSessionKey(saved.getChallengeKey());
                controller.markNotification();
                setCurrentFlow(controller);
                controller.proceed();
                return;
            }
        }
        showMainScreen();
    }

    private void onScreenAction(int action) throws ControllerException {
        int screen = display.getCurrentStep();
        if (action == 0) {
            if (screen == 1 || screen == 5) {
                display.onExit();
            } else {
                showMainScreen();
            }
        } else if (action == 23 || action == 9) {
            display.showPage(PageFactory.createMenuPage());
        } else if (screen == 1) {
            openHomeItem(action);
        } else if (screen == 2) {
            openMenuItem(action);
        } else if (screen == 5) {
            showMainScreen();
        } else if (action == 17) {
            submitPage(screen);
        }
    }

    /**
     * OK on the PIN and time pages: PIN entry (44) checks the PIN, change PIN (3) changes it and
     * the time page (22) stores the offset to the picked time, each then showing the main screen;
     * the challenge response page (19) shows the response.
     */
    private void submitPage(int screen) throws ControllerException {
        if (screen == 44) {
            TokenController.verifyActiveAccount(display.getInput(2), SecureResourceManager.getCurrentConfig().getRegistry());
            showMainScreen();
        } else if (screen == 3) {
            TokenController.changePin(display.getInput(0), display.getInput(1), display.getInput(14));
            showMainScreen();
        } else if (screen == 19) {
            // The response's identifier is the active account's: the stored one the page was built for.
            setCurrentAccount(BackupManager.getInstance().getState().getCurrent());
            display.showError(ErrorEvents.createMessage(TokenController.generateSimpleResponse(display.getInput(2), display.getInput(11))));
        } else if (screen == 22) {
            TokenController.syncTime(Long.parseLong(display.getInput(DateTimeItem.FIELD_ID)));
            showMainScreen();
        }
    }

    /**
     * Home page ids: 100 + i a token of the catalog, 500 + i an account entry (secure channel),
     * 600 + i an extra's help page, 8 the transactions waiting on the server.
     */
    private void openHomeItem(int action) throws ControllerException {
        List<Object> items = SecureResourceManager.getCurrentConfig().getEnvelopeCodec().getItems();
        if (action >= 100 && action < 500 && items.get(action - 100) instanceof AccountNode) {
            setCurrentFlow(new ScanFlowController(display, action - 100));
            flow.start();
        } else if (action >= 500 && action < 600 && items.get(action - 500) instanceof Account) {
            SecureChannelController controller = new SecureChannelController(display, (Account) items.get(action - 500));
            setCurrentFlow(controller);
            controller.proceed();
        } else if (action >= 600 && action < 700 && items.get(action - 600) instanceof ExtraItem) {
            display.showPage(PageFactory.createTablePage((ExtraItem) items.get(action - 600), 42));
        } else if (action == 8) {
            for (Object item : items) {
                if (item instanceof Endpoint) {
                    setCurrentFlow(new TransactionFlow(display, (Endpoint) item, null));
                    flow.start();
                    return;
                }
            }
        }
    }

    /** Menu page ids, each opening the page built from the menu entry's model; 700 + i an extra's help page. */
    private void openMenuItem(int action) throws ControllerException {
        switch (action) {
            case 11:
                display.showPage(PageFactory.createTokenInfoPage());
                break;
            case 12:
                display.showPage(PageFactory.createLogPage(Collections.singletonList(TokenController.getCurrentInfo())));
                break;
            case 13:
                display.showPage(PageFactory.createCardListPage());
                break;
            case 15:
                display.showPage(PageFactory.createHeaderPage());
                break;
            case 16:
                new ServerMessageTask(display).execute(ServerMessageTask.class.getName(), null, null);
                break;
            case 26:
                setCurrentFlow(new NicknameController(display));
                display.showPage(PageFactory.createMainMenuPage());
                break;
            case 27:
                display.showPage(PageFactory.createTimePage());
                break;
            case 400:
                display.showPage(PageFactory.createTransferPage());
                break;
            case 800:
                display.showPage(PageFactory.createPinPage());
                break;
            default:
                if (action >= 700 && action < 800) {
                    display.showPage(PageFactory.createTablePage((ExtraItem) SecureResourceManager.getCurrentConfig().getCurveParams().getItems().get(action - 700), 43));
                }
                break;
        }
    }
}
