package app.pages;

import java.util.ArrayList;
import java.util.List;

import items.ActionSpec;
import items.EditItem;
import items.ScreenItem;
import registry.HandlerConfig;
import registry.RgbColor;

/**
 * A screen as the controller hands it to the activity: its type, title, theme, items and
 * commands. {@link PageFactory} builds it; the activity only reads it.
 * <p>
 * A centered page with no items is a scan screen: the activity opens the scanner, in the mode
 * given by the page's section id, instead of drawing it. A page with a border frames its
 * values. The theme's colours colour the title, the header and the background; text the theme
 * gives a font for is emphasised.
 */
public class Page {

	/** The asset name of the header's notification button. */
	static final String NOTIFICATION_ICON = "notifications.png";

	private int pageType;
	private String title;
	private String description;
	private boolean showBorder;
	private boolean centered;
	private boolean skipAllowed;
	private int sectionId;
	private RgbColor titleColor;
	private String titleFont;
	private RgbColor headerColor;
	private String headerFont;
	private RgbColor buttonColor;
	private String buttonFont;
	private RgbColor bodyColor;
	private String bodyFont;
	private RgbColor iconColor;
	private final List<ScreenItem> items = new ArrayList<ScreenItem>();
	private final List<ActionSpec> actions = new ArrayList<ActionSpec>();

	public void setPageType(int pageType) {
		this.pageType = pageType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setShowBorder(boolean showBorder) {
		this.showBorder = showBorder;
	}

	public void setCentered(boolean centered) {
		this.centered = centered;
	}

	public void setSkipAllowed(boolean skipAllowed) {
		this.skipAllowed = skipAllowed;
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}

	public void setTitleColor(RgbColor titleColor) {
		this.titleColor = titleColor;
	}

	public void setTitleFont(String titleFont) {
		this.titleFont = titleFont;
	}

	public void setHeaderColor(RgbColor headerColor) {
		this.headerColor = headerColor;
	}

	public void setHeaderFont(String headerFont) {
		this.headerFont = headerFont;
	}

	public void setButtonColor(RgbColor buttonColor) {
		this.buttonColor = buttonColor;
	}

	public void setButtonFont(String buttonFont) {
		this.buttonFont = buttonFont;
	}

	public void setBodyColor(RgbColor bodyColor) {
		this.bodyColor = bodyColor;
	}

	public void setBodyFont(String bodyFont) {
		this.bodyFont = bodyFont;
	}

	/** Set only while push notifications can arrive; the header then shows its notification button. */
	public void setIconColor(RgbColor iconColor) {
		this.iconColor = iconColor;
	}

	public void addItem(ScreenItem item) {
		items.add(item);
	}

	public void addAction(ActionSpec action) {
		actions.add(action);
	}

	/** The page type, which is also the screen's id. */
	public int getScreenType() {
		return pageType;
	}

	public String getTitle() {
		return title;
	}

	/** True for a scan screen. */
	public boolean isScanRequired() {
		return centered;
	}

	/** The kind of code a scan screen reads. */
	public int getScanMode() {
		return sectionId;
	}

	/** True when the page's values are framed. */
	public boolean isTrackingViews() {
		return showBorder;
	}

	/** The title's style, or null when the theme gives no title font. */
	public HandlerConfig getTitleStyle() {
		return style(titleFont, titleColor);
	}

	public RgbColor getTitleColor() {
		return titleColor;
	}

	public RgbColor getHeaderColor() {
		return headerColor;
	}

	/** The asset name of the header's notification button, or null for none. */
	public String getHeaderIcon() {
		return iconColor != null ? NOTIFICATION_ICON : null;
	}

	/** The asset name of the background picture: the theme gives none, so this is null. */
	public String getBackgroundName() {
		return null;
	}

	/** The background colour. */
	public RgbColor getBackgroundColor() {
		return bodyColor;
	}

	/** The style of the background picture: the theme gives none, so this is null. */
	public String getBackgroundStyle() {
		return null;
	}

	public List<ScreenItem> getItems() {
		return items;
	}

	public List<ActionSpec> getActions() {
		return actions;
	}

	/** The style of buttons and choices, or null for the default. */
	public HandlerConfig getLabelStyle() {
		return style(buttonFont, buttonColor);
	}

	/** The style of input fields, or null for the default. */
	public HandlerConfig getValueStyle() {
		return style(bodyFont, null);
	}

	/** True when shaking the device skips this screen. */
	public boolean isShakeEnabled() {
		return skipAllowed;
	}

	/** Puts the text into the page's first input field. */
	public void setInput(String input) {
		for (ScreenItem item : items) {
			if (item instanceof EditItem) {
				((EditItem) item).setValue(input);
				return;
			}
		}
	}

	/**
	 * A style for text the theme gives a font for: emphasised, in the normal mode. The colour is
	 * read on its own (getTitleColor), so the style doesn't carry it.
	 */
	private static HandlerConfig style(String font, RgbColor color) {
		if (font == null) {
			return null;
		}
		HandlerConfig style = new HandlerConfig();
		style.setKey(true);
		return style;
	}
}
