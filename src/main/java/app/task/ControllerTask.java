/*
 * Supplies the shared behaviour of the server tasks: a progress indicator shown in prepare and
 * hidden in cleanup, and error display through the callbacks. A pending flag links showError to
 * flushPending. showError sets the flag, so the next flushPending call flushes the app manager
 * once and then clears it. Calls made while the flag is clear do nothing.
 */
package app.task;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppManager;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;

import app.pages.ErrorEvents;
import strings.StringTable;

/**
 * Base implementation for tasks that report controller errors through the activity callbacks.
 */
public abstract class ControllerTask extends Task {

    private boolean pending = false;

    @Override
    protected void flushPending() {
        if (pending) {
            // The manager's flushing flag is raised only for the duration of flush and lowered
            // right after.
            AppManager.getInstance().flushing = true;
            AppManager.getInstance().flush();
            AppManager.getInstance().flushing = false;
            pending = false;
        }
    }

    @Override
    protected void showError(String title, String message) {
        callbacks.showError(ErrorEvents.create(title, message));
        pending = true;
    }

    @Override
    protected void handleFailure(Throwable failure) {
        if (failure instanceof ControllerException) {
            ControllerException e = (ControllerException)failure;
            // Errors with the first string-table code while the defaults are disabled, or with the
            // second code at any time, are shown with the flag set. Other controller errors are
            // shown as created from the exception.
            if ((StringTable.get(2973).equals(e.getCode()) && !SecureResourceManager.getCurrentConfig().getParameters().getDefaults().isEnabled()) ||
                 StringTable.get(2974).equals(e.getCode())) {
                callbacks.showError(ErrorEvents.createWithFlag(e, true));
            } else {
                callbacks.showError(ErrorEvents.fromException(e));
            }
        } else {
            // Any other throwable is wrapped in a controller error whose code is a string-table
            // prefix plus the class name, and is shown with the flag set.
            ControllerException error = new ControllerException(StringTable.get(2975) + failure.getClass().getName(), failure);
            callbacks.showError(ErrorEvents.createWithFlag(error, true));
        }
    }

    @Override
    protected void prepare() {
        AppManager.getInstance().showProgress();
    }

    @Override
    protected void cleanup() {
        AppManager.getInstance().hideProgress();
    }
}
