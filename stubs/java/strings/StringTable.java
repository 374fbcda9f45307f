package strings;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the protection layer's string table, which is not part of this source. Every entry
 * answers the fixed token "s" + index, the same instance each time for the same index (callers
 * compare table strings with ==). The real texts are not known and are not reconstructed here.
 */
public final class StringTable
{
    private static final ConcurrentHashMap<Integer, String> TOKENS = new ConcurrentHashMap<>();

    private StringTable() {
    }

    public static String get(final int index) {
        return TOKENS.computeIfAbsent(index, i -> "s" + i);
    }

    public static String lookup(final int index) {
        return get(index);
    }

    public static String decode(final int index) {
        return get(index);
    }
}
