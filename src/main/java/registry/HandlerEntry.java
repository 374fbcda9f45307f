package registry;

/**
 * A style registered under a key. A handler added without a style gets a default one.
 */
public class HandlerEntry {

    private final HandlerConfig params;

    public HandlerEntry() {
        this(new HandlerConfig());
    }

    public HandlerEntry(HandlerConfig params) {
        this.params = params;
    }

    public HandlerConfig getParams() {
        return params;
    }
}
