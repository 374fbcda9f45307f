package app.transport.backend;

import com.google.android.datatransport.runtime.EventInternal;

/**
 * A transport backend: adds what it needs to each event before the event is stored.
 */
public interface Backend {
    EventInternal decorate(EventInternal event);
}
