package widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.ui.ViewIdMapper;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.managers.AppManager;

import items.ChoiceItem;
import items.ChoiceModel;
import items.EditItem;
import items.ImageItem;
import items.MenuItem2;
import items.OptionItem;
import items.TextItem;

import registry.HandlerConfig;

/**
 * Draws a screen's items as views. Buttons, rows and choices run their action id through the
 * controller when tapped.
 */
public final class LayoutBuilder {

	/** Height of a menu row, in dp. */
	private static final int ROW_HEIGHT = 56;

	/** Space between items, in dp. */
	private static final int ITEM_SPACING = 8;

	private LayoutBuilder() {
	}

	/**
	 * Applies a text style to the view: its first flag makes the text bold, its second italic,
	 * and its mode aligns it (1 at the start, 4 centered, 8 at the end; any other mode leaves the
	 * alignment as it is).
	 *
	 * @param typeface a typeface that replaces the view's own, or null
	 */
	public static void applyStyle(Context ctx, TextView view, HandlerConfig style, Typeface typeface) {
		Typeface base = typeface != null ? typeface : view.getTypeface();
		if (style == null) {
			view.setTypeface(base);
			return;
		}
		int typefaceStyle = (style.getKey() ? Typeface.BOLD : 0) | (style.getOptions() ? Typeface.ITALIC : 0);
		view.setTypeface(Typeface.create(base, typefaceStyle));
		switch (style.getKeyType()) {
		case 4:
			view.setGravity(Gravity.CENTER_HORIZONTAL);
			break;
		case 8:
			view.setGravity(Gravity.END);
			break;
		case 1:
			view.setGravity(Gravity.START);
			break;
		default:
			break;
		}
	}

	/** A row that holds the screen's buttons side by side. */
	public static ViewGroup createGroup(Context ctx) {
		LinearLayout group = new LinearLayout(ctx);
		group.setOrientation(LinearLayout.HORIZONTAL);
		group.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		group.setPadding(0, dp(ctx, ITEM_SPACING), 0, 0);
		return group;
	}

	/**
	 * A button that carries the action id; the caller sets its click listener.
	 *
	 * @param gravity the gravity of the button's text
	 */
	public static View createButton(Context ctx, int id, String label, int gravity, HandlerConfig style) {
		CommandButton button = new CommandButton(ctx, id);
		ViewIdMapper.setCommandId(button, id);
		button.setText(label);
		button.setGravity(gravity);
		button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		applyStyle(ctx, button, style, null);
		return button;
	}

