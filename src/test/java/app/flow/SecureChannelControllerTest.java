package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.auth.RequestDispatcher;
import app.auth.SecretHolder;
import app.auth.TokenController;

import app.accounts.Account;
import app.accounts.MainAccount;
import app.auth.SecureChannel;
import app.state.ShippedConfig;
import app.task.JsonReplyServer;

import channel.ChannelMessage;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.managers.AppManager;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.NotificationManager2;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;
import com.cyvevex.dp4mobile.common.models.NotificationModel;


import crypto.CryptoUtil;

import items.EditItem;
import items.TextItem;

import nativeapi.NativeCrypto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowFingerprintManager;

import server.AuthServer;

import strings.StringTable;

import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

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
        account = MainAccount.store();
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
        assertEquals("The message's details could not be read.", scan(message(3, "Main", "id=x\n")));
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
     * (802): it asks the server for the message (read under its field's hidden name, so a JSON
     * server answers under that token), which then runs as if scanned; a successful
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
        return pushFor(saved, step, message(3, "Main", "id=1\nsuccess=1\n"));
    }

    private List<String> pushFor(NotificationModel saved, int step, String answer) throws Exception {
        try (JsonReplyServer server = new JsonReplyServer("{\"" + StringTable.get(3103) + "\":\"" + answer + "\"}", 8765)) {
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

    /**
     * A channel-message push to the serial: its encrypted text names the action id and challenge
     * key after the separator's hidden text (NotificationManager2, entry 2729), the token here.
     */
    private static String channelPush(String serial, String actionId, String key) throws Exception {
        String separator = StringTable.get(2729);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(CryptoUtil.hexToBytes(MainAccount.SECRET), "HmacSHA256"));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        byte[] iv = new byte[12];
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mac.doFinal("channel".getBytes(StandardCharsets.UTF_8)), "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(("push" + separator + actionId + separator + key).getBytes(StandardCharsets.UTF_8));
        String fields = "type=3\nmode=0\nserial=" + serial + "\nencrypted=true\npayload=" + CryptoUtil.toHex(iv) + CryptoUtil.toHex(sealed) + "\n";
        return "CM1" + Base64.getUrlEncoder().encodeToString(fields.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A push for the stored, active account, parsed as DigipassActivity parses it, is saved with
     * its serial, the message of the method its id names and its ids: a plain one (PN, serial, two
     * characters, action id) under the SMS method's, a channel message under the web method's that
     * its decrypted text names. Opened with 802, each runs the flow, which fetches its message: the
     * plain one's fixed secure channel id (NotificationModel) is no action the flow knows; the
     * channel message's retry id opens the detail page (39). A push for another serial gives none.
     */
    @Test
    public void aPushForAStoredAccountIsSavedAndOpensTheFlow() throws Exception {
        account.setActive(true);
        String confirm = StringTable.get(1929);
        NotificationModel plain = NotificationManager2.parseNotification("PN0012345678AA" + confirm, null, true, true);
        assertTrue(plain.matches(BackupManager.getInstance().getState().getNotifications().getNotification()));
        assertEquals("0012345678 A request sent by SMS waits for your confirmation. " + confirm,
                plain.getSerial() + " " + plain.getName() + " " + plain.getTdsActionId());
        assertEquals("[/message]", pushFor(plain, 0).toString());
        assertEquals("This message's action is not known.", screen.dialogs.stream().filter(d -> d.getErrorId() != null).findFirst().get().getMessage());

        screen.dialogs.clear();
        NotificationModel channel = NotificationManager2.parseNotification(channelPush("0012345678", StringTable.get(1930), "key"), null, true, true);
        assertEquals("0012345678 A request waits for you to try again. key " + StringTable.get(1930),
                channel.getSerial() + " " + channel.getName() + " " + channel.getChallengeKey() + " " + channel.getSecureChannelActionId());
        pushFor(channel, 39);
        assertEquals(39, screen.getCurrentStep());

        assertNull(NotificationManager2.parseNotification(channelPush("9999999999", confirm, "key"), null, true, true));
        assertNull(NotificationManager2.parseNotification("PN9999999999AA" + confirm, null, true, true));
    }

    /**
     * The stand-in server answers a message request with a channel message to the account it
     * names, carrying the device's pending transaction; handed on as the task hands its reply
     * field on (past its hidden name, entry 3103), it opens the details page (46). A request naming
     * no account is refused.
     */
    @Test
    public void theStandInServersMessageOpensTheDetailsPage() throws Exception {
        AuthServer server = AuthServer.start(0);
        try {
            String address = "http://127.0.0.1:" + server.getPort();
            String pending = new String(new URL(address + "/transactions?device=phone").openStream().readAllBytes(), StandardCharsets.UTF_8);
            String reply = new String(new URL(address + "/message?device=phone&account=Main").openStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(reply.startsWith("code=0&message=CM1"));
            assertTrue(new String(new URL(address + "/message?device=phone").openStream().readAllBytes(), StandardCharsets.UTF_8).startsWith("code=1&message=No+account"));

            ContextDataManager.save(URLDecoder.decode(reply.split("&")[1].substring(8), StandardCharsets.UTF_8), ContextDataManager.Type.SECURE_CHANNEL_MESSAGE, ContextDataManager.Origin.SERVER);
            SecureChannelController controller = new SecureChannelController(screen, (nodes.Account) SecureResourceManager.getCurrentConfig().getEnvelopeCodec().getItems().get(2));
            controller.markNotification();
            manager.setCurrentFlow(controller);
            controller.handleMessage(17);
            assertEquals(46, screen.getCurrentStep());
            ChannelMessage shown = (ChannelMessage) ContextDataManager.load(ContextDataManager.Type.SECURE_CHANNEL_MESSAGE);
            assertTrue(pending.contains("&id0=" + new String(CryptoUtil.hexToBytes(shown.rawPayload), StandardCharsets.UTF_8).split("\n")[1].substring(12) + "&"));
        } finally {
            server.stop();
        }
    }

    /**
     * A confirmation push (its key sends the message to parseConfirmation) whose message does not
     * split into six parts at the hidden separator (entry 1926, the token here) is refused with the
     * account's text, and the flow takes the next one, which opens the details page (46). There
     * Code (31) stops at the charset's hidden name (entry 1938) with the account's text; with
     * fingerprints enrolled, Sign (30, then 17 on page 47) asks the sensor first and sends the
     * signed response only once the sensor reports a match; the server's answer (its title, under
     * its hidden name, entry 3127, the token here) shows.
     */
    @Test
    public void aConfirmationIsSplitAndSignedWithTheFingerprintPrompt() throws Exception {
        account.setActive(true);
        String confirm = StringTable.get(1929);
        String separator = StringTable.get(1926);
        pushFor(NotificationManager2.parseNotification(channelPush("0012345678", confirm, "k-42"), null, true, true), 0);
        assertEquals("This confirmation could not be read.", screen.dialogs.stream().filter(d -> d.getErrorId() != null).findFirst().get().getMessage());
        screen.dialogs.clear();
        pushFor(NotificationManager2.parseNotification(channelPush("0012345678", confirm, "k-42"), null, true, true), 46,
                message(3, "Main", String.join(separator, "push", "0", "Main", "1", "0", "Messages")));
        assertEquals(46, screen.getCurrentStep());
        screen.dialogs.clear();
        screen.act(31, () -> !screen.dialogs.isEmpty());
        assertEquals("The code could not be made.", screen.dialogs.get(0).getMessage());

        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        screen.act(30, 47);
        try (JsonReplyServer server = new JsonReplyServer("{\"" + StringTable.get(3127) + "\":\"Signed\"}", 8765)) {
            AtomicBoolean askedBeforeSending = new AtomicBoolean();
            screen.act(17, () -> {
                try {
                    boolean nothingSent = server.paths.isEmpty();
                    sensor.authenticationSucceeds();
                    askedBeforeSending.set(nothingSent);
                    return true;
                } catch (IllegalStateException notAskedYet) {
                    return false;
                }
            });
            assertTrue(askedBeforeSending.get());
            screen.await(() -> screen.dialogs.size() > 2);
            assertEquals("[/message]", server.paths.toString());
            assertEquals("Signed", screen.dialogs.get(2).getMessage());
        }
    }

    /**
     * For an account whose profile asks for a PIN, the retried message's detail page (39) and the
     * form page (47) of a confirmation ask for it: a wrong one is refused with the account's text
     * and keeps the page; the right one signs, to the code (page 40) or to the server, whose answer
     * shows its title and its message (under their hidden names, entries 3127 and 3128, the tokens
     * here) with the account's label between.
     */
    @Test
    public void aPinAccountSignsWithItsPinAndTheAnswersMessageShows() throws Exception {
        account.setActive(true);
        TokenController.changePin("", "1357", "1357");
        account.setPrimaryKey((new String(account.getPrimaryKey()) + "pin=4,8\n").getBytes(StandardCharsets.UTF_8));
        ContextDataManager.save("key", ContextDataManager.Type.CHALLENGE_KEY, ContextDataManager.Origin.SERVER);
        ContextDataManager.save(StringTable.get(1930), ContextDataManager.Type.SECURE_CHANNEL_ACTION_ID, ContextDataManager.Origin.NOTIFICATION);
        assertNull(scan(message(3, "Main", "id=1\n")));
        assertEquals("The PIN is wrong.", submitPin("2468"));
        assertEquals(39, screen.getCurrentStep());
        assertNull(submitPin("1357"));
        assertEquals(40, screen.getCurrentStep());
        assertTrue(screen.last().getItems().stream().anyMatch(item -> item instanceof TextItem));
        screen.act(0, 1);
        pushFor(NotificationManager2.parseNotification(channelPush("0012345678", StringTable.get(1929), "k-42"), null, true, true), 46,
                message(3, "Main", String.join(StringTable.get(1926), "push", "0", "Main", "1", "0", "Messages")));
        screen.act(30, 47);
        assertEquals("The PIN is wrong.", submitPin("2468"));
        assertEquals(47, screen.getCurrentStep());
        try (JsonReplyServer server = new JsonReplyServer("{\"" + StringTable.get(3127) + "\":\"Signed\",\""
                + StringTable.get(3128) + "\":\"Paid 12.50\"}", 8765)) {
            screen.inputs.put(2, "1357");
            screen.act(17, () -> screen.dialogs.stream().anyMatch(d -> "Signed\nDetails:Paid 12.50".equals(d.getMessage())));
            assertEquals("[/message]", server.paths.toString());
            assertTrue(screen.dialogs.stream().anyMatch(d -> "Signed\nDetails:Paid 12.50".equals(d.getMessage())));
        }
    }

    /**
     * The end of the result page's countdown (29) opens PIN entry (44), where a wrong PIN is
     * refused with its message and keeps the page, and the right one shows the main screen.
     */
    @Test
    public void theResultPagesCountdownOpensPinEntry() throws Exception {
        TokenController.changePin("", "1357", "1357");
        assertNull(scan(message(3, "Main", "id=1\n")));
        screen.act(29, 44);
        assertEquals("The PIN is wrong.", submitPin("2468"));
        assertEquals(44, screen.getCurrentStep());
        assertNull(submitPin("1357"));
        assertEquals(1, screen.getCurrentStep());
    }

    /** Types the PIN into the page's PIN field (2) and presses OK (17): the error shown, or null when a page opens. */
    private String submitPin(String pin) throws Exception {
        assertTrue(screen.last().getItems().stream().anyMatch(item -> item instanceof EditItem && ((EditItem) item).getFieldId() == 2));
        screen.dialogs.clear();
        screen.inputs.put(2, pin);
        int shown = screen.pages.size();
        screen.act(17, () -> screen.pages.size() > shown || screen.dialogs.stream().anyMatch(d -> d.getErrorId() != null));
        return screen.dialogs.stream().filter(d -> d.getErrorId() != null).map(d -> d.getMessage()).findFirst().orElse(null);
    }

    @After
    public void forgetTheData() throws Exception {
        ContextDataManager.initialize();
        SecretHolder.clearSecret();
    }
}
