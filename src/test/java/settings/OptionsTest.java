/*
 * Checks that setDefaultMode(true) sets mode 1 and setDefaultMode(false) sets it back to 0.
 */
package settings;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OptionsTest {

    @Test
    public void theDefaultModeSetterSetsAndLeavesTheDefaultMode() {
        Options options = new Options();
        options.setDefaultMode(true);
        assertEquals(1, options.getMode());
        options.setDefaultMode(false);
        assertEquals(0, options.getMode());
    }
}
