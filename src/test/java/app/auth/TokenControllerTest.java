/*
 * Drives TokenController's static jobs against the shipped configuration and one account stored
 * before each test: PIN change and verification, signing, challenge responses, transaction
 * signing, opening channel messages and building channel requests. The jobs rewrite the account's
 * secondary key (counter and failures). To repeat a computation, the tests save that key, restore
 * it and compare the outputs. Refusals are read as ControllerException messages through the
 * refusal helpers.
 */
package app.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.accounts.Account;
import app.state.ShippedConfig;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppManager;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import channel.ChannelMessage;

import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import crypto.CryptoUtil;

import nodes.AccountNode;

import registry.ComponentRegistry;
import strings.StringTable;

/**
 * The token jobs as the app runs them: the installed channel, storage and configuration, and an
 * account whose keys the token library reads (one counter-based and one time-based token).
 */
@RunWith(RobolectricTestRunner.class)
public class TokenControllerTest {

    /**
     * The stored, current account; tests edit its keys in place to change what the jobs read.
     */
    private Account account;
    /**
     * The current configuration's registry, which the tests pass as the component argument of most
     * jobs.
     */
    private ComponentRegistry reg;

    @Before
    public void start() throws Exception {
        // Must come first: the end of this method reads SecureResourceManager.getCurrentConfig.
        ShippedConfig.install();
        DPMobileApplication.setCurrentActivity(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        account = new Account();
        account.setName("one");
        // Serial, secret and two token lines; token index 1 is the one the signing tests use.
        account.setPrimaryKey(("serial=SN00000001\nsecret=00112233445566778899AABBCCDDEEFF\n"
                + "token.1=ECD\ntoken.2=ETD\n").getBytes());
        // The counter and the failure count start at 0, and the jobs move them as they run.
        account.setSecondaryKey("counter=0\nfailures=0\n".getBytes());
        // The account is registered, then made current both in the stored state and in AppManager.
        BackupManager.getInstance().getState().addAccount(account);
        BackupManager.getInstance().getState().setCurrent(account);
        AppManager.getInstance().setCurrentAccount(account);
        reg = SecureResourceManager.getCurrentConfig().getRegistry();
    }

    /** The message a job is refused with, or null when it passes. */
    private static String refusal(ThrowingRunnable job) {
        try {
            job.run();
            return null;
        } catch (Throwable e) {
            // Every throwable is cast to ControllerException, so any other exception type fails
            // the test with a ClassCastException instead of returning a message.
            return ((ControllerException) e).getMessage();
        }
    }

    private String refusal(String pin) {
        return refusal(() -> TokenController.verifyActiveAccount(pin, reg));
    }

    @Test
    public void aPinChangeChangesWhatVerifies() throws Exception {
        // An empty current PIN is accepted while none is set, so this sets the first PIN.
        TokenController.changePin("", "1357", "1357");
        TokenController.verifyActiveAccount("1357", reg);
        assertEquals("The PIN is wrong.", refusal("2468"));

        // An empty new PIN is refused with its own message, even though the current PIN is right.
        assertEquals("Enter a new PIN.", refusal(() -> TokenController.changePin("1357", "", "")));
        assertEquals("The current PIN is wrong.", refusal(() -> TokenController.changePin("1350", "2468", "2468")));
        TokenController.changePin("1357", "2468", "2468");
        TokenController.verifyActiveAccount("2468", reg);
        // After the change the old PIN no longer verifies.
        assertEquals("The PIN is wrong.", refusal("1357"));
    }

    /**
     * A profile whose data asks for a PIN of 4 to 8 digits: a challenge's response, signing with
     * the shipped catalog entry and changing the PIN refuse a missing or short one with their
     * messages, and signing a wrong one. (Signing without a PIN falls back to the held secret,
     * which without one is a hidden text, SecretHolder.java:29, entry 4741.)
     */
    @Test
    public void aProfileThatRequiresAPinRefusesAMissingOrShortOne() throws Exception {
        TokenController.changePin("", "1357", "1357");
        // Appends a pin=4,8 line to the primary key, so the profile now asks for a PIN of 4 to 8
        // digits.
        account.setPrimaryKey((new String(account.getPrimaryKey()) + "pin=4,8\n").getBytes());
        // The first item of the configuration's envelope codec, used as the signing target.
        ComponentRegistry entry = (ComponentRegistry) SecureResourceManager.getCurrentConfig().getEnvelopeCodec().getItems().get(0);
        assertEquals("Enter your PIN.", refusal(() -> TokenController.generateResponse("", "1234", false)));
        assertEquals("The PIN must have at least 4 digits.", refusal(() -> TokenController.signData(entry, 1, "12", null, false)));
        assertEquals("Enter your current PIN.", refusal(() -> TokenController.changePin("", "2468", "2468")));
        assertEquals("The current PIN is too short.", refusal(() -> TokenController.changePin("12", "2468", "2468")));
        // A null refusal means the job ran without an exception.
        assertNull(refusal(() -> TokenController.signData(entry, 1, "1357", null, false)));
        assertEquals("The PIN is wrong.", refusal(() -> TokenController.signData(entry, 1, "2468", null, false)));
    }

    @Test
    public void wrongPinsCountDownThenLockTheToken() throws Exception {
        TokenController.changePin("", "1357", "1357");
        // One wrong PIN followed by the right one still verifies at the next line.
        assertEquals("The PIN is wrong.", refusal("0000"));
        TokenController.verifyActiveAccount("1357", reg);
        assertEquals("The PIN is wrong.", refusal("0000"));
        assertEquals("The PIN is wrong.", refusal("0001"));
        // After two more wrong PINs, the next attempt reports the lock, and from then on even the
        // right PIN is refused.
        assertEquals("The PIN is locked.", refusal("0002"));
        assertEquals("The PIN is locked.", refusal("1357"));
    }

    /** A wrong PIN's session data (its failure count) is stored, as a right one's is. */
    @Test
    public void aWrongPinsSessionDataIsStored() throws Exception {
        TokenController.changePin("", "1357", "1357");
        assertEquals("The PIN is wrong.", refusal("0000"));
        // loadRecords is private, so it is opened by reflection to read what BackupManager
        // actually stored.
        Method records = BackupManager.class.getDeclaredMethod("loadRecords");
        records.setAccessible(true);
        // The record key is entry 2660, then the account index 0, then entry 2664; its bytes must
        // equal the secondary key after the wrong PIN.
        Object stored = ((Hashtable<?, ?>) records.invoke(BackupManager.getInstance())).get(StringTable.get(2660) + 0 + StringTable.get(2664));
        assertArrayEquals(account.getSecondaryKey(), (byte[]) stored);
    }

    @Test
    public void aParamRequestIsBuiltWithoutAnActiveSession() throws Exception {
        // With no current account in the state, getActiveSession is null, which is the case this
        // test needs.
        BackupManager.getInstance().getState().setCurrent(null);
        assertNull(BackupManager.getActiveSession());
        AccountNode entry = (AccountNode) SecureResourceManager.getCurrentConfig().getEnvelopeCodec().getItems().get(0);
        // Sets the host that the request is built with.
        entry.getSettings().getDefaults().getOptions().setHost("http://127.0.0.1:8765/");
        assertNotNull(TokenController.buildParamRequest(entry, "12345678", null));
    }

    @Test
    public void aSignatureComesFromTheKeyAndTheCounter() throws Exception {
        byte[] before = account.getSecondaryKey();
        // Signs with token 1, no PIN, no extra data and not extended; the response is eight
        // digits.
        String first = TokenController.signData(reg, 1, null, null, false).getResponse();
        assertTrue(first.matches("\\d{8}"));
        // A second call differs because the first advanced the counter in the secondary key.
        assertNotEquals(first, TokenController.signData(reg, 1, null, null, false).getResponse());

        account.setSecondaryKey(before);
        // Restoring the saved secondary key replays the first signature, so the output depends
        // only on the keys and the counter.
        assertEquals(first, TokenController.signData(reg, 1, null, null, false).getResponse());

        account.setSecondaryKey(before);
        // Changing the first byte of the secret changes the signature at the same counter.
        account.setPrimaryKey(new String(account.getPrimaryKey()).replace("secret=00", "secret=01").getBytes());
        assertNotEquals(first, TokenController.signData(reg, 1, null, null, false).getResponse());
    }

    /**
     * An extended signature carries the client score the shipped weights give: three groups of
     * weight 1, two of them (PIN, environment) with their checks set, the platform group's unset.
     */
    @Test
    public void anExtendedSignatureCarriesTheClientScore() throws Exception {
        // Two of three equally weighted groups are set: 2/3 of 100 is 66.67, which gives 67.
        assertEquals(67, TokenController.computeClientScore(reg, 1));
        byte[] before = account.getSecondaryKey();
        String extended = TokenController.signData(reg, 1, null, null, true).getResponse();
        account.setSecondaryKey(before);
        // At the same counter, the extended signature differs from the plain one.
        assertNotEquals(extended, TokenController.signData(reg, 1, null, null, false).getResponse());
        account.setSecondaryKey(before);
        assertEquals(extended, TokenController.signData(reg, 1, null, null, true).getResponse());
    }

    /** A challenge's response comes from the challenge and the key of the section's token. */
    @Test
    public void aChallengesResponseComesFromTheChallenge() throws Exception {
        byte[] before = account.getSecondaryKey();
        // A challenge "1234" answered with no PIN; the response is eight digits.
        String response = TokenController.generateResponse(null, "1234", false);
        assertTrue(response, response.matches("\\d{8}"));
        account.setSecondaryKey(before);
        assertNotEquals(response, TokenController.generateResponse(null, "5678", false));
        account.setSecondaryKey(before);
        assertEquals(response, TokenController.generateResponse(null, "1234", false));

        TokenController.changePin("", "1357", "1357");
        // Once a PIN exists, a wrong one is refused with the current-PIN message.
        assertEquals("The current PIN is wrong.", refusal(() -> TokenController.generateResponse("0000", "1234", false)));
    }

    @Test
    public void tokenInfoAndTimeSync() throws Exception {
        // The serial from the primary key is reported under entry 4831, and entry 4833 is absent
        // for this account.
        assertEquals("SN00000001", TokenController.getCurrentInfo().get(StringTable.get(4831)));
        assertFalse(TokenController.getCurrentInfo().containsKey(StringTable.get(4833)));

        long now = System.currentTimeMillis();
        // Syncs to a time one hour ahead; the stored time in seconds minus now in seconds should
        // be 3600, with one second of slack either side for crossing a second boundary.
        TokenController.syncTime(now + 3_600_000L);
        long shift = BackupManager.getInstance().getState().getTime(true) - now / 1000;
        assertTrue(String.valueOf(shift), shift >= 3599 && shift <= 3601);
    }

    /**
     * A type 2 message with a raw payload, the form the transaction and OTP tests hand to
     * TokenController.
     */
    private static ChannelMessage transaction(String data) {
        ChannelMessage message = new ChannelMessage();
        message.type = 2;
        message.rawPayload = data;
        return message;
    }

    @Test
    public void aTransactionSignatureCoversTheMessage() throws Exception {
        byte[] before = account.getSecondaryKey();
        // Only the payload text differs between the calls below, so a different signature shows
        // that the message is covered.
        String pay = TokenController.signTransaction(null, transaction("pay 10 to A"), 1, reg, false).getResponse();
        account.setSecondaryKey(before);
        assertNotEquals(pay, TokenController.signTransaction(null, transaction("pay 90 to A"), 1, reg, false).getResponse());
        account.setSecondaryKey(before);
        assertEquals(pay, TokenController.signTransaction(null, transaction("pay 10 to A"), 1, reg, false).getResponse());
    }

    @Test
    public void aChannelMessageOpensWithTheAccountKeyOnly() throws Exception {
        // Builds the payload as calculateOtp opens it: an AES key equal to HMAC-SHA256 of
        // "channel" under the account secret (32 bytes, so AES-256), a zero 12-byte IV and a
        // 128-bit GCM tag.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(CryptoUtil.hexToBytes("00112233445566778899AABBCCDDEEFF"), "HmacSHA256"));
        byte[] iv = new byte[12];
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        gcm.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mac.doFinal("channel".getBytes()), "AES"), new GCMParameterSpec(128, iv));
        // The payload is the hex of the IV followed by the hex of the ciphertext with its tag
        // appended.
        ChannelMessage message = transaction(CryptoUtil.toHex(iv) + CryptoUtil.toHex(gcm.doFinal("login 42".getBytes())));
        message.encrypted = true;

        // The opened result comes back as the hex of the plaintext.
        assertEquals(CryptoUtil.toHex("login 42".getBytes()), TokenController.calculateOtp(message, reg));

        // With another secret the derived key differs, the GCM tag check fails and a
        // ControllerException is expected; here the registry is null.
        account.setPrimaryKey(new String(account.getPrimaryKey()).replace("secret=00", "secret=01").getBytes());
        try {
            TokenController.calculateOtp(message, null);
            throw new AssertionError("opened with another key");
        } catch (ControllerException expected) {
            // refused
        }
    }

    @Test
    public void aChannelRequestCarriesTheAccountSerial() throws Exception {
        ChannelMessage request = TokenController.fetchChallenge(account, "ref");
        // The first colon-separated field of channelData is hex, and the decoded body starts with
        // the serial and a colon.
        String body = new String(CryptoUtil.hexToBytes(request.channelData.split(":")[0]));
        assertTrue(body, body.startsWith("SN00000001:"));
        // Two requests with the same reference differ, so each carries a value that changes from
        // one request to the next.
        assertNotEquals(request.channelData, TokenController.fetchChallenge(account, "ref").channelData);
    }
}
