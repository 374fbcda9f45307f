package flow;

import app.model.ProfileSection;
import app.pages.PageFactory;
import app.task.LoginResultTask;

import callback.ActivityCallbacks;

import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;

import profile.Attributes;

import settings.Options;

/**
 * Activation of a remote section: its form, prefilled from a link, asks for the number (field 9)
 * and the values of the profile's sections; confirming sends them to the server as a login, whose
 * answer leads to the main screen. (The local activation's tasks read an advanced section, which a
 * remote section isn't.)
 */
public class RemoteLoginFlow extends LoginFlow {

    public RemoteLoginFlow(ActivityCallbacks callbacks) {
        super(callbacks);
    }

    public void showPrefilledForm(String number, String identifier, String authValue, String networkValue, String reportValue) {
        callbacks.showPage(PageFactory.createFormPage((ProfileSection) advanced, number, identifier, authValue, networkValue, null, reportValue, false));
    }

    @Override
    public void runSilent(String number, String identifier, String code, String extra) {
        this.extra = extra;
        Options options = SecureResourceManager.getCurrentConfig().getRegistry().getOptions().copy();
        Attributes.setParam(options, "number", number);
        Attributes.setParam(options, "identifier", identifier);
        Attributes.setParam(options, "code", code);
        new LoginResultTask(callbacks, options).execute(LoginResultTask.class.getName(), null, null);
    }

    @Override
    protected void startFlow() {
        showPrefilledForm(null, null, null, null, null);
    }

    @Override
    public void dispatchStep(int step) {
        if (step == 17 && callbacks.getCurrentStep() == 15) {
            runSilent(callbacks.getInput(9), callbacks.getInput(10), callbacks.getInput(11), null);
        }
    }
}
