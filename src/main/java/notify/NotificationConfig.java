package notify;

import strings.StringTable;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;

import com.cyvevex.digipass.sdk.utils.notification.client.exceptions.NotificationSDKClientException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A configuration class that can be used for Push notifications.
 */
public class NotificationConfig {

    /** The unique instance of the NotificationConfig. */
    private static NotificationConfig instance;

    /** The notification status icon id. */
    private int iconResId;

    /** The notification layout resource id. */
    private int layoutResId;

    /** The notification's background color. */
    private int color;

    /** The notification title. */
    private String title;

    /** The notification key. */
    private String key;

    /** The notification channel id. */
    private String channel;

    /** Indicates whether push notifications are enabled or not. */
    private boolean enabled;

    /**
     * Private constructor because it is a singleton.
     *
     * @param context application context
     */
    private NotificationConfig(Context context) {

        // The key is loaded first, so a missing key is reported before any resource problem. Icon
        // and layout are resolved before the color, title, channel and flag.
        try {

            Properties properties = loadProperties(context);

            loadKey(properties);
            loadIconResource(properties, context);
            loadLayoutResource(properties, context);
            loadColor(properties);
            loadTitle(properties, context);
            loadChannel(properties);
            loadEnabled(properties);
        }
        catch (NotificationSDKClientException e) {

            throw sneakyThrow(e);
        }
        catch (Exception e) {

            throw sneakyThrow(new NotificationSDKClientException(-5459));
        }
    }

    /**
     * Creates a new NotificationConfig instance if it doesn't exist yet and returns it.
     * Otherwise, returns the current unique instance of NotificationConfig
     *
     * @param context the application's context
     * @return the unique NotificationConfig instance
     * @throws NotificationSDKClientException in case of a problem while loading the configuration
     */
    public static NotificationConfig getInstance(Context context) throws NotificationSDKClientException {
        // The first context passed wins, and later contexts are ignored. If loading throws, no
        // instance is stored and the next call tries again.
        if (instance == null) {
            instance = new NotificationConfig(context);
        }
        return instance;
    }

    /**
     * Returns the instance's notification logo resource id.
     *
     * @return the notification logo resource id
     */
    public int getIconResId() {
        return iconResId;
    }

    /**
     * Returns the instance's notification layout resource id.
     *
     * @return the notification layout resource id
     */
    public int getLayoutResId() {
        return layoutResId;
    }

    /**
     * Returns the notification layout resource background color.
     *
     * @return the notification layout background color
     */
    public int getColor() {
        return color;
    }

    /**
     * Returns the instance's notification header text.
     *
     * @return the notification header text
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the instance's notification key.
     *
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * Returns the instance's Android notification channel ID.
     *
     * @return the notification channel ID
     */
    public String getChannel() {
        return channel;
    }

