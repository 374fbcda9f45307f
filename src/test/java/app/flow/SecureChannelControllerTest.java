package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.auth.RequestDispatcher;

import app.accounts.Account;
import app.auth.SecureChannel;
import app.state.ShippedConfig;
import app.task.JsonReplyServer;

import channel.ChannelMessage;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.managers.AppManager;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.NotificationManager2;
import com.cyvevex.dp4mobile.common.models.NotificationModel;


import crypto.CryptoUtil;

import items.TextItem;

import nativeapi.NativeCrypto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

import strings.StringTable;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;

/**
 * The secure channel flow of a catalog account, as the home page's id 500 + i starts it: its entry
 * page (38) reads a channel message from field 12 ("CM1" + base64url of name=value lines, see
 * NativeCrypto) sent to the account "Main".
 */
@RunWith(RobolectricTestRunner.class)
public class SecureChannelControllerTest {

    private final TestScreen screen = new TestScreen();
    private final AppManager manager = AppManager.getInstance();
    private Account account;

    @Before
    public void theEntryPage() throws Exception {
        ShippedConfig.install();
        DPMobileApplication.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        account = new Account();
        account.setName("Main");
        account.setPrimaryKey("serial=0012345678\nsecret=00112233445566778899aabbccddeeff\ntoken.1=E\n".getBytes(StandardCharsets.UTF_8));
        account.setSecondaryKey("counter=0\n".getBytes(StandardCharsets.UTF_8));
        BackupManager.getInstance().getState().addAccount(account);
        BackupManager.getInstance().getState().setCurrent(account);
        manager.attachActivity(screen);
        manager.showMainScreen();
        screen.act(502, 38);
        assertTrue(manager.getFlow() instanceof SecureChannelController);
    }

    /** A plain (unencrypted) message whose payload is hex of the given text. */
    private static String message(int type, String to, String payload) {
        String fields = "type=" + type + "\nmode=0\naccount=" + to + "\nencrypted=false\npayload="
                + CryptoUtil.toHex(payload.getBytes(StandardCharsets.UTF_8)) + "\n";
        return "CM1" + Base64.getUrlEncoder().encodeToString(fields.getBytes(StandardCharsets.UTF_8));
    }

    /** Scans the text on the entry page: waits for an error or the next page. */
    private String scan(String text) throws Exception {
        screen.dialogs.clear();
        screen.inputs.put(12, text);
        int shown = screen.pages.size();
        screen.act(17, () -> !screen.dialogs.isEmpty() || screen.pages.size() > shown);
        return screen.dialogs.isEmpty() ? null : screen.dialogs.get(0).getMessage();
    }

    @Test
    public void backFromTheEntryPageEndsTheFlow() throws Exception {
        screen.act(0, 1);
        assertEquals(1, screen.getCurrentStep());
        assertNull(manager.getFlow());
    }

    @Test
    public void aTextThatIsNoMessageIsRefusedAndCancellingTheErrorKeepsTheEntryPage() throws Exception {
        assertEquals("This is no message.", scan("not a message"));
        int shown = screen.pages.size();
        manager.cancelAction();
        screen.await(() -> screen.pages.size() > shown);
        assertEquals(shown + 1, screen.pages.size());
        assertEquals(38, screen.getCurrentStep());
        assertTrue(manager.getFlow() instanceof SecureChannelController);
    }

    /**
     * A channel request (1) is built on the device, never scanned; a challenge (2) must carry the
     * account's code; a response (3) must name a known account and a token it holds. Each error
     * keeps the entry page.
     */
    @Test
    public void messagesThatDontFitAreRefusedOnTheEntryPage() throws Exception {
        assertEquals("Not for this app.", scan(message(1, "Main", "id=1\n")));
        assertEquals("Wrong challenge.", scan(message(2, "Main", String.valueOf(BackupManager.getActiveSession().getHash() + 1))));
        assertEquals("Unknown account.", scan(message(3, "Other", "id=1\n")));
        assertEquals("The message names a token this account doesn't hold.", scan(message(3, "Main", "id=5\n")));
        assertEquals(38, screen.getCurrentStep());
        assertTrue(manager.getFlow() instanceof SecureChannelController);
    }

    /** An unsuccessful response shows its details on the result page (40) without a code; back leaves. */
    @Test
    public void anUnsuccessfulResponseShowsItsResultPageAndBackLeaves() throws Exception {
        assertNull(scan(message(3, "Main", "id=1\n")));
        assertEquals(40, screen.getCurrentStep());
        assertTrue(screen.last().getItems().stream().noneMatch(item -> item instanceof TextItem));
        screen.act(0, 1);
        assertEquals(1, screen.getCurrentStep());
        assertNull(manager.getFlow());
    }

