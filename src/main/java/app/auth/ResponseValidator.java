package app.auth;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

import settings.Options;

import java.util.Hashtable;

/**
 * Checks a request before it is built on and a reply before it is read.
 */
public final class ResponseValidator {

    private ResponseValidator() {
    }

    /**
     * A request must name the address it goes to.
     *
     * @throws IllegalArgumentException when it names none
     */
    public static void validate(Options options) {
        if (options.getHost() == null || options.getHost().isEmpty()) {
            throw new IllegalArgumentException("The request names no server address");
        }
    }

    /**
     * A reply must hold at least one entry: a body that parsed to nothing carries no result.
     */
    public static void validate(Hashtable<String, Object> reply) throws ControllerException {
        if (reply.isEmpty()) {
            throw new ControllerException("empty reply", "The server's reply holds no entries");
        }
    }
}
