/*
 * Tests whether a string is null or becomes empty after trimming whitespace.
 */
package app.device;

import strings.StringTable;

import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern pattern = Pattern.compile(StringTable.get(5307));

    public static boolean isBlank(String string) {
        return string == null || string.trim().isEmpty();
    }
}
