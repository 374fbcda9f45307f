package d4;

import theme.ThemeSettings;

/**
 * The display settings of the config: the theme of the pages and whether dark mode is on.
 */
public class DisplaySettings {

    private boolean darkMode;

    private ThemeSettings themeSettings = new ThemeSettings();

    public boolean isDarkMode() {
        return darkMode;
    }

    public ThemeSettings getThemeSettings() {
        return themeSettings;
    }
}