	/**
	 * Adds the field's title and the field to the layout.
	 *
	 * @param track true to add the field to views
	 * @return the field
	 */
	public static EditText createEditField(Context ctx, EditItem item, LinearLayout layout, boolean track, ArrayList<View> views, HandlerConfig style) {
		TextView title = createLabel(ctx, item.getLabel().getText(), style, null);
		ViewIdMapper.setTitleFieldId(title, item.getFieldId());
		layout.addView(title);

		EditText field = new EditText(ctx);
		ViewIdMapper.setFieldId(field, item.getFieldId());
		int inputType = item.isNumeric() ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT;
		if (item.isHidden()) {
			inputType |= item.isNumeric() ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
		field.setInputType(inputType);
		field.setSingleLine(true);
		if (item.getMaxLength() > 0) {
			field.setFilters(new InputFilter[] { new InputFilter.LengthFilter(item.getMaxLength()) });
		}
		if (item.getValue() != null) {
			field.setText(item.getValue());
		}
		field.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		applyStyle(ctx, field, style, null);
		layout.addView(field);
		if (track) {
			views.add(field);
		}
		return field;
	}

	/**
	 * A text view; the caller adds it to its layout.
	 *
	 * @param typeface a typeface that replaces the style's font, or null
	 */
	public static TextView createLabel(Context ctx, String text, HandlerConfig style, Typeface typeface) {
		TextView view = new TextView(ctx);
		view.setText(text);
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setPadding(0, dp(ctx, ITEM_SPACING), 0, 0);
		applyStyle(ctx, view, style, typeface);
		return view;
	}

	/** The item's text view, in the current activity; the caller adds it to its layout. */
	public static TextView createTextView(TextItem item) {
		TextView view = createLabel(DPMobileApplication.getCurrentActivity(), item.getText(), item.getStyle(), null);
		ViewIdMapper.setLabelId(view, item.getLabelId());
		return view;
	}

	/**
	 * Sets the header's menu button: its icon, and the item's action when tapped.
	 */
	public static void configureHeaderButton(ImageButton button, MenuItem2 item, BitmapDrawable icon) {
		final int id = item.getId();
		button.setImageDrawable(icon);
		button.setEnabled(item.isEnabled());
		ViewIdMapper.setCommandId(button, id);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getInstance().performAction(id);
			}
		});
	}

	/**
	 * Adds a row for the menu entry: its name, with its second line under it when it has one.
	 *
	 * @param screenState the type of the screen the row is on
	 * @param shakeEnabled whether shaking skips the screen
	 */
	public static void addMenuItem(MenuItem2 item, LinearLayout layout, int screenState, DisplayMetrics metrics, boolean shakeEnabled, boolean track, ArrayList<View> views) {
		Context ctx = layout.getContext();
		CommandButton row = new CommandButton(ctx, item.getId());
		ViewIdMapper.setCommandId(row, item.getId());
		String text = item.getSettings().getName();
		if (item.getSettings().getLabel() != null) {
			text = text + "\n" + item.getSettings().getLabel();
		}
		row.setText(text);
		row.setAllCaps(false);
		row.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		row.setMinHeight(Math.round(ROW_HEIGHT * metrics.density));
		row.setEnabled(item.isEnabled());
		row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		applyStyle(ctx, row, item.getSettings().getParams(), null);
		row.setOnClickListener((View.OnClickListener) AppManager.getInstance());
		layout.addView(row);
		if (track) {
			views.add(row);
		}
	}

	/** Adds the label and value row. */
	public static void addImage(Context ctx, ImageItem item, LinearLayout layout, boolean track, ArrayList<View> views) {
		LinearLayout row = new LinearLayout(ctx);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView label = createLabel(ctx, item.getLabel().getText(), item.getLabel().getPattern(), null);
		label.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		TextView value = createLabel(ctx, item.getValue().getText(), item.getValue().getPattern(), null);
		value.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		value.setGravity(Gravity.END);
		row.addView(label);
		row.addView(value);
		layout.addView(row);
		if (track) {
			views.add(row);
		}
	}

	/** Adds a button for the single answer. */
	public static void addOption(Context ctx, OptionItem item, LinearLayout layout, boolean track, ArrayList<View> views) {
		View button = createButton(ctx, item.getId(), item.getLabel().getText(), Gravity.CENTER, null);
		button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		button.setOnClickListener((View.OnClickListener) AppManager.getInstance());
		layout.addView(button);
		if (track) {
			views.add(button);
		}
	}

	/**
	 * Adds empty space.
	 *
	 * @param spacing the height of the space, in dp
	 */
	public static void addSpacer(int spacing, LinearLayout layout, int screenState, boolean shakeEnabled, boolean track, ArrayList<View> views) {
		View space = new View(layout.getContext());
		space.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(layout.getContext(), spacing)));
		layout.addView(space);
		if (track) {
			views.add(space);
		}
	}

	/** Adds the two answers as buttons side by side. */
	public static void addChoice(Context ctx, ChoiceItem item, LinearLayout layout, boolean track, ArrayList<View> views, HandlerConfig style) {
		ViewGroup group = createGroup(ctx);
		View first = createButton(ctx, item.getFirstId(), item.getFirstLabel().getText(), Gravity.CENTER, style);
		View second = createButton(ctx, item.getSecondId(), item.getSecondLabel().getText(), Gravity.CENTER, style);
		first.setOnClickListener((View.OnClickListener) AppManager.getInstance());
		second.setOnClickListener((View.OnClickListener) AppManager.getInstance());
		group.addView(first);
		group.addView(second);
		layout.addView(group);
		if (track) {
			views.add(group);
		}
	}

	/** Shows a single centered text, such as the start-up text, in the layout. */
	public static void showText(Context ctx, LinearLayout layout, String text) {
		TextView view = new TextView(ctx);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(view);
	}

	/** A dialog builder with the list's title; the caller adds the rows. */
	public static AlertDialog.Builder createChoiceDialog(Context ctx, ChoiceModel model) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(model.getTitle());
		return builder;
	}

	private static int dp(Context ctx, int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics()));
	}
}
