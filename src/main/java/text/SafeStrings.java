/*
 * Joins two strings through String.concat, which throws NullPointerException when either is null.
 */
package text;

public final class SafeStrings {
    private SafeStrings() {
    }

    /**
     * Joins the two strings.
     */
    public static String concat(String first, String second) {
        return first.concat(second);
    }
}
