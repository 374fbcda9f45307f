/*
 * Runs ErrorDialogFragment under Robolectric. The fragment wraps a dialog that is already built
 * and shows it through a fragment manager. It sends a cancel to the listener given to newInstance,
 * not to the dialog's own listener.
 */
package app.playservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorDialogFragmentTest {

    @Test
    public void showsTheWrappedDialogAndForwardsCancel() {
        // setup drives the activity through create, start and resume, so its fragment manager can
        // commit the show.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> events = new ArrayList<>();
        Dialog dialog = new AlertDialog.Builder(activity).setMessage("Update Play services").create();
        dialog.setOnCancelListener(d -> events.add("own listener"));
        ErrorDialogFragment fragment = ErrorDialogFragment.newInstance(dialog, d -> events.add("cancel"));
        fragment.show(activity.getSupportFragmentManager(), "error");
        // The fragment transaction and the dialog's show are posted to the main looper. The looper
        // must be idled before the dialog can be seen showing.
        shadowOf(Looper.getMainLooper()).idle();
        // getDialog returns the exact dialog passed in, not one the fragment built itself.
        assertSame(dialog, fragment.getDialog());
        assertTrue(dialog.isShowing());
        dialog.cancel();
        // Cancel callbacks also travel through the looper, so it is idled again before the events
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's own listener was cleared; the cancel reaches the fragment's listener only.
        assertEquals(List.of("cancel"), events);
    }

    @Test(expected = NullPointerException.class)
    public void aDialogIsRequired() {
        // A null dialog throws NullPointerException at creation, before any fragment manager is
        // involved.
        ErrorDialogFragment.newInstance(null, null);
    }
}
