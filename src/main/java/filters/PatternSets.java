package filters;

/**
 * Parameter values that the analytics filter refuses by exact match, in two groups. This app
 * refuses none of its own beyond the filter's table patterns, so both groups are empty.
 */
public final class PatternSets {
    public static final String[] primary = new String[0];
    public static final String[] secondary = new String[0];

    private PatternSets() {
    }
}
