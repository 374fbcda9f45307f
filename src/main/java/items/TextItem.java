package items;

import registry.FactoryEntry;
import registry.HandlerConfig;

/**
 * A line of text with its style.
 */
public class TextItem extends ScreenItem {

	private final String labelId;
	private final FactoryEntry text;
	private final HandlerConfig style;

	public TextItem(String labelId, FactoryEntry text) {
		this(labelId, text, null);
	}

	/**
	 * @param labelId the key that names the text view for automation, or null
	 * @param text the text and its own style
	 * @param style a style used instead of the text's own, or null
	 */
	public TextItem(String labelId, FactoryEntry text, HandlerConfig style) {
		this.labelId = labelId;
		this.text = text;
		this.style = style;
	}

	public String getLabelId() {
		return labelId;
	}

	public String getText() {
		return text.getText();
	}

	/** The style given to this item, else the text's own. */
	public HandlerConfig getStyle() {
		return style != null ? style : text.getPattern();
	}
}
