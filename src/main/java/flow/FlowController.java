package flow;

import app.flow.BaseController;
import app.model.Device;
import app.task.ActivationTask;

import callback.ActivityCallbacks;

/**
 * The activation flow of one catalog section: the user's values (typed in its form, or given in a
 * link) go to the server, and the replies register the app.
 */
public abstract class FlowController extends BaseController {

    /** The section being activated. */
    public Device advanced;

    /** True while the flow's final message is shown and the flow waits for the user to close it. */
    public boolean waiting;

    protected FlowController(ActivityCallbacks callbacks) {
        super(callbacks);
    }

    /** A value that a link may give for the activation code: letters and digits only. */
    public static boolean isValidFormat(String value) {
        return value.matches("[A-Za-z0-9]*");
    }

    /**
     * Activates with the given values and no form: the user's name, the secret, the server's
     * certificate and the optional fourth value of the link, which the flow keeps.
     */
    public void runSilent(String username, String secret, String certificate, String extra) {
        this.extra = extra;
        new ActivationTask(callbacks, username, secret, certificate).execute(ActivationTask.class.getName(), null, null);
    }

    /** The fourth value of the link, passed on unchecked. */
    protected String extra;

    /** Back to the flow's start: its form shows again on the next start. */
    public void reset() {
        waiting = false;
        extra = null;
    }

    @Override
    public void cancel() {
        reset();
        super.cancel();
    }
}
