/*
 * Holds the token information given to its constructor, including each application token, and
 * every getter returns its field exactly as passed, with arrays not copied.
 */
package results;

/**
 * Stand-in for the vendor SDK's token information: the serial number, the event counter, the
 * time the information was read (seconds), the application tokens with their settings and
 * current moving factor (time step or counter), and the PIN's protection, lengths and lock.
 */
public class TokenConfig extends ApiResult {

    /** One application token of the account. */
    public static class Token {
        private final int index;
        private final long value;
        private final boolean enabled;
        private final boolean timeBased;
        private final boolean displayed;
        private final byte[] limits;
        private final int paramCount;

        public Token(int index, long value, boolean enabled, boolean timeBased, boolean displayed, byte[] limits, int paramCount) {
            this.index = index;
            this.value = value;
            this.enabled = enabled;
            this.timeBased = timeBased;
            this.displayed = displayed;
            this.limits = limits;
            this.paramCount = paramCount;
        }

        public int getIndex() { return index; }
        public long getValue() { return value; }
        public boolean isEnabled() { return enabled; }
        public boolean isTimeBased() { return timeBased; }
        public boolean isDisplayed() { return displayed; }
        public byte[] getLimits() { return limits; }
        public int getParamCount() { return paramCount; }
    }

    private final String serialNumber;
    private final boolean counter;
    private final int counterValue;
    private final Token[] tokens;
    private final long currentTime;
    private final boolean pinProtected;
    private final int minPinLength;
    private final int maxPinLength;
    private final boolean locked;

    public TokenConfig(int returnCode, String serialNumber, boolean counter, int counterValue, Token[] tokens, long currentTime,
            boolean pinProtected, int minPinLength, int maxPinLength, boolean locked) {
        super(returnCode);
        this.serialNumber = serialNumber;
        this.counter = counter;
        this.counterValue = counterValue;
        this.tokens = tokens;
        this.currentTime = currentTime;
        this.pinProtected = pinProtected;
        this.minPinLength = minPinLength;
        this.maxPinLength = maxPinLength;
        this.locked = locked;
    }

    public String getSerialNumber() { return serialNumber; }
    public boolean hasCounter() { return counter; }
    public int getCounter() { return counterValue; }
    public Token[] getTokens() { return tokens; }
    public long getCurrentTime() { return currentTime; }
    public boolean isPinProtected() { return pinProtected; }
    public int getMinPinLength() { return minPinLength; }
    public int getMaxPinLength() { return maxPinLength; }
    public boolean isLocked() { return locked; }
}
