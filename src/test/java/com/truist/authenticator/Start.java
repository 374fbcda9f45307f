/*
 * Drives the launcher activity through scripted steps under Robolectric and records each screen.
 * start() resolves the launch intent through the package manager, builds the activity with an
 * ActivityController, and calls show() once after setup and once after each non-empty step.
 * perform() carries out one step and then drains the main looper. The fields activity and
 * controller are set in start() and read by every later step, while shot numbers the pictures.
 * root() chooses between a showing dialog and the activity's window, and find() and describe()
 * walk the visible views from there.
 */
package com.truist.authenticator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.cyvevex.digipass.mobile.android.views.activities.KillableQRCodeScannerSDKActivity;
import com.cyvevex.digipass.sdk.utils.notification.client.NotificationIntentService;

import strings.StringTable;

import widgets.CommandButton;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the device would: the launcher activity from the manifest (with the application
 * the manifest names), optionally with a data URI (-Duri=...), then performs the steps given in
 * -Dsteps, separated by ';':
 * <pre>
 *   tap:N | tap:Label   tap the button whose action id (or view id) is N, or whose text is Label
 *   type:N=text         type text into the field whose id is N
 *   push:TITLE:BODY     deliver a push message (body = its payload) on channel "requests" to the app's
 *                       messaging service, as the push host does; an intent the service starts is handed
 *                       to the running activity when the package manager resolves it to that activity
 *   back                press back
 *   scan:TEXT[:TYPE]    hand back a scan result, as the scanner activity returns it (type 1 QR, 2 colour
 *                       code), if the app opened the scanner; else it says the app opened none
 *   wait:MS             let MS milliseconds of the app's time pass
 * </pre>
 * After the start and after each step it prints what the screen shows and writes a PNG of it under
 * target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** The channel that the push step's messages name, as a sender's message does. */
    private static final String PUSH_CHANNEL = "requests";

    /**
     * Set in start() before any step runs; perform(), root() and show() all read it.
     */
    private Activity activity;
    /**
     * Kept so that a push step can hand a new intent to the running activity through newIntent.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * Number of the next picture; each show() uses it and then increments it, giving 00.png,
     * 01.png and so on.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        // The host's part: the stand-in authentication server the config's addresses point at.
        System.out.println("authentication server (stand-in): 127.0.0.1:" + server.AuthServer.start().getPort());
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // which the check below handles.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        if (launch == null || launch.getComponent() == null) {
            System.out.println("no launcher activity in the manifest");
            return;
        }
        String uri = System.getProperty("uri", "");
        // An empty -Duri leaves the launch intent as the package manager gave it; otherwise it
        // becomes a VIEW intent carrying the parsed URI.
        if (!uri.isEmpty()) {
            launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
        }
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("starting: " + launcher.getName() + (uri.isEmpty() ? "" : " with " + uri));
        // setup() runs create, start, postCreate, resume and visible, so the first show() sees a
        // laid-out screen.
        controller = Robolectric.buildActivity(launcher, launch).setup();
        activity = controller.get();
        show("start");
        // With no -Dsteps the split yields one empty string, which the isEmpty check skips; blanks
        // are trimmed, so "tap:1; back" works.
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (!step.isEmpty()) {
                perform(step);
                show(step);
            }
        }
    }

    private void perform(String step) {
        // Only the first colon separates verb from argument, so "type:3=a:b" has the argument
        // "3=a:b"; a step without a colon is its own verb with an empty argument.
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        switch (verb) {
            case "tap":
                View button = find(root(), arg, true);
                if (button == null) {
                    throw new IllegalArgumentException("no button " + arg);
                }
                button.performClick();
                break;
            case "type":
                // The id is the text before the first '='; with no '=', indexOf gives -1 and
                // substring throws StringIndexOutOfBoundsException.
                String id = arg.substring(0, arg.indexOf('='));
                View field = find(root(), id, false);
                if (!(field instanceof EditText)) {
                    throw new IllegalArgumentException("no field " + id);
                }
                ((EditText) field).setText(arg.substring(arg.indexOf('=') + 1));
                break;
            case "scan":
                // The split is on every colon, so "scan:ABC:2" yields text ABC and type 2, and
                // with no type part the extra is 1.
                String[] scan = arg.split(":");
                Intent result = new Intent()
                        .putExtra(StringTable.get(10), scan[0])
                        .putExtra(StringTable.get(11), scan.length > 1 ? Integer.parseInt(scan[1]) : 1);
                Intent scanner = new Intent(activity, KillableQRCodeScannerSDKActivity.class);
                boolean opened = false;
                // Drains every activity started for a result since the last check and notes
                // whether any targets the scanner class; filterEquals compares action, data, type,
                // class, package and categories, not extras.
                for (ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
                        started != null; started = Shadows.shadowOf(activity).getNextStartedActivityForResult()) {
                    opened |= started.intent.filterEquals(scanner);
                }
                if (!opened) {
                    System.out.println("  the app opened no scanner");
                    break;
                }
                // Delivers RESULT_OK and the result extras to the activity as the answer to its
                // scanner request.
                Shadows.shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, result);
                break;
            case "push":
                // A limit of 2 keeps later colons in the body, so "push:Hi:a:b" has the title Hi
                // and the body "a:b".
                String[] push = arg.split(":", 2);
                Intent delivery = new Intent("com.google.android.c2dm.intent.RECEIVE")
                        .putExtra(StringTable.get(241), String.valueOf(System.currentTimeMillis() % 100000))
                        .putExtra(StringTable.get(242), push[0])
                        .putExtra(StringTable.get(243), push.length > 1 ? push[1] : "")
                        .putExtra(StringTable.get(244), PUSH_CHANNEL);
                // The head of the application's started-activity queue before delivery; if peeking
                // afterwards returns the same intent, the service is taken to have started none.
                Intent before = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                // Creates the service with the delivery intent and calls onStartCommand with flags
                // 0 and start id 1.
                Robolectric.buildService(NotificationIntentService.class, delivery).create().startCommand(0, 1);
                Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == before ? null
                        : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // Only an intent that resolves to the running activity's own class is handed on
                // through newIntent; any other target is only reported.
                ResolveInfo target = next == null ? null : activity.getPackageManager().resolveActivity(next, 0);
                if (target != null && target.activityInfo.name.equals(activity.getClass().getName())) {
                    controller.newIntent(next);
                }
                System.out.println("  push delivered on channel " + PUSH_CHANNEL + (next == null ? "; the service started no activity"
                        : ": " + next + " to " + (target == null ? "no activity" : target.activityInfo.name)));
                break;
            case "back":
                activity.onBackPressed();
                break;
            case "wait":
                // Advances the main looper's clock by MS milliseconds and runs whatever falls due,
                // so tasks delayed within that span fire.
                ShadowLooper.idleMainLooper(Long.parseLong(arg), java.util.concurrent.TimeUnit.MILLISECONDS);
                break;
            default:
                // Any other verb stops the run with an exception that includes the whole step.
                throw new IllegalArgumentException("unknown step " + step);
        }
        // Runs the work the step posted to the main thread before show() reads the screen.
        ShadowLooper.idleMainLooper();
    }

    private View root() {
        // A dialog that is showing takes precedence, so taps, typing and the picture all target
        // it; otherwise the activity's window is used.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    private static View find(View view, String key, boolean button) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() == View.VISIBLE) {
            boolean wanted = button ? view instanceof Button : view instanceof EditText;
            // A view matches on its id as decimal text, on a CommandButton's command id, or, for
            // buttons only, on its exact label; the first match in depth-first order wins.
            if (wanted && (String.valueOf(view.getId()).equals(key)
                    || (view instanceof CommandButton && String.valueOf(((CommandButton) view).getCommandId()).equals(key))
                    || (button && ((TextView) view).getText().toString().equals(key)))) {
                return view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View found = find(group.getChildAt(i), key, button);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    private void show(String step) throws Exception {
        // Runs posted work first so that the printout and picture show the updated screen.
        ShadowLooper.idleMainLooper();
        System.out.println("== after " + step + ": " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : "") + ", title \"" + activity.getTitle() + "\"");
        // The activity's views are printed even when a dialog covers them; the dialog's views
        // follow, indented further.
        describe(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            describe(dialog.getWindow().getDecorView(), "    ");
        }
        File dir = new File("target/start");
        dir.mkdirs();
        View decor = root();
        // Sizes are at least 1 because createBitmap rejects a zero width or height, which a view
        // not yet laid out reports.
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill keeps uncovered areas from saving as transparent pixels.
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        // Files are named from 00 in the order shown; a file left from an earlier run with the
        // same name is overwritten.
        File png = new File(dir, String.format("%02d.png", shot++));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png.getPath());
    }

    private static void describe(View view, String indent) {
        // Returning here also leaves out every child of a view that is not visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println(indent + "field " + view.getId() + ": \"" + ((EditText) view).getText() + "\""
                    + (((EditText) view).getHint() != null ? " (" + ((EditText) view).getHint() + ")" : ""));
        } else if (view instanceof CommandButton) {
            System.out.println(indent + "button " + ((CommandButton) view).getCommandId() + ": " + ((Button) view).getText());
        } else if (view instanceof Button) {
            System.out.println(indent + "button " + view.getId() + ": " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent);
            }
        }
    }
}
