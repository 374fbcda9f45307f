package app.flow;

import app.pages.ErrorEvents;

import callback.ActivityCallbacks;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppManager;
import com.cyvevex.dp4mobile.common.managers.FlowManager;
import com.cyvevex.dp4mobile.common.managers.FlowState;

/**
 * The base of the app's flows. The controller hands a flow every action of the screens it shows:
 * back (0) cancels, any other action is a step of the screen the user is on.
 */
public abstract class BaseController {

    protected ActivityCallbacks callbacks;

    protected BaseController(ActivityCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** Shows the flow's first screen; an error is shown as a dialog. */
    public void start() {
        FlowManager.getInstance().stopped = false;
        try {
            startFlow();
        } catch (ControllerException e) {
            callbacks.showError(ErrorEvents.fromException(e));
        }
    }

    protected void startFlow() throws ControllerException {
    }

    public void onAction(int action) {
        if (action == 0) {
            cancel();
        } else {
            dispatchStep(action);
        }
    }

    /** A step on the screen the user is on. */
    public void dispatchStep(int step) {
    }

    /** A row picked from a choice list. */
    public void onCode(int code) {
    }

    /** Goes on past the flow's entry: the direct path or the fallback. */
    public void proceed() {
        processFallback();
    }

    /** Back: the flow ends and the main screen shows. */
    public void cancel() {
        cleanup();
        FlowState.getCurrent().goToMain();
    }

    protected void processDirect() {
        start();
    }

    protected void processFallback() {
        start();
    }

    protected void finishFlow() throws ControllerException {
        cleanup();
    }

    /** Ends the flow with its result shown; an error is shown as a dialog. */
    public void finish() {
        try {
            finishFlow();
        } catch (ControllerException e) {
            callbacks.showError(ErrorEvents.fromException(e));
        }
    }

    protected void onResume() {
    }

    protected void onHelp() {
    }

    /** The flow stops being the controller's current one. */
    public void cleanup() {
        AppManager manager = AppManager.getInstance();
        if (manager.getFlow() == this) {
            manager.setCurrentFlow(null);
        }
    }
}
