package app.profile;

/**
 * One data field of a token operation: where its value comes from. Input mode 1 takes the value
 * from a scan or a link, 0 from the user; with any other mode, source 0 takes it from the flow's
 * parameters.
 */
public class FieldDefinition {

    private byte inputMode;

    private byte source;

    public byte getInputMode() {
        return inputMode;
    }

    public byte getSource() {
        return source;
    }
}
