package registry;

/**
 * A text style: two flags and a mode, as a server reply's channel field gives them.
 */
public class HandlerConfig {

    private boolean key;

    private int keyType;

    private boolean options;

    public HandlerConfig() {
    }

    /**
     * @return a new style with the same values, which can be changed without touching this one
     */
    public HandlerConfig copy() {
        HandlerConfig result = new HandlerConfig();
        result.key = this.key;
        result.keyType = this.keyType;
        result.options = this.options;
        return result;
    }

    public boolean getKey() {
        return key;
    }

    public void setKey(boolean key) {
        this.key = key;
    }

    public int getKeyType() {
        return keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public boolean getOptions() {
        return options;
    }

    public void setOptions(boolean options) {
        this.options = options;
    }
}
