package results;

/**
 * Stand-in for the vendor SDK's signature result (the app also names it app.token.SignedResult
 * and signing.SignedResult): the signature digits (getResponse, which callers also read as
 * getSignature or getValue) and the host code, a second code from the same key and data that the
 * server can show to prove it knows the token.
 */
public class SignedResult extends ChallengeResult {

    private final String secondValue;

    public SignedResult(int returnCode, byte[] sessionData, String response, String secondValue) {
        super(returnCode, sessionData, response);
        this.secondValue = secondValue;
    }

    public String getSecondValue() {
        return secondValue;
    }
}
