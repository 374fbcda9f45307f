package app.flow;

/**
 * State of the transaction request check: set when a reply lacked the response it needs.
 */
public final class FlowState {

    public static volatile boolean missingResponse;

    private FlowState() {
    }
}
