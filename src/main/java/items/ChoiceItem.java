/*
 * An immutable screen item that holds two label and action-id pairs, one for each answer. A tap on
 * an answer runs that answer's id.
 */
package items;

import registry.ParserEntry;

/**
 * Two answers side by side, each running its own action id.
 */
public class ChoiceItem extends ScreenItem {

	private final ParserEntry firstLabel;
	private final int firstId;
	private final ParserEntry secondLabel;
	private final int secondId;

	public ChoiceItem(ParserEntry firstLabel, int firstId, ParserEntry secondLabel, int secondId) {
		this.firstLabel = firstLabel;
		this.firstId = firstId;
		this.secondLabel = secondLabel;
		this.secondId = secondId;
	}

	public ParserEntry getFirstLabel() {
		return firstLabel;
	}

	public int getFirstId() {
		return firstId;
	}

	public ParserEntry getSecondLabel() {
		return secondLabel;
	}

	public int getSecondId() {
		return secondId;
	}
}
