package b4;

import config.ParameterSet;

import geo.GeolocationSettings;

import registry.ComponentRegistry;

/**
 * The parameters section of the config: its messages, the default parameters of the config
 * request, the location settings and the name of the screen a push notification opens.
 */
public class ParameterSettings extends ComponentRegistry {

    private ParameterSet defaults = new ParameterSet();

    private GeolocationSettings geolocationSettings = new GeolocationSettings();

    private NotificationSettings notificationSettings = new NotificationSettings();

    public ParameterSettings() {
        super();
    }

    public ParameterSet getDefaults() {
        return defaults;
    }

    public GeolocationSettings getGeolocationSettings() {
        return geolocationSettings;
    }

    public NotificationSettings getNotificationSettings() {
        return notificationSettings;
    }

    /**
     * What a received push notification opens.
     */
    public static class NotificationSettings {

        private String targetName;

        public String getTargetName() {
            return targetName;
        }
    }
}
