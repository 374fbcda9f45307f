package app.transport.backend;

/**
 * Makes a backend. Implementations are found by class name and need a no-argument constructor.
 */
public interface BackendFactory {
    Backend create(CreationContextBase creationContext);
}
