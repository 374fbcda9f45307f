package results;

/**
 * Stand-in for the vendor SDK's text results (also results.DecryptResult and
 * results.CryptoResult): a return code and a text value.
 */
public class StringResult extends ApiResult {

    private final String value;

    public StringResult(int returnCode, String value) {
        super(returnCode);
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
