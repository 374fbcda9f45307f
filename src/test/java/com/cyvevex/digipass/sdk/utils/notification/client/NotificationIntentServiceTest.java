/*
 * Drives NotificationIntentService with push delivery intents and inspects the activity intent it
 * starts, or checks that none is started. delivery builds a message with table-keyed extras plus
 * two plain extras. deliver runs the service for one intent and returns the application's next
 * started activity. The icon test sets a private field on the notification config singleton by
 * reflection, then restores it.
 */
package com.cyvevex.digipass.sdk.utils.notification.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.truist.authenticator.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import notify.NotificationConfig;

import strings.StringTable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationIntentServiceTest {

    /**
     * Every extra is a string, so the service receives the same types a real delivery of this
     * action would carry.
     */
    private static Intent delivery(String title) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra(StringTable.get(241), "7");
        // A null title leaves the extra out entirely; the last test relies on this to show that
        // such a message starts nothing.
        if (title != null) {
            intent.putExtra(StringTable.get(242), title);
        }
        intent.putExtra(StringTable.get(243), "0112345678900042");
        intent.putExtra(StringTable.get(244), "requests");
        // "amount" is not a table key, and the first test expects it to be the only entry in the
        // extras map passed to the started activity.
        intent.putExtra("amount", "12.50");
        intent.putExtra("google.message_id", "m-1");
        return intent;
    }

    private static Intent deliver(Intent message) {
        Robolectric.buildService(NotificationIntentService.class, message).create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        // Returns null when the service started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    /** In the foreground, a delivered message becomes the activity intent typed with the configured key. */
    @Test
    public void deliveredMessageStartsTheAppWithItsPayloadAndExtras() {
        Intent started = deliver(delivery("Sign-in request"));

        // The started intent is typed with the configured MIME type rather than given an explicit
        // component.
        assertEquals("application/vnd.truist.authenticator.push", started.getType());
        assertEquals("0112345678900042", started.getStringExtra(StringTable.get(235)));
        // The map holds only "amount", so neither the table-keyed fields nor the message id are
        // carried into it.
        assertEquals(Collections.singletonMap("amount", "12.50"), started.getSerializableExtra(StringTable.get(236)));
        assertTrue(started.getBooleanExtra(StringTable.get(238), false));
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a service context
        // rather than from an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Resolving the intent through the package manager confirms that its type routes to
        // DigipassActivity.
        assertEquals("com.cyvevex.digipass.mobile.android.views.activities.DigipassActivity",
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }

    /**
     * A notification's small icon is the configured icon, also where a layout is configured. The
     * notification itself stops at its channel's hidden service name, so the icon is read directly.
     */
    @Test
    public void smallIconIsTheIconEvenWithALayout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationConfig config = NotificationConfig.getInstance(app);
        // Setting a layout proves the icon does not depend on it, and the finally block resets the
        // singleton's field to 0 so later tests see no layout.
        ReflectionHelpers.setField(config, "layoutResId", R.layout.header);
        try {
            // getIconResId is reached by reflection with a Context parameter, on a service
            // instance that has never been started.
            int icon = ReflectionHelpers.callInstanceMethod(new NotificationIntentService(), "getIconResId",
                    ClassParameter.from(Context.class, app));
            assertEquals(R.drawable.ic_push, icon);
        } finally {
            ReflectionHelpers.setField(config, "layoutResId", 0);
        }
    }

    @Test
    public void messageWithoutTitleIsDropped() {
        // Without a title, no activity is started.
        assertNull(deliver(delivery(null)));
    }
}
