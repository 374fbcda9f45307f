package profile;

import app.token.TokenStore.Token;

/**
 * Checks on the tokens a profile holds.
 */
public final class Validators {

    private Validators() {
    }

    /**
     * @return true when the profile has the token: it exists and has its field rules
     */
    public static boolean isValid(Token token) {
        return token != null && token.getMinLengths() != null && token.getMaxLengths() != null;
    }
}
