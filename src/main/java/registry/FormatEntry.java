package registry;

/**
 * A message registered under a key, such as the text of an error.
 */
public class FormatEntry {

    private final String text;

    public FormatEntry(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
