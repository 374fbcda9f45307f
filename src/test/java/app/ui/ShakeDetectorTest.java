/*
 * Feeds synthetic accelerometer events to ShakeDetector and counts listener calls in the shakes
 * field. The helper spaces events 110 ms apart in real time, while the last test sends them back
 * to back to show that closely spaced events are dropped.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShakeDetectorTest {

    private int shakes;

    /**
     * Resets the count and builds a new detector on each call, and x is the only nonzero axis. The
     * tests therefore take minutes of wall time only in proportion to the event count, roughly
     * 0.55 s for five events.
     */
    private int feed(float x, int events) throws InterruptedException {
        shakes = 0;
        ShakeDetector detector = new ShakeDetector(RuntimeEnvironment.getApplication(), () -> shakes++);
        for (int i = 0; i < events; i++) {
            SensorEvent event = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, 0, 0 }).build();
            detector.onSensorChanged(event);
            // The real sleep keeps events farther apart than the detector's minimum interval; the
            // third test shows that events without it count for nothing.
            Thread.sleep(110);
        }
        return shakes;
    }

    @Test
    public void strongMotionCallsTheListener() throws Exception {
        // Five strong events in a row produce exactly one listener call, not five.
        assertEquals(1, feed(40f, 5));
    }

    @Test
    public void motionBelowTheThresholdDoesNot() throws Exception {
        // At x = 5, eight spaced events never reach the threshold.
        assertEquals(0, feed(5f, 8));
    }

    @Test
    public void eventsCloserThanTheIntervalAreDropped() throws Exception {
        shakes = 0;
        ShakeDetector detector = new ShakeDetector(RuntimeEnvironment.getApplication(), () -> shakes++);
        for (int i = 0; i < 10; i++) {
            detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 40f, 0, 0 }).build());
        }
        // Ten events at strength 40 with no delay between them produce no call.
        assertEquals(0, shakes);
    }
}
