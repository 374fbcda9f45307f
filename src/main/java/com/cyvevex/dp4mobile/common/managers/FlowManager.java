package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

import settings.Options;

/**
 * Moves the token flow between its screens and out of the app.
 */
public final class FlowManager {

    private static final FlowManager INSTANCE = new FlowManager();

    /** True once the flow has left (exit or abort) and until it takes input again. */
    public volatile boolean stopped;

    private FlowManager() {
    }

    public static FlowManager getInstance() {
        return INSTANCE;
    }

    /** The flow is done: the main screen shows. */
    public void exit() throws ControllerException {
        stopped = true;
        AppManager.getInstance().showMainScreen();
    }

    /** The flow is given up: the pending work is dropped and the main screen shows. */
    public void abort() throws ControllerException {
        stopped = true;
        AppManager.getInstance().resetSession();
    }

    /**
     * Back from the flow's first screen.
     *
     * @param keepAccount true to keep the current account selected
     */
    public void goBack(boolean keepAccount) throws ControllerException {
        if (!keepAccount) {
            AppManager.getInstance().setCurrentAccount(null);
        }
        exit();
    }

    /** The flow's result goes to the address its options name. */
    public void launch(Options options) throws ControllerException {
        stopped = true;
        AppManager.getInstance().submit(options);
    }

    /** The flow shows its input screen. */
    public void beginInput() {
        stopped = false;
    }

    /** The parameters the flow's requests start from. */
    public Options getParameters() {
        return SecureResourceManager.getCurrentConfig().getParameters().getDefaults().getOptions();
    }

    public int getMode() {
        return AppManager.getInstance().getMode();
    }
}
