/*
 * Exercises SecureChannel's device identifiers and SessionManager's settings store and fingerprint
 * prompt, after the shipped configuration is installed and an activity is made current.
 * fetchResult blocks until its prompt ends, so the unlock helper runs it on a second thread while
 * the test thread drives Robolectric's fingerprint shadow. The prompt returns a pair whose key the
 * tests expect to be 0 on success and 1 otherwise.
 */
package app.auth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.fingerprint.FingerprintManager;

import app.accounts.Account;
import app.auth.SecureChannel;
import app.auth.SessionManager;
import app.state.ShippedConfig;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * The device identity (DeviceIdentity) and the biometric-guarded store (BiometricAuthenticator)
 * as the app installs them.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdentityTest {

    @Before
    public void start() throws Exception {
        ShippedConfig.install();
        DPMobileApplication.setCurrentActivity(Robolectric.buildActivity(android.app.Activity.class).setup().get());
    }

    @Test
    public void deviceIdentifiersAreStableAndSaltedPerUse() throws Exception {
        SecureChannel channel = SecureChannel.getInstance();
        // Type 5 gives 64 uppercase hex characters (32 bytes), and the same value on a repeat
        // call.
        String storage = channel.getIdentifierByType(5);
        assertTrue(storage.matches("[0-9A-F]{64}"));
        assertEquals(storage, channel.getIdentifierByType(5));

        Account bound = new Account();
        // For an account of level 5, the identifier is stable but differs from the raw type 5 one.
        bound.setLevel(5);
        String code = channel.getIdentifierFor(bound);
        assertEquals(code, channel.getIdentifierFor(bound));
        assertNotEquals(storage, code);
    }

    @Test
    public void settingsAreKeptInTheGuardedStore() {
        SessionManager store = SessionManager.getInstance();
        store.putSetting("user", "secret-1");
        assertEquals("secret-1", store.getSetting("user"));
        // A key that was never stored reads back as null.
        assertNull(store.getSetting("other"));
    }

    /**
     * Returns fetchResult's pair, or null if the prompt thread has not finished within 5 seconds;
     * a null then fails the caller's getKey with a NullPointerException.
     */
    private static Map.Entry<Integer, String> unlock(Runnable sensor) throws Exception {
        AtomicReference<Map.Entry<Integer, String>> result = new AtomicReference<>();
        Thread prompt = new Thread(() -> result.set(SessionManager.getInstance().fetchResult("label", 0, "context", "title", "unlock", false)));
        prompt.start();
        // The sensor answers once the prompt is listening to it.
        for (int i = 0; i < 250; i++) {
            try {
                sensor.run();
                break;
            } catch (RuntimeException notListening) {
                Thread.sleep(20);
            }
        }
        prompt.join(5000);
        return result.get();
    }

    @Test
    public void theSensorUnlocksOnlyWhenFingerprintsAreEnrolled() throws Exception {
        SessionManager sessions = SessionManager.getInstance();
        assertFalse(sessions.isActivated());
        // With no enrolled fingerprints, the prompt returns key 1 at once on the calling thread,
        // so no helper thread is needed.
        assertEquals(Integer.valueOf(1), sessions.fetchResult("label", 0, "context", "title", "unlock", false).getKey());

        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        // Detected hardware plus one enrolled fingerprint is what makes isActivated true.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        assertTrue(sessions.isActivated());
        assertEquals(Integer.valueOf(0), unlock(sensor::authenticationSucceeds).getKey());
    }

    /** A sensor that can't start (no screen in front) ends the prompt with the default result. */
    @Test
    public void aPromptWhoseSensorCannotStartEnds() throws Exception {
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        // With no current activity the sensor cannot start; the empty runnable succeeds on its
        // first try, and the prompt ends with key 1.
        DPMobileApplication.setCurrentActivity(null);
        assertEquals(Integer.valueOf(1), unlock(() -> { }).getKey());
    }
}
