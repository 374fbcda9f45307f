package results;

/**
 * Stand-in for the vendor SDK's response-to-challenge result: the response digits.
 */
public class ChallengeResult extends ApiResult {

    private final String response;

    public ChallengeResult(int returnCode, byte[] sessionData, String response) {
        super(returnCode, sessionData);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
