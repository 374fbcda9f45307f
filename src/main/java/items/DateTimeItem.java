package items;

import registry.FactoryEntry;

/**
 * A date and time picker. Its value is read as the field {@link #FIELD_ID}.
 */
public class DateTimeItem extends ScreenItem {

	/** The date field's id. */
	public static final int FIELD_ID = 10;

	private final FactoryEntry label;
	private final long time;

	/**
	 * @param label the picker's title
	 * @param time the time the picker starts at, in milliseconds since the epoch
	 */
	public DateTimeItem(FactoryEntry label, long time) {
		this.label = label;
		this.time = time;
	}

	public int getFieldId() {
		return FIELD_ID;
	}

	public FactoryEntry getLabel() {
		return label;
	}

	public long getTime() {
		return time;
	}
}
