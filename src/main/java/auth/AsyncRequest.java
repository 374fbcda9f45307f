/*
 * Shows a password dialog on the current screen and blocks the caller until the dialog closes. The
 * dialog is built on the main thread, a one-count latch released on dismissal wakes the caller,
 * and a one-element array carries the answer between the two threads.
 */
package auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import app.auth.PasswordPrompt;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;

import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

//****************************************************************************
// The fallback when the biometric prompt is locked: asks the user for the
// password in a dialog on the current screen and waits for the answer.
// Result codes as the biometric prompt's: 0 entered (the value is the
// password), 1 error (the value says why), 2 cancelled.
//****************************************************************************
public class AsyncRequest extends PasswordPrompt
{
@Override
public Map.Entry<Integer, String> askPassword(final String title, final String message, final String hint, String identifier)
{
    final Activity activity = DPMobileApplication.getCurrentActivity();
    if (activity == null)
    {
        // With no current screen no dialog can be shown, so the result is code 1, with the title
        // as its value.
        return new AbstractMap.SimpleEntry<Integer, String>(1, title);
    }
    final CountDownLatch answered = new CountDownLatch(1);
    // Starts as cancelled (code 2), so Cancel, Back or any dismissal without OK leaves it as it
    // is; OK replaces it with code 0 and the typed text.
    final Map.Entry<Integer, String>[] result = new Map.Entry[] { new AbstractMap.SimpleEntry<Integer, String>(2, null) };
    new Handler(Looper.getMainLooper()).post(new Runnable()
    {
        @Override
        public void run()
        {
            final EditText input = new EditText(activity);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            input.setHint(hint);
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setView(input)
                    .setPositiveButton(android.R.string.ok, (dialog, which) ->
                            result[0] = new AbstractMap.SimpleEntry<Integer, String>(0, input.getText().toString()))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setOnDismissListener(dialog -> answered.countDown())
                    .show();
        }
    });
    try
    {
        // Must not be called on the main thread: the dialog is posted there, so this wait would
        // block the very thread that has to show and dismiss it.
        answered.await();
    }
    catch (InterruptedException exception)
    {
        // On interruption the flag is restored and whatever result is held so far is returned.
        Thread.currentThread().interrupt();
    }
    return result[0];
}

public static void install()
{
    PasswordPrompt.instance = new AsyncRequest();
}
}
