/*
 * Drives PushRegistration's token request with a callback that records each failure's error code.
 * Checks that an intent without payload, or a null intent, is not taken as a push intent.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import com.cyvevex.digipass.sdk.utils.notification.client.exceptions.NotificationSDKClientException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushRegistrationTest {

    /**
     * The list is read right after requestToken returns, so the test relies on failures arriving
     * synchronously. A success would add 0 and show up as an extra entry.
     */
    private static List<Integer> request(Context context) {
        List<Integer> failures = new ArrayList<>();
        PushRegistration.requestToken(context, new PushRegistration.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                failures.add(0);
            }

            @Override
            public void onFailure(NotificationSDKClientException exception) {
                failures.add(exception.getErrorCode());
            }
        });
        return failures;
    }

    /** Each failed check answers the callback once with its own code, and no token is requested. */
    @Test
    public void tokenRequestReportsFailuresThroughTheCallback() {
        // A null context fails at the first check with -5457, and only once.
        List<Integer> noContext = request(null);
        assertEquals(1, noContext.size());
        assertEquals(-5457, (int) noContext.get(0));

        // The connectivity service is looked up by a string-table name, which this host doesn't serve: no network.
        List<Integer> noNetwork = request(RuntimeEnvironment.getApplication());
        assertEquals(1, noNetwork.size());
        // A real application context gets past the context check and stops at the network check
        // with -5456 instead.
        assertEquals(-5456, (int) noNetwork.get(0));
    }

    @Test
    public void intentWithoutPayloadIsNotAPushIntent() throws Exception {
        // An intent with no extras and a null intent both answer false rather than throwing.
        assertFalse(PushRegistration.isValidIntent(new android.content.Intent()));
        assertFalse(PushRegistration.isValidIntent(null));
    }
}
