package app.transport.backend;

import android.content.Context;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * What a backend is created with: the application, its two clocks and the backend's name.
 */
public abstract class CreationContextBase {
    public abstract Context getContext();

    public abstract Clock getWallClock();

    public abstract Clock getMonotonicClock();

    public abstract String getBackendName();
}
