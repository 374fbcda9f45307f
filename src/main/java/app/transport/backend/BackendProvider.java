package app.transport.backend;

/**
 * Finds the backend registered under a name; null when there is none.
 */
public interface BackendProvider {
    Backend get(String backendName);
}
