package app.auth;

import strings.StringTable;

import java.util.Map;

public abstract class EndpointResolver {
    protected static EndpointResolver instance;

    /**
     * Throws IllegalStateException until a subclass assigns instance.
     */
    public static EndpointResolver getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new IllegalStateException(StringTable.get(4668));
    }

    public abstract Map.Entry<Integer, String> askPassword(String title, String message, String hint, String identifier);
}
