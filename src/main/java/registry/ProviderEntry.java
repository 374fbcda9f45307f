package registry;

/**
 * Describes an input field: the kind of input it takes and its label.
 */
public class ProviderEntry {

    private final String type;

    private final String text;

    public ProviderEntry(String type, String text) {
        this.type = type;
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
