package registry;

/**
 * A text with its style, registered under a key or built for one value on a page.
 */
public class FactoryEntry {

    private String text;

    private HandlerConfig parameters;

    public FactoryEntry(String text) {
        this.text = text;
    }

    /**
     * @return a new entry with the same text and style, whose text can be changed without
     *         touching this one
     */
    public FactoryEntry getFactoryEntry() {
        FactoryEntry result = new FactoryEntry(text);
        result.parameters = parameters;
        return result;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public HandlerConfig getPattern() {
        return parameters;
    }

    public void setParameters(HandlerConfig parameters) {
        this.parameters = parameters;
    }
}
