package items;

import registry.ConfigSettings;

/**
 * A menu entry that runs its action id: a row of a list screen, or the header's menu button.
 */
public class MenuItem2 extends ScreenItem {

	private final ConfigSettings settings;
	private final int id;
	private final boolean header;
	private final boolean enabled;

	public MenuItem2(ConfigSettings settings, int id) {
		this(settings, id, false, true);
	}

	public MenuItem2(ConfigSettings settings, int id, boolean header) {
		this(settings, id, header, true);
	}

	/**
	 * @param settings the entry's name, second line and style; a header entry's name is its icon
	 * @param id the action id
	 * @param header true for the header's menu button, false for a row
	 * @param enabled false when the entry can't be used yet
	 */
	public MenuItem2(ConfigSettings settings, int id, boolean header, boolean enabled) {
		this.settings = settings;
		this.id = id;
		this.header = header;
		this.enabled = enabled;
	}

	public ConfigSettings getSettings() {
		return settings;
	}

	public int getId() {
		return id;
	}

	public boolean isHeader() {
		return header;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public Icon getIcon() {
		return new Icon(settings.getName(), settings.getLabel());
	}

	/** How the entry shows as an icon: the picture's asset name and the text that describes it. */
	public static class Icon {

		private final String iconPath;
		private final String text;

		Icon(String iconPath, String text) {
			this.iconPath = iconPath;
			this.text = text;
		}

		public String getIconPath() {
			return iconPath;
		}

		public String getText() {
			return text;
		}
	}
}
