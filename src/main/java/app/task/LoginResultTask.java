/*
 * Sends the caller's login report options with the report section of the current flow, then reads
 * a result and a message from the reply. A result matching the success value marks the user logged
 * in, persists the backup state and resets the controller, then shows either the server's message
 * or the main screen. Any other result shows the message, or raises an error when there is none.
 */
package app.task;

import callback.ActivityCallbacks;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppManager;
import com.cyvevex.dp4mobile.common.managers.BackupManager;

import app.auth.ResponseHandler;
import crypto.CryptoUtil;
import flow.FlowController;
import app.model.ReportSection;
import app.pages.ErrorEvents;
import settings.Options;
import strings.StringTable;

import java.util.Hashtable;

/**
 * The background task that sends a login report to the server and continues to the main screen or shows the server's message.
 */
public class LoginResultTask extends ControllerTask {

    private Hashtable<String, Object> response;
    private Options options;

    public LoginResultTask(ActivityCallbacks cb, Options options) {
        this.callbacks = cb;
        this.options = options;
    }

    @Override
    protected void fetchResponse() throws ControllerException {
        ReportSection reportSection = ((FlowController)AppManager.getInstance().getFlow()).advanced.getReportSection();
        response = ResponseHandler.getInstance().sendRequest(options, reportSection);
        isDone();
    }

    @Override
    protected void processResponse() throws ControllerException {
        FlowController controller = (FlowController)AppManager.getInstance().getFlow();
        ReportSection reportSection = controller.advanced.getReportSection();
        // A null response yields a null result and a null message, which leads to the error whose
        // text comes from the report section's format.
        String result = response != null ? (String)response.get(StringTable.get(3152)) : null;
        String message = response != null ? (String)response.get(StringTable.get(3153)) : null;
        if (result != null && StringTable.get(3154).equals(result)) {
            AppManager.getInstance().getPreferences().setLoggedIn(true);
            BackupManager.getInstance().persist();
            controller.reset();
            boolean usable = reportSection.getDetails().isUsable();
            // The message is shown only when it is non-empty and the details are usable, and the
            // controller is then marked waiting instead of moving on. Otherwise the callbacks are
            // attached to the app manager before the main screen is shown.
            if (!CryptoUtil.isNullOrEmpty(message) && usable) {
                callbacks.showError(ErrorEvents.createMessage(message));
                controller.waiting = true;
            } else {
                AppManager.getInstance().attachActivity(callbacks);
                AppManager.getInstance().showMainScreen();
            }
        } else {
            if (message == null) {
                String key = StringTable.get(3155);
                String value = reportSection.getFormat(key).getText();
                throw new ControllerException(key, value);
            }
            callbacks.showError(ErrorEvents.createMessage(message));
        }
    }
}
