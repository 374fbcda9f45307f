package items;

import registry.HandlerConfig;

/**
 * The licence agreement: a text read from the assets, which the user accepts or refuses.
 */
public class EulaItem extends ScreenItem {

	private final String assetName;

	/**
	 * @param title the agreement's title; the screen's header shows the page title instead
	 * @param assetName the asset the agreement's text is read from
	 */
	public EulaItem(String title, String assetName) {
		this.assetName = assetName;
	}

	public String getAssetName() {
		return assetName;
	}

	/** The text keeps the default style: the licence model gives it none. */
	public HandlerConfig getTextStyle() {
		return null;
	}
}
