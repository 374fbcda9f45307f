package items;

import registry.ParserEntry;

/**
 * A command of a screen: drawn as a button that runs the action id, unless it is hidden (the
 * back command, which the device's back key runs).
 */
public class ActionSpec {

	private final ParserEntry label;
	private final int id;
	private final boolean hidden;

	public ActionSpec(ParserEntry label, int id) {
		this(label, id, false);
	}

	public ActionSpec(ParserEntry label, int id, boolean hidden) {
		this.label = label;
		this.id = id;
		this.hidden = hidden;
	}

	public ParserEntry getLabel() {
		return label;
	}

	public int getId() {
		return id;
	}

	public boolean isHidden() {
		return hidden;
	}
}
