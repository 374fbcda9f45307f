package flow;

import android.os.Build;

import app.model.AdvancedSection;
import app.task.LoginResultTask;
import app.task.UserRegistrationTask;

import callback.ActivityCallbacks;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppManager;

import profile.Attributes;

import settings.Options;

/**
 * The steps of an activation after its first reply: the session token registers the device, and
 * the registration's result logs the user in.
 */
public abstract class LoginFlow extends FlowController {

    private String sessionToken;

    protected LoginFlow(ActivityCallbacks callbacks) {
        super(callbacks);
    }

    /** The activation's session token: the device registers under it. */
    public void setSessionToken(String sessionToken) throws ControllerException {
        this.sessionToken = sessionToken;
        AppManager manager = AppManager.getInstance();
        new UserRegistrationTask(callbacks, manager.getDeviceId(), sessionToken, extra, Build.MODEL, manager.getAppVersion())
                .execute(UserRegistrationTask.class.getName(), null, null);
    }

    /** The registration's result and metadata: they are sent to log the user in. */
    public void setResult(String result, String metadata) {
        Options options = ((AdvancedSection) advanced).getDisplaySection().getSectionNodes().getOptions().copy();
        Attributes.setParam(options, "session", sessionToken);
        Attributes.setParam(options, "result", result);
        Attributes.setParam(options, "metadata", metadata);
        new LoginResultTask(callbacks, options).execute(LoginResultTask.class.getName(), null, null);
    }
}
