package profile;

import app.token.TokenStore.Token;

import nodes.AccountNode;

/**
 * The rules a data field of a token operation follows: its length limits come from the token
 * the operation uses (where the token gives one for the field), and its characters from the
 * profile's format (hexadecimal or digits).
 */
public final class FieldValidator {

    private FieldValidator() {
    }

    /**
     * @return true when the value can't fill field {@code index}: it is missing, outside the
     *         token's length limits for the field, or not in the profile's format
     */
    public static boolean isInvalid(AccountNode node, Profile profile, int index, String value) {
        if (value == null) {
            return true;
        }
        Token token = profile.getToken(node.getTokenId());
        byte[] min = token.getMinLengths();
        byte[] max = token.getMaxLengths();
        if ((index < min.length && value.length() < min[index]) || (index < max.length && value.length() > max[index])) {
            return true;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            boolean allowed = profile.usesHexFormat() ? Character.digit(c, 16) != -1 : c >= '0' && c <= '9';
            if (!allowed) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the minimum length of field {@code index}
     */
    public static int getMinLength(AccountNode node, Profile profile, int index) {
        return profile.getToken(node.getTokenId()).getMinLengths()[index];
    }

    /**
     * @return the maximum length of field {@code index}
     */
    public static int getMaxLength(AccountNode node, Profile profile, int index) {
        return profile.getToken(node.getTokenId()).getMaxLengths()[index];
    }
}
