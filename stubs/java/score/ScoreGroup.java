package score;

import java.util.Vector;

/**
 * Stand-in for the vendor SDK's client-score group: checks and the weight of the group.
 */
public class ScoreGroup {

    final Vector<ScoreItem> items;
    final float weight;

    public ScoreGroup(Vector<ScoreItem> items, float weight) {
        this.items = items;
        this.weight = weight;
    }

    /** The share (0..1) of the group's item weight whose checks passed; -1 when weights are bad. */
    public float share() {
        float total = 0f;
        float passed = 0f;
        for (ScoreItem item : items) {
            if (item.weight < 0f) {
                return -1f;
            }
            total += item.weight;
            if (item.passed) {
                passed += item.weight;
            }
        }
        return total == 0f ? 1f : passed / total;
    }

    public float getWeight() {
        return weight;
    }
}
