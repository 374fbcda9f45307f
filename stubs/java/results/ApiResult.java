package results;

/**
 * Stand-in for the vendor SDK's base operation result: the return code (0 or a negative SDK
 * error code) and the session data, which is the account's updated dynamic vector (or null when
 * the operation didn't change it).
 */
public class ApiResult {

    private final int returnCode;
    private final byte[] sessionData;

    public ApiResult(int returnCode) {
        this(returnCode, null);
    }

    public ApiResult(int returnCode, byte[] sessionData) {
        this.returnCode = returnCode;
        this.sessionData = sessionData;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public byte[] getSessionData() {
        return sessionData;
    }
}
