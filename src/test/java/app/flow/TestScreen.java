package app.flow;

import app.pages.Page;

import callback.ActivityCallbacks;

import items.ChoiceModel;
import items.DialogModel;

import com.cyvevex.dp4mobile.common.managers.AppManager;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The activity's side for flow tests: keeps what it is shown; the step is the last page's type. */
public class TestScreen implements ActivityCallbacks {

    public final List<Page> pages = new ArrayList<>();
    public final List<DialogModel> dialogs = new ArrayList<>();
    public final Map<Integer, String> inputs = new HashMap<>();

    public synchronized void showPage(Page page) { pages.add(page); notifyAll(); }
    public synchronized void showError(DialogModel dialog) { dialogs.add(dialog); notifyAll(); }
    public void showChoiceDialog(ChoiceModel model) { }
    public void dismissProgress() { }
    public String getInput(int fieldId) { return inputs.get(fieldId); }
    public synchronized int getCurrentStep() { return pages.isEmpty() ? 0 : last().getScreenType(); }
    public void setScreenState(int screenType) { }
    public void submitInput(String input) { }
    public void onExit() { }
    public void continueFlow() { }
    public void goBack() { }

    public synchronized Page last() {
        return pages.get(pages.size() - 1);
    }

    /** Runs an action as a button does (off the main thread) and waits up to 5 s for the condition. */
    public void act(int action, BooleanSupplier until) throws InterruptedException {
        AppManager.getInstance().performAction(action);
        await(until);
    }

    /** Waits up to 5 s for the condition, running the main thread's work meanwhile. */
    public void await(BooleanSupplier until) throws InterruptedException {
        for (int i = 0; i < 250 && !until.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.shadowMainLooper().idle();
        }
        Thread.sleep(50);
        ShadowLooper.shadowMainLooper().idle();
    }

    /** Runs an action and waits for the page of the given type. */
    public void act(int action, int step) throws InterruptedException {
        act(action, () -> getCurrentStep() == step);
    }
}
