package widgets;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import app.ui.ViewIdMapper;

import items.DateTimeItem;

/**
 * The date and time pickers of a date screen. The screen shows one pair at a time; the time the
 * user picks is kept in a calendar that outlives the screen, so drawing the screen again keeps
 * the choice until it is read or cleared.
 */
public class DatePickerHelper {

	private static Calendar tmpCalendar;
	private static DatePicker datePicker;
	private static TimePicker timePicker;

	private final long startTime;

	private DatePickerHelper(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Adds the item's title and a date and a time picker to the layout.
	 *
	 * @param calendar the time to start at, or null for the item's time
	 */
	public static DatePickerHelper create(DateTimeItem item, Calendar calendar, LinearLayout layout) {
		Context ctx = layout.getContext();
		Calendar start = calendar;
		if (start == null) {
			start = Calendar.getInstance();
			start.setTimeInMillis(item.getTime());
		}
		TextView title = LayoutBuilder.createLabel(ctx, item.getLabel().getText(), item.getLabel().getPattern(), null);
		ViewIdMapper.setTitleFieldId(title, item.getFieldId());
		layout.addView(title);

		datePicker = new DatePicker(ctx);
		datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		layout.addView(datePicker);

		timePicker = new TimePicker(ctx);
		timePicker.setIs24HourView(true);
		timePicker.setHour(start.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(start.get(Calendar.MINUTE));
		layout.addView(timePicker);
		return new DatePickerHelper(start.getTimeInMillis());
	}

	public static DatePicker getDatePicker() {
		return datePicker;
	}

	public static TimePicker getTimePicker() {
		return timePicker;
	}

	/** The time the user picked, or null while nothing is picked. */
	public static Calendar getTmpCalendar() {
		return tmpCalendar;
	}

	public static void setTmpCalendar(Calendar calendar) {
		tmpCalendar = calendar;
	}

	/** Forgets the picked time. */
	public static void clear() {
		tmpCalendar = null;
	}

	/** The picked time, else the time the pickers started at, in milliseconds since the epoch. */
	public long getTimeLong() {
		return tmpCalendar != null ? tmpCalendar.getTimeInMillis() : startTime;
	}
}
