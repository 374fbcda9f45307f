package app.token;

/**
 * The tokens of a profile, read by index through {@code Profile.getToken}.
 */
public final class TokenStore {

    private TokenStore() {
    }

    /**
     * One token of a profile: how many data fields an operation with it takes, the minimum and
     * maximum length of each field, and whether it is active.
     */
    public static class Token {

        private final byte fieldCount;

        private final byte[] minLengths;

        private final byte[] maxLengths;

        private final boolean active;

        public Token(byte fieldCount, byte[] minLengths, byte[] maxLengths, boolean active) {
            this.fieldCount = fieldCount;
            this.minLengths = minLengths;
            this.maxLengths = maxLengths;
            this.active = active;
        }

        public byte getFieldCount() {
            return fieldCount;
        }

        public byte[] getMinLengths() {
            return minLengths;
        }

        public byte[] getMaxLengths() {
            return maxLengths;
        }

        public boolean isActive() {
            return active;
        }
    }
}
