package parsing;

import values.ParsedValue;

/**
 * Stand-in for the vendor SDK's numeric token parser: a token of decimal digits gives its value;
 * anything else gives -4205 (no data) or -4206 (not a number).
 */
public final class numeric {

    public static ParsedValue parse(String token) {
        if (token == null || token.isEmpty()) {
            return new ParsedValue(-4205, 0);
        }
        try {
            return new ParsedValue(0, Long.parseLong(token));
        } catch (NumberFormatException e) {
            return new ParsedValue(-4206, 0);
        }
    }
}
