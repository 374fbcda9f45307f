package score;

/**
 * Stand-in for the vendor SDK's client-score item: one check, whether it passed, and its weight.
 */
public class ScoreItem {

    final boolean passed;
    final float weight;

    public ScoreItem(boolean passed, float weight) {
        this.passed = passed;
        this.weight = weight;
    }
}
