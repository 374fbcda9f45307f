package app.signin;

/**
 * The manager of API clients; a call runs on one of its client connections.
 */
public final class ApiClientManager {
    private ApiClientManager() {
    }

    /**
     * A connection to the API client of one API, with the client's options.
     */
    public static final class ClientConnection<O> {
    }
}
