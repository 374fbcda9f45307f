package com.cyvevex.dp4mobile.common.managers;

import app.accounts.Account;
import app.pages.PageFactory;

import callback.ActivityCallbacks;

import channel.ChannelMessage;

import flow.TransactionFlow;

import nodes.Endpoint;

import settings.Options;

import app.pages.ErrorEvents;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

/**
 * The state the current flow shares with the controller: the account it works on, whether it is
 * busy, and the screens it may go to next.
 */
public final class FlowState {

    private static final FlowState CURRENT = new FlowState();

    /** True while a flow waits for a reply and must not be cancelled. */
    public volatile boolean isBusy;

    private FlowState() {
    }

    public static FlowState getCurrent() {
        return CURRENT;
    }

    public Account getCurrentAccount() {
        return AppManager.getInstance().getActiveAccount();
    }

    public void setCurrentAccount(Account account) {
        AppManager.getInstance().setCurrentAccount(account);
    }

    /** Ends the current flow: the main screen shows. */
    public void resetFlow() {
        isBusy = false;
        AppManager.getInstance().showMainScreen();
    }

    public void clearPending() {
        AppManager.getInstance().resetPending(null);
    }

    public void goToMain() {
        AppManager.getInstance().showMainScreen();
    }

    /** The list of the app's accounts. */
    public void goToList() {
        AppManager.getInstance().getDisplay().showPage(PageFactory.createAccountsPage());
    }

    /**
     * The menu.
     *
     * @param keepFlow true to leave the current flow running behind the menu
     */
    public void showMenu(boolean keepFlow) {
        if (!keepFlow) {
            AppManager.getInstance().setCurrentFlow(null);
        }
        AppManager.getInstance().getDisplay().showPage(PageFactory.createMenuPage());
    }

    /**
     * The PIN entry screen.
     *
     * @param keepFlow true to leave the current flow running behind it
     */
    public void showPinEntry(boolean keepFlow) {
        if (!keepFlow) {
            AppManager.getInstance().setCurrentFlow(null);
        }
        AppManager.getInstance().getDisplay().showPage(PageFactory.createPinPage());
    }

    /** Where a flow's errors are shown. */
    public ActivityCallbacks getErrorView() {
        return AppManager.getInstance().getDisplay();
    }

    /**
     * Starts the transaction flow that a secure channel message asks for, on the catalog's
     * transaction endpoint: the message's channel data names the transaction.
     */
    public void startRequest(ChannelMessage message, String deviceName, ActivityCallbacks callbacks, int index) {
        ContextDataManager.save(deviceName, ContextDataManager.Type.USER_ID, ContextDataManager.Origin.SERVER);
        for (Object item : SecureResourceManager.getCurrentConfig().getEnvelopeCodec().getItems()) {
            if (item instanceof Endpoint) {
                TransactionFlow flow = new TransactionFlow(callbacks, (Endpoint) item, message.channelData);
                AppManager.getInstance().setCurrentFlow(flow);
                flow.start();
                return;
            }
        }
    }

    /** Hands the request's reply options to the address they name, outside the app. */
    public void applyOptions(Options options) {
        try {
            AppManager.getInstance().submit(options);
        } catch (ControllerException e) {
            getErrorView().showError(ErrorEvents.fromException(e));
        }
    }
}
