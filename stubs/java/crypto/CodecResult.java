package crypto;

/**
 * Stand-in for the vendor SDK's utilities result (also called NativeResult by the app): a return
 * code, 0 for success or a negative SDK error code, and the output bytes of the operation.
 */
public class CodecResult {

    private final int errorCode;
    private final byte[] data;

    public CodecResult(int errorCode) {
        this(errorCode, null);
    }

    public CodecResult(int errorCode, byte[] data) {
        this.errorCode = errorCode;
        this.data = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public byte[] getData() {
        return data;
    }
}
