/*
 * Drives the FingerprintAuthenticator session under Robolectric. It covers the sensor checks, how
 * system authentication callbacks become AuthCallback events, and the FingerprintDialog a session
 * builds from a MessageProvider. Each session begins through start, which expects
 * startWithMessages to throw NullPointerException after the session and its dialog are set up. The
 * tests then call the onAuthentication* methods directly, as the system would. Each AuthCallback
 * event is logged as a string with its code, so order and codes can be compared as lists.
 */
package app.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyvevex.digipass.sdk.utils.biometricsensor.BiometricSensorSDKException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import strings.StringTable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FingerprintAuthenticatorTest {

    /**
     * JUnit makes a new test instance per test method, so each test starts with an empty log.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * onError logs only the code, while onTransientError also logs the message, so the expected
     * strings differ in shape.
     */
    private final AuthCallback callback = new AuthCallback() {
        @Override public void onSuccess() { events.add("success"); }
        @Override public void onCanceled() { events.add("canceled"); }
        @Override public void onFallback() { events.add("fallback"); }
        @Override public void onError(int code, String message) { events.add("error " + code); }
        @Override public void onTransientError(int code, String message) { events.add("transient " + code + " " + message); }
    };

    /**
     * Fixed texts the dialog test searches for; fallback and image are enabled so the dialog
     * offers the fallback button.
     */
    private static final class Messages implements MessageProvider {
        @Override public String getTitle() { return "Touch the sensor"; }
        @Override public String getCancelText() { return "Cancel"; }
        @Override public String getFailureMessage() { return "Not recognised"; }
        @Override public boolean isFallbackEnabled() { return true; }
        @Override public String getFallbackText() { return "Use PIN"; }
        @Override public boolean isImageEnabled() { return true; }
        @Override public String getImageName() { return "fingerprint"; }
        @Override public int getBackgroundColor() { return Color.WHITE; }
        @Override public int getTextColor() { return Color.BLACK; }
        @Override public int getMessageColor() { return Color.RED; }
    }

    @Test
    public void sensorChecks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // Without the permission the check throws code -5208 instead of returning false.
            FingerprintAuthenticator.isHardwareAvailable(app);
            fail();
        } catch (BiometricSensorSDKException e) {
            assertEquals(-5208, e.a());
        }
        // The permission's name is a hidden string (5445); granted under that name, the check goes
        // on to the fingerprint service, whose name is hidden too (5446), so no reader is found.
        shadowOf(app).grantPermissions(StringTable.get(5445));
        assertFalse(FingerprintAuthenticator.isHardwareAvailable(app));
        assertFalse(FingerprintAuthenticator.hasEnrolledFingerprints(app));
    }

    /** Starts a session; it stops at the fingerprint service's hidden name (5448). */
    private FingerprintAuthenticator start(Activity activity, MessageProvider messages) {
        FingerprintAuthenticator authenticator = FingerprintAuthenticator.getInstance();
        try {
            authenticator.startWithMessages(callback, activity, messages);
            // Reaching fail means startWithMessages returned without the expected
            // NullPointerException.
            fail();
        } catch (NullPointerException expected) {
        }
        return authenticator;
    }

    @Test
    public void systemCallbacksReachTheCaller() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FingerprintAuthenticator authenticator = start(activity, null);
        // The session counts as running even though start threw.
        assertTrue(authenticator.isAuthenticating());
        // A failed match reports transient -5214 with the failure text.
        authenticator.onAuthenticationFailed();
        // Help reports transient -5213 and passes the system's help text through unchanged.
        authenticator.onAuthenticationHelp(1, "Move finger");
        authenticator.onAuthenticationSucceeded(null);
        // Success ends the session.
        assertFalse(authenticator.isAuthenticating());
        // Only the first 16 characters, "transient -5214 " (10 + 5 + 1), are compared, because
        // with no MessageProvider the failure text is not fixed here.
        assertEquals("transient -5214 ", events.get(0).substring(0, 16));
        assertEquals(List.of("transient -5213 Move finger", "success"), events.subList(1, 3));

        events.clear();
        // Expected mapping: timeout -5215, lockout -5212, user cancel to canceled, an unrequested
        // cancel -5211, hardware unavailable -5211.
        int[] codes = { FingerprintManager.FINGERPRINT_ERROR_TIMEOUT, FingerprintManager.FINGERPRINT_ERROR_LOCKOUT,
                FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED, FingerprintManager.FINGERPRINT_ERROR_CANCELED,
                FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE };
        for (int code : codes) {
            // Each code gets its own session, because an error ends the session and later errors
            // are dropped.
            start(activity, null).onAuthenticationError(code, "e");
        }
        // A cancel that this side did not ask for is an error.
        assertEquals(List.of("error -5215", "error -5212", "canceled", "error -5211", "error -5211"), events);

        events.clear();
        authenticator = start(activity, null);
        // cancel marks the next CANCELED error as requested, so it is reported as canceled and not
        // as -5211.
        authenticator.cancel();
        authenticator.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "e");
        // Errors after the session ended are dropped.
        authenticator.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_TIMEOUT, "e");
        assertEquals(List.of("canceled"), events);
    }

    @Test
    public void dialogShowsTheMessagesAndButtons() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FingerprintAuthenticator authenticator = start(activity, new Messages());
        // Past the stop: the dialog the session made, shown as the session would show it.
        Field field = FingerprintAuthenticator.class.getDeclaredField("dialog");
        field.setAccessible(true);
        // The dialog is a private field of the authenticator, so it is read by reflection.
        FingerprintDialog dialog = (FingerprintDialog) field.get(authenticator);
        dialog.show(activity.getFragmentManager(), "fingerprint");
        // Runs the pending fragment transaction now, so the dialog is added and getView returns
        // its view tree.
        activity.getFragmentManager().executePendingTransactions();
        List<String> texts = new ArrayList<>();
        collect(dialog.getView(), texts);
        assertTrue(texts.containsAll(List.of("Touch the sensor", "Cancel", "Use PIN")));

        // The message shown must appear as visible text in the dialog.
        dialog.showMessage("Try again");
        texts.clear();
        collect(dialog.getView(), texts);
        assertTrue(texts.contains("Try again"));

        Button fallback = find(dialog.getView(), "Use PIN");
        // Clicking the fallback button reports fallback to the callback.
        fallback.performClick();
        assertEquals(List.of("fallback"), events);
        // Dismissing the dialog ends the session without reporting a cancel.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(authenticator.isAuthenticating());
        assertFalse(dialog.isAdded());
    }

    /** The dialog the session made, shown as the session would show it (past the stop). */
    private static FingerprintDialog show(FingerprintAuthenticator authenticator, Activity activity) throws Exception {
        Field field = FingerprintAuthenticator.class.getDeclaredField("dialog");
        field.setAccessible(true);
        FingerprintDialog dialog = (FingerprintDialog) field.get(authenticator);
        dialog.show(activity.getFragmentManager(), "fingerprint");
        activity.getFragmentManager().executePendingTransactions();
        return dialog;
    }

    @Test
    public void startingAgainDropsTheRunningSession() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first session's dialog is shown before a second start replaces that session.
        FingerprintDialog first = show(start(activity, new Messages()), activity);
        FingerprintAuthenticator authenticator = start(activity, null);
        // The first session's cancel arrives once the second has started.
        authenticator.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "e");
        assertTrue(authenticator.isAuthenticating());
        // Starting again removed the first session's dialog.
        assertFalse(first.isAdded());
        authenticator.onAuthenticationSucceeded(null);
        // Only the second session's success is logged; the first session produced neither canceled
        // nor error.
        assertEquals(List.of("success"), events);
    }

    /**
     * Depth-first walk that collects the text of every visible TextView, Buttons included since
     * Button extends TextView; views that are not VISIBLE are skipped, but their children are
     * still walked if they are groups.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Depth-first search returning the first Button whose text equals the given text exactly, or
     * null when none matches.
     */
    private static Button find(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
