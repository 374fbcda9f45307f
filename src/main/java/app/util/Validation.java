/*
 * Compiles two case-insensitive patterns from string-table format entries with a shared part, and
 * offers checks that throw on a bad key size, a missing prefix or an out-of-range value.
 */
package app.util;

import strings.StringTable;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Collects common Validation functions shared between the classes.
 *
 */
public final class Validation {

    private static final Pattern firstPattern;

    private static final Pattern secondPattern;

    static {
        String part = StringTable.get(1278);
        // Entry 1279 is formatted with the same part four times, while the second pattern below
        // takes it five times.
        firstPattern = Pattern.compile(
                String.format(
                        StringTable.get(1279),
                        part,
                        part,
                        part,
                        part),
                Pattern.CASE_INSENSITIVE);
        secondPattern = Pattern.compile(
                String.format(
                        StringTable.get(1280),
                        part,
                        part,
                        part,
                        part,
                        part),
                Pattern.CASE_INSENSITIVE);
    }

    public static void checkKeySize(int keySizeInBytes)
            throws InvalidAlgorithmParameterException {
        // Only 16 or 32 bytes pass. The message reports bits, so an input of 24 is shown as 192.
        if ((keySizeInBytes != 16) && (keySizeInBytes != 32)) {
            throw new InvalidAlgorithmParameterException(
                    String.format(
                            StringTable.get(1281),
                            keySizeInBytes * 8));
        }
    }

    public static String stripPrefix(String prefix,
            String text) {
        // Only the text is lower-cased, using Locale.US. A prefix with any upper-case letter
        // therefore never matches, and a null text throws NullPointerException.
        if (!text.toLowerCase(Locale.US).startsWith(prefix)) {
            throw new IllegalArgumentException(
                    String.format(
                            StringTable.get(1282),
                            prefix));
        }

        // Cuts the prefix length from the original text, which keeps its case. For example, prefix
        // "ab" on "ABcd" returns "cd".
        return text.substring(prefix.length());
    }

    public static void checkRange(int value,
            int max)
            throws GeneralSecurityException {
        // The range is inclusive, 0 to max. If max is negative, every value fails.
        if ((value < 0) || (value > max)) {
            throw new GeneralSecurityException(
                    String.format(
                            StringTable.get(1283),
                            value,
                            max));
        }
    }
}
