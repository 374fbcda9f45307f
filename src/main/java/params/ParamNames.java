package params;

/**
 * The names under which a request carries the data fields of a token operation, in field order.
 */
public final class ParamNames {

    public static final String[] NAMES = {
        "field1", "field2", "field3", "field4", "field5", "field6", "field7", "field8"
    };

    private ParamNames() {
    }
}
