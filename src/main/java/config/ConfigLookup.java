package config;

import com.cyvevex.dp4mobile.common.utils.AbstractStaticProperties;

/**
 * Looks a value up in the app's static properties.
 */
public final class ConfigLookup {

    private ConfigLookup() {
    }

    /**
     * @return the property under the name, or the fallback when there is none
     */
    public static String lookup(String name, String fallback) {
        String value = AbstractStaticProperties.getProperty(name);
        return value != null ? value : fallback;
    }
}
