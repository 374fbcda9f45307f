/*
 * Sends the given options with the registry and keeps a title and message from the reply.
 * processResponse joins them into one text shown as a message, or, when both are empty, finishes
 * the current flow and resets the session.
 */
package app.task;

import callback.ActivityCallbacks;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppManager;

import app.auth.ResponseHandler;
import crypto.CryptoUtil;
import app.pages.ErrorEvents;
import registry.ComponentRegistry;
import settings.Options;
import strings.StringTable;

import java.util.Hashtable;

/**
 * The background task that fetches a title and message from the server and shows them, or ends the current flow when there is none.
 */
public class MessageDisplayTask extends ControllerTask {

    private ComponentRegistry registry;
    private Options options;
    private String title;
    private String message;

    public MessageDisplayTask(ActivityCallbacks cb, ComponentRegistry registry, Options options) {
        this.callbacks = cb;
        this.registry = registry;
        this.options = options;
    }

    @Override
    protected void fetchResponse() throws ControllerException {
        // A null response leaves both fields null, which ends the flow in processResponse.
        Hashtable<String, Object> response = ResponseHandler.getInstance().sendRequest(options, registry);
        if (response != null) {
            title = (String)response.get(StringTable.get(3127));
            message = (String)response.get(StringTable.get(3128));
        }
    }

    @Override
    protected void processResponse() throws ControllerException {
        // The title comes first. The message follows after a newline only when a title is present,
        // and is always preceded by a prefix from the registry format. For example, title T and
        // message M give T, a newline, the prefix, then M; M alone gives the prefix then M.
        StringBuffer content = new StringBuffer();
        if (!CryptoUtil.isNullOrEmpty(title)) {
            content.append(title);
        }
        if (!CryptoUtil.isNullOrEmpty(message)) {
            if (!CryptoUtil.isNullOrEmpty(title)) {
                content.append('\n');
            }

            content.append(registry.getFormat(StringTable.get(3129)).getText());
            content.append(message);
        }

        if (!CryptoUtil.isNullOrEmpty(content.toString())) {
            callbacks.showError(ErrorEvents.createMessage(content.toString()));
        } else {
            AppManager.getInstance().getFlow().finish();
            AppManager.getInstance().resetSession();
        }
    }
}
