/*
 * Checks how ErrorEvents builds a DialogModel from a controller exception, from a plain text, and
 * from a title with a text. Each case reads back the message, the error id, and the progress and
 * finish flags that the factory set.
 */
package app.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

import items.DialogModel;

import org.junit.Test;

public class ErrorEventsTest {

    @Test
    public void anErrorBecomesAMessageDialogNamedByItsKey() {
        // The exception's first argument, its key, becomes the dialog's error id. Its second
        // argument, the text, becomes the message. The cause shows up in neither.
        DialogModel dialog = ErrorEvents.fromException(new ControllerException("pin.wrong", "Wrong PIN", new IllegalStateException()));
        assertEquals("Wrong PIN", dialog.getMessage());
        assertEquals("pin.wrong", dialog.getErrorId());
        assertFalse(dialog.isProgress());
        assertFalse(dialog.isFinish());
        // The message and id read the same after clearPending, so clearing does not erase them.
        dialog.clearPending();
        assertEquals("Wrong PIN", dialog.getMessage());
        assertEquals("pin.wrong", dialog.getErrorId());
    }

    @Test
    public void onlyTheFlaggedErrorEndsTheAppWhenCancelled() {
        // The boolean passed to createWithFlag sets the dialog's finish flag directly, for the
        // same key and text.
        assertTrue(ErrorEvents.createWithFlag(new ControllerException("k", "m"), true).isFinish());
        assertFalse(ErrorEvents.createWithFlag(new ControllerException("k", "m"), false).isFinish());
    }

    @Test
    public void messagesAndTitledMessages() {
        DialogModel plain = ErrorEvents.createMessage("Saved");
        assertEquals("Saved", plain.getMessage());
        // A plain message carries no error id, so a null id marks a dialog that did not come from
        // an error.
        assertNull(plain.getErrorId());
        assertFalse(plain.isProgress());
        DialogModel titled = ErrorEvents.create("Server", "No answer");
        // The titled form starts the message with the title and ends it with the text. It also
        // reuses the title as the error id. Whatever sits between the two is left unchecked.
        assertTrue(titled.getMessage().startsWith("Server"));
        assertTrue(titled.getMessage().endsWith("No answer"));
        assertEquals("Server", titled.getErrorId());
    }
}
