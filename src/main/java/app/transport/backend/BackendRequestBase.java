package app.transport.backend;

import com.google.android.datatransport.runtime.EventInternal;

/**
 * A batch of events sent to a backend, with optional extra bytes.
 */
public abstract class BackendRequestBase {
    public abstract Iterable<EventInternal> getEvents();

    public abstract byte[] getExtras();

    public abstract static class Builder {
        public abstract Builder setEvents(Iterable<EventInternal> events);

        public abstract Builder setExtras(byte[] extras);

        public abstract BackendRequestBase build();
    }
}