    /**
     * Indicates whether Push notifications are enabled.
     *
     * @return whether Push notifications are enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the properties file, if it exists, as a Properties object.
     *
     * @param context the application's context
     * @return the properties file
     * @throws NotificationSDKClientException in case of a problem while loading the configuration
     */
    private static Properties loadProperties(Context context) throws NotificationSDKClientException {
        // A null context is rejected with -5457 before any asset access.
        if (context == null) {
            throw new NotificationSDKClientException(-5457);
        } else {
            Properties properties = new Properties();
            InputStream input = null;
            try {
                AssetManager assetManager = context.getAssets();
                String[] assets = assetManager.list(StringTable.get(86));
                String file = null;
                // The first asset whose name contains either marker is used, in the order the
                // asset manager lists them.
                for (String asset : assets) {
                    if (asset != null
                            && (asset.contains(StringTable.get(87))
                            || asset.contains(StringTable.get(88)))) {
                        file = asset;
                        break;
                    }
                }
                // When no matching file exists, the code is -5459, the same as for read failures.
                if (file == null) {
                    throw new NotificationSDKClientException(-5459);
                }
                input = assetManager.open(StringTable.get(86) + "/" + file);
                properties.load(input);
                return properties;
            } catch (NullPointerException | IOException exception) {
                throw new NotificationSDKClientException(- 5459);
            } finally {
                // The stream is closed on every path, and a failure to close is ignored so it
                // cannot hide the result.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Loads and stores the notification key.
     *
     * @param properties the properties
     * @throws NotificationSDKClientException in case of a problem while loading the configuration
     */
    private void loadKey(Properties properties) throws NotificationSDKClientException {
        key = properties.getProperty(StringTable.get(93));
        // The key is required, and a null or empty value fails with -5462.
        if (ByteEncoder.isEmpty(key)) {
            throw new NotificationSDKClientException(-5462);
        }
    }

    /**
     * Loads the notification logo.
     *
     * @param properties the properties
     * @param context the application's context
     * @throws NotificationSDKClientException in case of a problem while loading the configuration
     */
    private void loadIconResource(Properties properties, Context context) throws NotificationSDKClientException {
        String resourceName = properties.getProperty(StringTable.get(90));
        // The icon is required. An empty name fails with -5464, and a name with the wrong suffix
        // fails with -5463.
        if (ByteEncoder.isEmpty(resourceName)) {
            throw new NotificationSDKClientException(-5464);
        } else if (resourceName.endsWith(StringTable.get(91))) {
            // This drops the last four characters, which matches the suffix check only while that
            // suffix is four characters long.
            String plainName = resourceName.substring(0, resourceName.length() - 4);
            Resources resources = context.getResources();
            String packageName = context.getPackageName();
            this.iconResId = resources.getIdentifier(plainName, StringTable.get(92), packageName);
            // getIdentifier returns 0 when no resource by that name exists in this package.
            if (iconResId == 0) {
                throw new NotificationSDKClientException(-5464);
            }
        } else {
            throw new NotificationSDKClientException(-5463);
        }
    }

    /**
     * Loads the notification layout resource.
     *
     * @param properties the properties
     * @param context the application's context
     * @throws NotificationSDKClientException in case of a problem while loading the configuration
     */
    private void loadLayoutResource(Properties properties, Context context) throws NotificationSDKClientException {
        String layoutName = properties.getProperty(StringTable.get(94));
        // The layout is optional. When it is absent, layoutResId stays 0.
        if (!ByteEncoder.isEmpty(layoutName)) {
            if (layoutName.endsWith(StringTable.get(95))) {
                // As with the icon, the last four characters are dropped before the lookup.
                String plainName = layoutName.substring(0, layoutName.length() - 4);
                Resources resources = context.getResources();
                String packageName = context.getPackageName();
                this.layoutResId = resources.getIdentifier(plainName, StringTable.get(96), packageName);
                // A named layout that cannot be resolved fails with -5465. A wrong suffix fails
                // with -5463, the same code as for the icon.
                if (layoutResId == 0) {
                    throw new NotificationSDKClientException(-5465);
                }
            } else {
                throw new NotificationSDKClientException(-5463);
            }
        }
    }

    /**
     * Loads the notification color.
     *
     * @param properties the properties
     * @throws NotificationSDKClientException in case of a problem while loading the configuration
     */
    private void loadColor(Properties properties) throws NotificationSDKClientException {
        String colorName = properties.getProperty(StringTable.get(82));
        // The color is optional. When it is absent, the color stays 0, and an unparseable value
        // fails with -5466.
        if (!ByteEncoder.isEmpty(colorName)) {
            try {
                color = Color.parseColor(colorName);
            } catch (IllegalArgumentException exception) {
                throw new NotificationSDKClientException(-5466);
            }
        }
    }

    /**
     * Loads the notification title.
     *
     * @param properties the properties
     * @param context the application's context
     */
    private void loadTitle(Properties properties, Context context) {
        String titleName = properties.getProperty(StringTable.get(83));
        // The value is first treated as a string resource name. If no such resource exists, the
        // value itself is used as the title.
        if (!ByteEncoder.isEmpty(titleName)) {
            Resources resources = context.getResources();
            String packageName = context.getPackageName();
            int titleId = resources.getIdentifier(titleName, StringTable.get(84), packageName);
            if (titleId != 0) {
                title = context.getString(titleId);
            } else {
                title = titleName;
            }
        } else {
            // When no title is configured, the default title is used.
            this.title = StringTable.get(85);
        }
    }

    /**
     * Loads the notification channel.
     *
     * @param properties the properties
     */
    private void loadChannel(Properties properties) {
        // The channel may be null when the property is absent.
        channel = properties.getProperty(StringTable.get(89));
    }

    private void loadEnabled(Properties properties) throws NotificationSDKClientException {
        String enabledStr = properties.getProperty(StringTable.get(97));
        // parseBoolean yields true only for "true", ignoring case, so any other value disables
        // notifications.
        if (!ByteEncoder.isEmpty(enabledStr)) {
            try {
                enabled = Boolean.parseBoolean(enabledStr);
            } catch (IllegalArgumentException exception) {
                throw new NotificationSDKClientException(-5466);
            }
        } else {
            // A missing or empty value means disabled.
            enabled = false;
        }
    }

    /**
     * This loads the configuration eagerly, so configuration errors surface at this call rather
     * than at first use.
     */
    public static void init(Context context) throws NotificationSDKClientException {

        getInstance(context);
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
