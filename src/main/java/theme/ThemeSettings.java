/*
 * Holds the page theme as one colour and one font per text part (title, header, buttons, body),
 * plus separate icon and accent colours, exposed only through getters.
 */
package theme;

import registry.RgbColor;

/**
 * The colours and fonts of the title, header, buttons and body of every page, with the icon
 * and accent colours.
 */
public class ThemeSettings {

    /**
     * RgbColor keeps its components in final fields, so a colour handed out by a getter cannot be
     * altered through it.
     */
    private RgbColor titleColor;

    private String titleFont;

    private RgbColor headerColor;

    private String headerFont;

    private RgbColor buttonColor;

    private String buttonFont;

    private RgbColor bodyColor;

    private String bodyFont;

    /**
     * Icon and accent have a colour but no font.
     */
    private RgbColor iconColor;

    private RgbColor accentColor;

    public RgbColor getTitleColor() {
        return titleColor;
    }

    public String getTitleFont() {
        return titleFont;
    }

    public RgbColor getHeaderColor() {
        return headerColor;
    }

    public String getHeaderFont() {
        return headerFont;
    }

    public RgbColor getButtonColor() {
        return buttonColor;
    }

    public String getButtonFont() {
        return buttonFont;
    }

    public RgbColor getBodyColor() {
        return bodyColor;
    }

    public String getBodyFont() {
        return bodyFont;
    }

    public RgbColor getIconColor() {
        return iconColor;
    }

    public RgbColor getAccentColor() {
        return accentColor;
    }
}
