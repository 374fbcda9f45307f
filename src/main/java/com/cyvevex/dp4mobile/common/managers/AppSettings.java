package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.dp4mobile.common.utils.AbstractStaticProperties;

/**
 * The app's settings, read from its static properties: strict and test modes, the timeout of
 * a timed page (seconds), and the default and fallback values put into the entry text.
 */
public final class AppSettings {

    private static final AppSettings instance = new AppSettings();

    private final FormatConfig formatConfig = new FormatConfig();

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * @return true when pages build their own menu entries instead of sharing the config's
     */
    public static boolean isStrictMode() {
        return Boolean.parseBoolean(AbstractStaticProperties.getProperty("app.strictMode"));
    }

    /**
     * @return true when every device gets a menu entry
     */
    public boolean isTestMode() {
        return Boolean.parseBoolean(AbstractStaticProperties.getProperty("app.testMode"));
    }

    public int getTimeoutSeconds() {
        String value = AbstractStaticProperties.getProperty("app.timeoutSeconds");
        return value == null ? 0 : Integer.parseInt(value);
    }

    public FormatConfig getFormatConfig() {
        return formatConfig;
    }

    /**
     * The values substituted into an entry text.
     */
    public static final class FormatConfig {

        public String getDefaultValue() {
            return AbstractStaticProperties.getProperty("app.format.default");
        }

        public String getFallbackValue() {
            return AbstractStaticProperties.getProperty("app.format.fallback");
        }
    }
}
