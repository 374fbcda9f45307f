/*
 * Sends a session key and a challenge key with the account's options, then saves the returned
 * channel message and the challenge key as server context data. processResponse then creates a
 * secure channel controller for the account, marks its notification, makes it the current flow and
 * passes it message 17. The response field carries the reply from fetchResponse to
 * processResponse.
 */
package app.task;

import callback.ActivityCallbacks;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.NotificationManager2;

import app.auth.ResponseHandler;
import app.flow.SecureChannelController;
import app.pages.PageFactory;
import profile.Attributes;
import nodes.Account;
import settings.Options;
import strings.StringTable;

import java.util.Hashtable;

/**
 * The background task that requests a secure channel message from the server and hands it to a secure channel controller.
 */
public class SecureChannelTask extends ControllerTask {

    private Account account;
    private String sessionKey;
    private String challengeKey;
    private Hashtable<String, Object> response;

    public SecureChannelTask(ActivityCallbacks cb, Account account, String sessionKey, String challengeResponse) {
        this.callbacks = cb;
        this.account = account;
        this.sessionKey = sessionKey;
        this.challengeKey = challengeResponse;
    }

    @Override
    protected void fetchResponse() throws ControllerException {
        try {
            Options options = account.getOptions().copy();
            Attributes.setParam(options, StringTable.get(3100), sessionKey);
            Attributes.setParam(options, StringTable.get(3101), challengeKey);
            // The notification is cleared before sending, so it is gone even when the request
            // fails.
            NotificationManager2.clearNotification();
            response = ResponseHandler.getInstance().sendRequest(options, account);
        } catch (ControllerException e) {
            // For one string-table error code the home page is shown when callbacks exist; the
            // error is rethrown in every case.
            if (e.getCode().equals(StringTable.get(3102))) {
                if (callbacks != null) {
                    callbacks.showPage(PageFactory.createHomePage());
                }
            }
            throw e;
        }
    }

    @Override
    protected void processResponse() throws ControllerException {
        // With a null response the saved channel message is null, while the challenge key is saved
        // regardless.
        String challengeMessage = response != null ? (String)response.get(StringTable.get(3103)) : null;
        ContextDataManager.save(challengeMessage, ContextDataManager.Type.SECURE_CHANNEL_MESSAGE, ContextDataManager.Origin.SERVER);
        ContextDataManager.save(challengeKey, ContextDataManager.Type.CHALLENGE_KEY, ContextDataManager.Origin.SERVER);

        SecureChannelController controller = new SecureChannelController(callbacks, account);
        controller.markNotification();
        AppManager.getInstance().setCurrentFlow(controller);
        controller.handleMessage(17);
    }
}
