package com.cyvevex.dp4mobile.common.utils;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * The app's static properties: one shared instance, set by a subclass that says where the
 * properties are read from, and loaded once at start-up.
 */
public abstract class AbstractStaticProperties implements Serializable
{
    private static final long serialVersionUID = 1L;

    protected static AbstractStaticProperties instance;

    private final Properties properties = new Properties();

    public static AbstractStaticProperties getInstance() {
        return instance;
    }

    public static String getProperty(final String key) {
        return instance.properties.getProperty(key);
    }

    public void load() throws ControllerException {
        try (InputStream in = openPropertiesStream()) {
            properties.load(in);
        }
        catch (IOException e) {
            throw new ControllerException(e.getMessage(), e);
        }
    }

    protected abstract InputStream openPropertiesStream() throws ControllerException;
}
