package config;

/**
 * Two token entries of the catalog shown together, by the 1-based indices of their tokens.
 */
public class ConfigPair {

    private int firstIndex;

    private int secondIndex;

    public int getFirstIndex() {
        return firstIndex;
    }

    public int getSecondIndex() {
        return secondIndex;
    }
}
