/*
 * Runs the server message task against a local JSON reply server and checks two things: the path
 * its request reached, and the message that reached the screen. The test writes a configuration
 * text naming a session model whose host is the server's URL. It puts the parsed result into the
 * resource manager's private standard configuration by reflection. It then sets a current account
 * and a current activity, and runs the task with a screen stub that records every dialog passed to
 * showError. The assertions follow run() directly, so the test depends on the request and the
 * dialog both happening within that call.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import app.accounts.Account;
import app.pages.Page;
import app.state.ConfigParser;

import callback.ActivityCallbacks;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.managers.AppManager;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;

import items.ChoiceModel;
import items.DialogModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import strings.StringTable;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The server message task: its request goes where the configuration's session model says, and
 * the message in the reply is shown. The reply is JSON, whose names are read as they are (the
 * key/value form's names are read only through the configured aliases and hidden separators).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerMessageTaskTest {

    @Test
    public void theMessageTheServerSendsIsShown() throws Exception {
        // The reply body holds a single name, a table entry, whose value is the text the task is
        // expected to show.
        try (JsonReplyServer server = new JsonReplyServer("{\"" + StringTable.get(3125) + "\":\"Maintenance tonight\"}")) {
            // Each line is a key = value entry for ConfigParser. Item 0 is the session model and
            // sessionIndex 0 selects it. Its host is the full URL, so the server records
            // "/message" as the path.
            String config = "curveParams.items.0 = model.SessionModel\n"
                    + "curveParams.sessionIndex = 0\n"
                    + "curveParams.items.0.spec.host = " + server.url("/message") + "\n"
                    + "curveParams.items.0.spec.label = POST\n";
            // The standard configuration has no setter here, so it is replaced on the singleton
            // instance through reflection with setAccessible.
            Field standard = SecureResourceManager.class.getDeclaredField("standardConfig");
            standard.setAccessible(true);
            standard.set(SecureResourceManager.getInstance(), ConfigParser.parse(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8))));
            Account account = new Account();
            account.setName("Main");
            AppManager.getInstance().setCurrentAccount(account);
            // setup() takes the activity through its creation lifecycle before it becomes the
            // app's current activity.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            DPMobileApplication.setCurrentActivity(activity);
            // A fixed device value is stored under a table key in the platform's secure settings,
            // read through this activity's content resolver.
            Settings.Secure.putString(activity.getContentResolver(), StringTable.get(510), "device-1");
            List<DialogModel> shown = new ArrayList<DialogModel>();

            // The test and Screen share the same list, and Screen appends to it. Attaching the
            // screen to the app manager is what lets the task's dialog reach it.
            Screen screen = new Screen(shown);
            AppManager.getInstance().attachActivity(screen);
            ServerMessageTask task = new ServerMessageTask(screen);
            task.run();

            // Only the first recorded request is checked, and getPath() leaves out any query
            // string.
            assertEquals("/message", server.paths.get(0));
            assertTrue(task.isDone());
            // The last recorded dialog is read, so any earlier dialogs shown during the run do not
            // change the result.
            assertEquals("Maintenance tonight", shown.get(shown.size() - 1).getMessage());
        }
    }

    /** The screen's side: keeps the dialogs it is asked to show. */
    private static final class Screen implements ActivityCallbacks {

        /**
         * The list belongs to the test; Screen only adds to it.
         */
        private final List<DialogModel> shown;

        Screen(List<DialogModel> shown) {
            this.shown = shown;
        }

        /**
         * Only showError records anything. Every other callback does nothing or returns a fixed
         * null or 0, so getInput gives null for any field.
         */
        @Override
        public void showError(DialogModel dialog) {
            shown.add(dialog);
        }

        @Override
        public void showPage(Page page) {
        }

        @Override
        public void showChoiceDialog(ChoiceModel model) {
        }

        @Override
        public void dismissProgress() {
        }

        @Override
        public String getInput(int fieldId) {
            return null;
        }

        @Override
        public int getCurrentStep() {
            return 0;
        }

        @Override
        public void setScreenState(int screenType) {
        }

        @Override
        public void submitInput(String input) {
        }

        @Override
        public void onExit() {
        }

        @Override
        public void continueFlow() {
        }

        @Override
        public void goBack() {
        }
    }
}
