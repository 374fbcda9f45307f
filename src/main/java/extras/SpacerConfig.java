package extras;

/**
 * A gap between two entries of the home page, of the given height.
 */
public class SpacerConfig {

    private int spacing;

    public int getSpacing() {
        return spacing;
    }
}
