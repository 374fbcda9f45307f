/*
 * Sends the session model's spec with the model from the current configuration and shows the
 * returned message, if any. A missing response or an empty message shows nothing.
 */
package app.task;

import callback.ActivityCallbacks;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;

import app.auth.ResponseHandler;
import crypto.CryptoUtil;
import app.pages.ErrorEvents;
import model.SessionModel;
import settings.Options;
import strings.StringTable;

import java.util.Hashtable;

/**
 * The background task that fetches a message from the server and shows it.
 */
public class ServerMessageTask extends ControllerTask {

    /**
     * Carries the message from fetchResponse to processResponse; it is null when the response is
     * null.
     */
    String errorMessage;

    public ServerMessageTask(ActivityCallbacks cb) {
        this.callbacks = cb;
    }

    @Override
    protected void fetchResponse() throws ControllerException {
        SessionModel model = SecureResourceManager.getCurrentConfig().getCurveParams().getSession();
        Options spec = model.getSpec();
        Hashtable<String, Object> response = ResponseHandler.getInstance().sendRequest(spec, model);
        errorMessage = response != null ? (String)response.get(StringTable.get(3125)) : null;
    }

    @Override
    protected void processResponse() {
        if (!CryptoUtil.isNullOrEmpty(errorMessage)) {
            callbacks.showError(ErrorEvents.createMessage(errorMessage));
        }
    }
}
