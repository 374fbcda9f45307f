/*
 * Mutable holder of a label, host, token and integer mode. A new instance takes its label from the
 * string table and starts in mode 0, and copy produces a separate instance with the same four
 * values.
 */
package settings;

import strings.StringTable;

/**
 * Holds a label, a host, a token and a mode.
 */
public class Options {

    /**
     * Host and token start as null; only the label has a default.
     */
    private String label = StringTable.get(3485);

    private String host;

    private String token;

    private int mode;

    public Options() {
        setMode(0);
    }

    /**
     * The four fields are copied one by one; since they are strings and an int, later setter calls
     * on either instance never affect the other.
     */
    public Options copy() {
        Options result = new Options();

        result.label = this.label;
        result.host = this.host;
        result.token = this.token;
        result.mode = this.mode;

        return result;
    }

    public int getMode() {
        return mode;
    }

    public String getLabel() {
        return label;
    }

    public String getToken() {
        return token;
    }

    public String getHost() {
        return host;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDefaultMode(boolean defaultMode) {
        // true sets mode 1, false mode 0 (the mode of a new Options)
        this.mode = defaultMode ? 1 : 0;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
