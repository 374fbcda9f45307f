package com.cyvevex.dp4mobile.common.models;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The push notifications kept for the user, newest last, and the devices registered for push.
 * It is stored as its Java serialization.
 */
public class NotificationsStack implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<NotificationModel> notifications = new ArrayList<NotificationModel>();

    private final ArrayList<String> registeredDevices = new ArrayList<String>();

    public NotificationsStack() {
    }

    /**
     * Puts the notification on top, removing an equal one kept before.
     */
    public void setNotification(NotificationModel notification) {
        notifications.remove(notification);
        notifications.add(notification);
    }

    /**
     * @return the notification on top, or null when none is kept
     */
    public NotificationModel getNotification() {
        return notifications.isEmpty() ? null : notifications.get(notifications.size() - 1);
    }

    /**
     * Drops the notification on top.
     */
    public void clearNotification() {
        if (!notifications.isEmpty()) {
            notifications.remove(notifications.size() - 1);
        }
    }

    /**
     * @return a copy of the kept notifications, oldest first
     */
    public ArrayList<NotificationModel> list() {
        return new ArrayList<NotificationModel>(notifications);
    }

    public List<String> getRegisteredDevices() {
        return registeredDevices;
    }

    public byte[] serialize() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(this);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
