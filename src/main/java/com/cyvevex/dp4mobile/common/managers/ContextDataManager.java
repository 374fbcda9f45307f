package com.cyvevex.dp4mobile.common.managers;

import java.util.EnumMap;
import java.util.Map;

/**
 * Data handed between the steps of a flow: one value per type, remembered with the origin it
 * came from (a link, a notification, the server, the scanner). A value stays until it is
 * replaced or cleared.
 */
public final class ContextDataManager {

    /** The kinds of data a flow hands on. */
    public enum Type {
        DATA_FIELDS,
        RESPONSE,
        USER_ID,
        CHALLENGE_KEY,
        SECURE_CHANNEL_MESSAGE,
        SECURE_CHANNEL_ACTION_ID,
        TRANSACTION_LIST,
        SELECTED_TRANSACTION,
        GEOLOCATION_STATUS_ACQUIRED
    }

    /** Where a value came from; UNDEFINED when the saver does not say. */
    public enum Origin {
        UNDEFINED,
        AUTOLAUNCH,
        NOTIFICATION,
        SERVER,
        SCANNER
    }

    /** The steps of a flow. */
    public enum FlowStep {
        SIGNATURE_BACKUP
    }

    private static final Map<Type, Object> values = new EnumMap<Type, Object>(Type.class);

    private static final Map<Type, Origin> origins = new EnumMap<Type, Origin>(Type.class);

    private ContextDataManager() {
    }

    /**
     * Starts with no data.
     */
    public static synchronized void initialize() {
        values.clear();
        origins.clear();
    }

    public static synchronized void save(Object data, Type type) {
        save(data, type, Origin.UNDEFINED);
    }

    /**
     * Keeps the data under its type, replacing what was there.
     */
    public static synchronized void save(Object data, Type type, Origin origin) {
        values.put(type, data);
        origins.put(type, origin);
    }

    /**
     * @return the data kept under the type, whatever its origin, or null
     */
    public static synchronized Object load(Type type) {
        return values.get(type);
    }

    /**
     * @return the data kept under the type if it came from the origin (UNDEFINED asks for any
     *         origin), or null
     */
    public static synchronized Object load(Type type, Origin origin) {
        if (origin != Origin.UNDEFINED && origin != origins.get(type)) {
            return null;
        }
        return values.get(type);
    }

    public static synchronized void clear(Type type) {
        values.remove(type);
        origins.remove(type);
    }
}
