package app.auth2;

import android.os.SystemClock;

/**
 * The countdown behind a screen's progress bar: started with a duration, it reports the time
 * left.
 */
public final class ProgressTimer {

	private static final ProgressTimer instance = new ProgressTimer();

	private long endTime;
	private boolean running;

	private ProgressTimer() {
	}

	public static ProgressTimer getInstance() {
		return instance;
	}

	/** Stops the countdown; the time left is then 0. */
	public synchronized void reset() {
		running = false;
		endTime = 0;
	}

	/** Starts a countdown of durationMs milliseconds from now. */
	public synchronized void start(int durationMs) {
		endTime = SystemClock.elapsedRealtime() + durationMs;
		running = true;
	}

	/** Stops the countdown and keeps the time left where it is. */
	public synchronized void stop() {
		if (running) {
			endTime = endTime - SystemClock.elapsedRealtime();
			running = false;
		}
	}

	/** The time left in milliseconds, never below 0. */
	public synchronized long getProgress() {
		long left = running ? endTime - SystemClock.elapsedRealtime() : endTime;
		return Math.max(0, left);
	}
}
