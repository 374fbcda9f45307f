/*
 * Tests that NotificationsStack keeps the newest notification on top without duplicates, and that
 * the stack comes back intact from the bytes of serialize() when they are read with Java object
 * serialization.
 */
package com.cyvevex.dp4mobile.common.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

import org.junit.Test;

public class NotificationsStackTest {

    @Test
    public void newestIsOnTopAndSurvivesSerialization() throws Exception {
        NotificationsStack stack = new NotificationsStack();
        NotificationModel first = new NotificationModel("0012345678", "first", "1");
        NotificationModel second = new NotificationModel("0012345678", "second", "2");
        stack.setNotification(first);
        stack.setNotification(second);
        // Saving a kept notification again moves it on top instead of adding it twice.
        stack.setNotification(first);
        assertSame(first, stack.getNotification());
        assertEquals(2, stack.list().size());
        // list() runs from oldest to newest: after first was saved again, second sits at index 0
        // and first is on top.
        assertSame(second, stack.list().get(0));

        NotificationsStack copy = (NotificationsStack) new ObjectInputStream(
                new ByteArrayInputStream(stack.serialize())).readObject();
        assertEquals("first", copy.getNotification().getName());

        // clearNotification removes the top entry and exposes the one below; with none left,
        // getNotification returns null.
        copy.clearNotification();
        assertEquals("second", copy.getNotification().getName());
        copy.clearNotification();
        assertNull(copy.getNotification());
    }
}
