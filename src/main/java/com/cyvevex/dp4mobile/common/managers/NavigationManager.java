package com.cyvevex.dp4mobile.common.managers;

import callback.ActivityCallbacks;

/**
 * Brings the user back to the app's main screen on the given activity once a request is answered.
 */
public final class NavigationManager {

    private static final NavigationManager INSTANCE = new NavigationManager();

    private ActivityCallbacks callbacks;

    private NavigationManager() {
    }

    public static NavigationManager getInstance() {
        return INSTANCE;
    }

    public void setCallbacks(ActivityCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void resume() {
        AppManager.getInstance().attachActivity(callbacks);
        AppManager.getInstance().showMainScreen();
    }
}
