package values;

/**
 * Stand-in for the vendor SDK's parsed numeric token: the return code and the value.
 */
public class ParsedValue {

    final int returnCode;
    final long value;

    public ParsedValue(int returnCode, long value) {
        this.returnCode = returnCode;
        this.value = value;
    }
}
