/*
 * Tests GeolocationFinder's box check and the error codes its input checks raise. The box check
 * widens a position by its accuracy before testing it against the boxes. Each error code is read
 * from the end of the exception's message.
 */
package com.cyvevex.digipass.sdk.utils.geolocation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import geo.GeoBox;
import geo.GeoPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeolocationFinderTest {

    /**
     * The call must throw GeolocationSDKException; returning normally fails the test with the
     * expected code in the message.
     */
    private static void assertCode(int code, ThrowingCall call) {
        try {
            call.run();
            fail("expected " + code);
        } catch (GeolocationSDKException e) {
            // endsWith lets the message carry any text before the code, so "-4705" matches only a
            // message that ends in that number.
            assertTrue(e.getMessage(), e.getMessage().endsWith(String.valueOf(code)));
        }
    }

    private interface ThrowingCall {
        void run() throws GeolocationSDKException;
    }

    @Test
    public void positionWidenedByItsAccuracyMustLieInABox() throws Exception {
        // The narrow box reaches 0.005 degrees from the origin on each side, and the wide box
        // reaches 0.01.
        GeoBox narrow = new GeoBox(-0.005, -0.005, 0.005, 0.005);
        GeoBox wide = new GeoBox(-0.01, -0.01, 0.01, 0.01);
        // 1000 m is about 0.009 degrees of latitude at the equator.
        GeoPosition fix = new GeoPosition(0, 0, 1000, 0);
        // Widened by about 0.009 degrees, the fix spills past the narrow box but fits the wide
        // one, and one containing box is enough.
        assertFalse(GeolocationFinder.isInAnyBox(fix, Collections.singletonList(narrow)));
        assertTrue(GeolocationFinder.isInAnyBox(fix, Arrays.asList(narrow, wide)));
        // An accuracy of 0 means no widening, so latitude 0.004 lies inside the 0.005 bound.
        assertTrue(GeolocationFinder.isInAnyBox(new GeoPosition(0.004, 0, 0, 0), Collections.singletonList(narrow)));
        // Near 39 degrees a degree of latitude is still about 111 km.
        GeoPosition north = new GeoPosition(39, 0, 1000, 0);
        // At 39 degrees the same 1000 m, about 0.009 degrees, still exceeds the box's 0.005
        // half-height, so the check fails.
        assertFalse(GeolocationFinder.isInAnyBox(north, Collections.singletonList(new GeoBox(38.995, -0.1, 39.005, 0.1))));
    }

    @Test
    public void invalidInputsGiveTheirCodes() {
        GeoBox box = new GeoBox(0, 0, 1, 1);
        // A null position gives -4705, latitude 91 gives -4706, an empty box list gives -4709, and
        // a box whose first and third values are equal gives -4713.
        assertCode(-4705, () -> GeolocationFinder.isInAnyBox(null, Collections.singletonList(box)));
        assertCode(-4706, () -> GeolocationFinder.isInAnyBox(new GeoPosition(91, 0, 0, 0), Collections.singletonList(box)));
        assertCode(-4709, () -> GeolocationFinder.isInAnyBox(new GeoPosition(0, 0, 0, 0), Collections.emptyList()));
        assertCode(-4713, () -> GeolocationFinder.isInAnyBox(new GeoPosition(0, 0, 0, 0),
                Collections.singletonList(new GeoBox(1, 0, 1, 1))));
        // For fetchLocation, a first argument of 0 gives -4701, a null context gives -4718, and a
        // negative last argument gives -4702.
        assertCode(-4701, () -> GeolocationFinder.fetchLocation(0, RuntimeEnvironment.getApplication(), 10));
        assertCode(-4718, () -> GeolocationFinder.fetchLocation(5, null, 10));
        assertCode(-4702, () -> GeolocationFinder.fetchLocation(5, RuntimeEnvironment.getApplication(), -1));
    }
}