    /**
     * A deep link's pending request (RequestDispatcher) sends the link's page code 2 without a
     * network and 4 before an account is stored; with both, its message runs as if scanned.
     */
    @Test
    public void aPendingRequestRunsWithANetworkAndAStoredAccount() throws Exception {
        ShippedConfig.install("registry.defaultAccountName = Messages\n");
        Hashtable<String, String> link = new Hashtable<>();
        for (int key = 4736; key <= 4738; key++) {
            link.put(StringTable.get(key), "http://127.0.0.1:8765/done");
        }
        link.put(StringTable.get(4739), message(3, "Main", "id=1\n"));
        RequestDispatcher.getInstance().loadConfig(link);
        Activity activity = DPMobileApplication.getCurrentActivity();
        ShadowConnectivityManager network = shadowOf(activity.getSystemService(ConnectivityManager.class));
        NetworkInfo connected = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();

        network.setActiveNetworkInfo(null);
        RequestDispatcher.getInstance().startTransaction();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("2"));
        network.setActiveNetworkInfo(connected);
        BackupManager.getInstance().getState().removeAccount(account);
        RequestDispatcher.getInstance().startTransaction();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("4"));

        BackupManager.getInstance().getState().addAccount(account);
        RequestDispatcher.getInstance().startTransaction();
        screen.await(() -> screen.getCurrentStep() == 40);
        assertEquals(40, screen.getCurrentStep());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * On an activated device a successful response opens the details page (46); signing there (30)
     * opens the form page (47), whose back leaves.
     */
    @Test
    public void aSuccessfulResponseGoesThroughTheDetailsAndFormPages() throws Exception {
        assertNull(scan(message(3, "Main", "id=1\nsuccess=1\n")));
        assertEquals(46, screen.getCurrentStep());
        screen.act(30, 47);
        assertEquals(47, screen.getCurrentStep());
        screen.act(0, 1);
        assertEquals(1, screen.getCurrentStep());
        assertNull(manager.getFlow());
    }

    /**
     * With a challenge key from the server and the retry action id, a response opens the detail
     * page (39); signing there (17) shows the code of the message for its token on the result page.
     */
    @Test
    public void aRetriedResponseIsSignedOnItsDetailPage() throws Exception {
        ContextDataManager.save("key", ContextDataManager.Type.CHALLENGE_KEY, ContextDataManager.Origin.SERVER);
        ContextDataManager.save(StringTable.get(1930), ContextDataManager.Type.SECURE_CHANNEL_ACTION_ID, ContextDataManager.Origin.NOTIFICATION);
        String text = message(3, "Main", "id=1\n");
        assertNull(scan(text));
        assertEquals(39, screen.getCurrentStep());
        screen.act(17, 40);
        assertTrue(screen.dialogs.isEmpty());
        assertEquals(40, screen.getCurrentStep());
        ChannelMessage sent = NativeCrypto.decode(text).getMessage();
        String code = NativeCrypto.signTransaction(account.getPrimaryKey(), account.getSecondaryKey(), sent, null,
                BackupManager.getInstance().getState().getTime(false), 1, SecureChannel.getInstance().getIdentifierFor(account)).getResponse();
        assertEquals(code, ((TextItem) screen.last().getItems().stream().filter(item -> item instanceof TextItem).findFirst().get()).getText());
    }

    /**
     * A confirmed push message for the account's serial opens the flow in its notification mode
     * (802): it asks the server for the message (read under its field's hidden name, which the stand-in
     * server answers with), which then runs as if scanned; a successful
     * response opens the details page (46).
     */
    @Test
    public void aPushMessageFetchesItsMessageFromTheServer() throws Exception {
        String confirm = StringTable.get(1929);
        List<String> requests = pushFor(new NotificationModel("0012345678", "Main", null, confirm), 46);
        assertTrue(screen.dialogs.stream().allMatch(d -> d.getErrorId() == null));
        assertEquals("[/message]", requests.toString());
        assertEquals(46, screen.getCurrentStep());
        assertEquals(confirm, ContextDataManager.load(ContextDataManager.Type.SECURE_CHANNEL_ACTION_ID, ContextDataManager.Origin.NOTIFICATION));
        assertTrue(manager.getFlow() instanceof SecureChannelController);
    }

    /**
     * A saved push message's challenge key goes with the flow: the message fetched for it runs
     * under its action id, here the retry one, whose detail page (39) shows.
     */
    @Test
    public void aPushMessageWithAChallengeKeyRunsUnderItsActionId() throws Exception {
        String retry = StringTable.get(1930);
        pushFor(new NotificationModel("0012345678", "Main", "key", retry), 39);
        assertEquals("key", ContextDataManager.load(ContextDataManager.Type.CHALLENGE_KEY, ContextDataManager.Origin.SERVER));
        assertEquals(39, screen.getCurrentStep());
    }

    /** Saves the push message and opens it (802) against a server, at the shipped address, answering a successful response. */
    private List<String> pushFor(NotificationModel saved, int step) throws Exception {
        try (JsonReplyServer server = new JsonReplyServer("{\"" + StringTable.get(3103) + "\":\"" + message(3, "Main", "id=1\nsuccess=1\n") + "\"}", 8765)) {
            account.setActive(true);
            BackupManager.getInstance().getState().getNotifications().setNotification(saved);
            NotificationManager2.setActive(true);
            // The task's progress shows as a dialog without an error id.
            screen.act(802, () -> screen.getCurrentStep() == step || screen.dialogs.stream().anyMatch(d -> d.getErrorId() != null));
            return server.paths;
        } finally {
            NotificationManager2.setActive(false);
        }
    }

    @After
    public void forgetTheData() throws Exception {
        ContextDataManager.initialize();
    }
}
