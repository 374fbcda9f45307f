/*
 * Checks that NotificationConfig, obtained for the Robolectric application, reports the expected
 * push key, icon, layout id, colour, title, channel text and enabled flag.
 */
package notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import com.truist.authenticator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Robolectric starts a plain Application here instead of the one the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationConfigTest {

    @Test
    public void settingsAreReadFromThePropertiesAsset() throws Exception {
        NotificationConfig config = NotificationConfig.getInstance(RuntimeEnvironment.getApplication());

        assertEquals("application/vnd.truist.authenticator.push", config.getKey());
        assertEquals(R.drawable.ic_push, config.getIconResId());
        assertEquals(0, config.getLayoutResId());
        // The colour is compared as the packed int that Color.parseColor gives for the hex string.
        assertEquals(Color.parseColor("#00447C"), config.getColor());
        assertEquals("Authenticator", config.getTitle());
        assertEquals("Requests that wait for your approval", config.getChannel());
        assertTrue(config.isEnabled());
    }
}
