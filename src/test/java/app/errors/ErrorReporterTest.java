/*
 * Checks that describeException writes a chain of causes in order. The outermost message comes
 * first, then the nested ControllerException's message, then the root's class name, ending with
 * the root's message.
 */
package app.errors;

import static org.junit.Assert.assertTrue;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

import org.junit.Test;

public class ErrorReporterTest {

    @Test
    public void theDescriptionWalksTheWholeCauseChain() {
        Throwable root = new IllegalStateException("disk full");
        String text = ErrorReporter.describeException(new ControllerException("Could not save", new ControllerException("Write failed", root)));
        assertTrue(text, text.startsWith("Could not save"));
        int second = text.indexOf("Write failed");
        int third = text.indexOf(IllegalStateException.class.getName());
        // second > 0 also proves the nested message is not the text's opening.
        assertTrue(text, second > 0 && third > second);
        assertTrue(text, text.endsWith("disk full"));
    }
}
