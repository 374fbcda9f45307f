package registry;

/**
 * A label registered under a key: the text of a button or a choice.
 */
public class ParserEntry {

    private final String text;

    public ParserEntry(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
