package results;

/**
 * Stand-in for the vendor SDK's PIN verification result: on a wrong PIN (-4029) it also tells
 * how many attempts are left.
 */
public class ApiResponse extends ApiResult {

    private final int failedIndex;

    public ApiResponse(int returnCode, byte[] sessionData, int failedIndex) {
        super(returnCode, sessionData);
        this.failedIndex = failedIndex;
    }

    public int getFailedIndex() {
        return failedIndex;
    }
}
