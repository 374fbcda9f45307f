package items;

import registry.ParserEntry;

/**
 * A single answer that runs its action id.
 */
public class OptionItem extends ScreenItem {

	private final ParserEntry label;
	private final int id;

	public OptionItem(ParserEntry label, int id) {
		this.label = label;
		this.id = id;
	}

	public ParserEntry getLabel() {
		return label;
	}

	public int getId() {
		return id;
	}
}
