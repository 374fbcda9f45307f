package items;

import registry.FactoryEntry;

/**
 * A row of two texts: a label and its value.
 */
public class ImageItem extends ScreenItem {

	private final FactoryEntry label;
	private final FactoryEntry value;

	public ImageItem(FactoryEntry label, FactoryEntry value) {
		this.label = label;
		this.value = value;
	}

	public FactoryEntry getLabel() {
		return label;
	}

	public FactoryEntry getValue() {
		return value;
	}
}
