package registry;

/**
 * A text style: a key, the type of that key and its options.
 */
public class HandlerConfig {

    private String key;

    private String keyType;

    private String options;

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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }
}
