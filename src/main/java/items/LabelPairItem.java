package items;

import registry.FactoryEntry;
import registry.HandlerEntry;

/**
 * A label with its value under it, each named for automation.
 */
public class LabelPairItem extends ScreenItem {

	private final String labelId;
	private final FactoryEntry firstLabel;
	private final String dynamicId;
	private final FactoryEntry secondLabel;

	/**
	 * @param labelId the key that names the label
	 * @param firstLabel the label
	 * @param dynamicId the key that names the value
	 * @param valueStyle the value's style
	 * @param value the value
	 */
	public LabelPairItem(String labelId, FactoryEntry firstLabel, String dynamicId, HandlerEntry valueStyle, String value) {
		this.labelId = labelId;
		this.firstLabel = firstLabel;
		this.dynamicId = dynamicId;
		this.secondLabel = new FactoryEntry(value);
		this.secondLabel.setParameters(valueStyle.getParams());
	}

	public String getLabelId() {
		return labelId;
	}

	public FactoryEntry getFirstLabel() {
		return firstLabel;
	}

	public String getDynamicId() {
		return dynamicId;
	}

	public FactoryEntry getSecondLabel() {
		return secondLabel;
	}
}
