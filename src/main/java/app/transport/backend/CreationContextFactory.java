/*
 * Holds the application context and two clocks, and bundles them with a backend's name into a new
 * creation context on each call.
 */
package app.transport.backend;

import android.content.Context;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * Makes the creation context handed to a backend's factory.
 */
public class CreationContextFactory {
    private final Context applicationContext;
    private final Clock wallClock;
    private final Clock monotonicClock;

    public CreationContextFactory(Context applicationContext, Clock wallClock, Clock monotonicClock) {
        this.applicationContext = applicationContext;
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
    }

    /**
     * The three shared values are passed as given to every context; only the backend name differs
     * between calls.
     */
    public com.google.android.datatransport.runtime.backends.CreationContext getCreationContext(String backendName) {
        return new CreationContext(applicationContext, wallClock, monotonicClock, backendName);
    }
}
