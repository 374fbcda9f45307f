/*
 * Detects shakes from accelerometer events and calls a listener once enough strong readings build
 * up. start() gets the sensor service, sets thresholds for the accelerometer it finds and
 * registers this object; stop() unregisters it. Events closer than 100 ms apart are dropped. Each
 * accepted event subtracts a running average from the raw values, and the largest resulting axis
 * value pushes a counter up or down.
 */
package app.ui;

import strings.StringTable;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

/**
 * Générique détection des secousses de la tablette
 */
public class ShakeDetector implements SensorEventListener {

    /**
     * Interface that a class must implement if it wants to be notified of shakes.
     */
    public interface ShakeListener {
        void onShake();
    }
	
	private ShakeListener listener;

	private Context context;

	private SensorManager sensorManager;

	/**
	 * configureFor overwrites both thresholds on start, so these initial values hold only until
	 * then.
	 */
	private int count, quietThreshold=6, triggerCount=5;
	private long lastEventTime;
	private int minIntervalMs=100;
    private float [] smoothed={0,0,0};

    public ShakeDetector(Context context, ShakeListener listener) {
		this.context=context;
		this.listener=listener;
	}

    private float[] linearAcceleration={0,0,0};

	private void configureFor(Sensor sensor) {
		// One given sensor name on one given device model gets threshold 5 and count 5; every
		// other case gets 6 and 6.
		if (sensor.getName().equals(StringTable.get(4766)) && Build.MODEL.equals(StringTable.get(4767))) {
			this.quietThreshold=5;
			this.triggerCount=5;
		} else {
			this.quietThreshold=6;
			this.triggerCount=6;
		}
		
	}

	private int peakAcceleration() {
		// Takes the signed maximum, so only positive deviations raise it; the cast truncates
		// toward zero, so 5.9 becomes 5.
		return (int) Math.max(Math.max(linearAcceleration[0], linearAcceleration[1]),
				linearAcceleration[2]);
    }

    private void applyLowPass(SensorEvent event) {
        // The running average keeps 0.8 of its old value; subtracting it leaves the fast change.
        // Example: a first event x=10 gives smoothed 2 and linear 8.
        smoothed[0] = 0.8f * smoothed[0] + 0.19999999f * event.values[0];
        smoothed[1] = 0.8f * smoothed[1] + 0.19999999f * event.values[1];
        smoothed[2] = 0.8f * smoothed[2] + 0.19999999f * event.values[2];
        linearAcceleration[0] = event.values[0] - smoothed[0];
        linearAcceleration[1] = event.values[1] - smoothed[1];
        linearAcceleration[2] = event.values[2] - smoothed[2];
    }

    public void start() {
	    /* Start detecting */
	    this.sensorManager = (SensorManager) context.getSystemService(StringTable.get(4768));
		if (this.sensorManager != null) {
			Sensor accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (accelerometer != null) {
				configureFor(accelerometer);
				this.sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	public void stop() {
		if (this.sensorManager != null) {
			this.sensorManager.unregisterListener(this);
		}
	}

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
    	// Throttled events return before filtering, so the average only sees accepted samples.
    	if ( now - lastEventTime < minIntervalMs)
    		return;
    	lastEventTime=now;
		applyLowPass(event);
        int peakAcc = peakAcceleration();
        // A negative peak matches neither branch and leaves count unchanged.
        if(peakAcc >= 0 && peakAcc < quietThreshold) {
            if(count > 0) {
                count--;
            }
        } else if (peakAcc >= quietThreshold) {
            // With triggerCount 6, six strong samples with no quiet ones between fire once; the
            // counter then restarts at zero.
            if(++count == triggerCount){
            	listener.onShake();
                resetCount();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void resetCount() {
        count = 0;
    }
}
