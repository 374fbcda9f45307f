package auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.state.ConfigParser;
import app.state.ShippedConfig;

import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.GeolocationTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * The location tracker the app installs: a request runs off the main thread and records that it
 * was made. The fix itself stops at the hidden location permission names (GeolocationFinder,
 * entries 5862 and 5863), which the platform doesn't grant, so the request ends as failed.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationContextModuleTest {

    @Test
    public void aRequestEndsAndIsRecorded() throws Exception {
        ShippedConfig.makeCurrent(ConfigParser.parse(new ByteArrayInputStream((
                "parameters.geolocationSettings.enabled = true\n"
                + "parameters.geolocationSettings.expirationDelay = 5\n").getBytes(StandardCharsets.UTF_8))));
        GeolocationTracker tracker = GeolocationTracker.getInstance();
        tracker.requestLocation();
        for (int i = 0; i < 100 && ContextDataManager.load(ContextDataManager.Type.GEOLOCATION_STATUS_ACQUIRED) == null; i++) {
            Thread.sleep(20);
        }
        assertEquals(Boolean.TRUE, ContextDataManager.load(ContextDataManager.Type.GEOLOCATION_STATUS_ACQUIRED));
        assertEquals(1, tracker.getStatus());
        assertFalse(tracker.getResult());
    }
}
