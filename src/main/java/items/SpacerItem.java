package items;

import extras.SpacerConfig;

/**
 * Empty space between two items.
 */
public class SpacerItem extends ScreenItem {

	private final SpacerConfig config;

	public SpacerItem(SpacerConfig config) {
		this.config = config;
	}

	/** The height of the space, in dp. */
	public int getSpacing() {
		return config.getSpacing();
	}
}
