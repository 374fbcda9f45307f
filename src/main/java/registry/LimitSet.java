package registry;

/**
 * The limits a registry carries. No limit is set or read yet.
 */
public class LimitSet {

    public LimitSet() {
    }
}
