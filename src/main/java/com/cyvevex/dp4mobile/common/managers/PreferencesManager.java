package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.dp4mobile.common.utils.AbstractStaticProperties;

import java.util.Locale;

/**
 * The user's preferences: the default identity provider and domain of the stored credentials
 * (from the static properties) and the language requests are made in (the device's).
 */
public final class PreferencesManager {

    private static final PreferencesManager instance = new PreferencesManager();

    private final LocaleSettings localeSettings = new LocaleSettings();

    /** Set once the user has logged in after an activation. */
    private boolean loggedIn;

    private PreferencesManager() {
    }

    public static PreferencesManager getInstance() {
        return instance;
    }

    public String getDefaultIdp() {
        return AbstractStaticProperties.getProperty("credentials.defaultProvider");
    }

    public String getDefaultDomain() {
        return AbstractStaticProperties.getProperty("credentials.defaultDomain");
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public LocaleSettings getLocaleSettings() {
        return localeSettings;
    }

    /**
     * The language requests are made in.
     */
    public static final class LocaleSettings {

        public String getLanguageCode() {
            return Locale.getDefault().getLanguage();
        }
    }
}
