/*
 * Sends debug, info, warning and error messages to android.util.Log and puts one fixed
 * string-table prefix in front of every tag, so all of the program's output shares a tag prefix.
 */
package logging;

import strings.StringTable;

import android.util.Log;

/**
 * Simple Android-compatible logging wrapper.
 */
public final class TaggedLog {
    public static void debug(String tag, String pattern, Object arg) {
        // String.format throws if the pattern needs more arguments than the single one given, so
        // multi-argument patterns must go through debugVarargs.
        Log.d(prefixTag(tag), String.format(pattern, arg));
    }

    public static void debugVarargs(String tag, String pattern, Object... args) {
        Log.d(prefixTag(tag), String.format(pattern, args));
    }


    public static void error(String tag, String message, Throwable exception) {
        Log.e(prefixTag(tag), message, exception);
    }

    private static String prefixTag(String tag) {
        return StringTable.get(1156) + tag;
    }

    public static void info(String tag, String message) {
        Log.i(prefixTag(tag), message);
    }

    public static void warn(String tag, String pattern, Object arg) {
        Log.w(prefixTag(tag), String.format(pattern, arg));
    }


}
