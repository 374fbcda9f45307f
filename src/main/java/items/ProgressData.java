package items;

import registry.FactoryEntry;
import registry.RgbColor;

/**
 * A countdown bar: how long it runs, its colour and the text under it.
 */
public class ProgressData extends ScreenItem {

	private final String labelId;
	private final FactoryEntry label;
	private final int durationSeconds;
	private final RgbColor color;

	/**
	 * @param labelId the key that names the label for automation
	 * @param label the text under the bar
	 * @param durationSeconds how long the countdown runs
	 * @param color the bar's colour
	 */
	public ProgressData(String labelId, FactoryEntry label, int durationSeconds, RgbColor color) {
		this.labelId = labelId;
		this.label = label;
		this.durationSeconds = durationSeconds;
		this.color = color;
	}

	public String getLabelId() {
		return labelId;
	}

	public FactoryEntry getLabel() {
		return label;
	}

	public int getDurationSeconds() {
		return durationSeconds;
	}

	public RgbColor getColor() {
		return color;
	}
}
