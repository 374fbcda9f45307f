package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.state.ShippedConfig;

import com.cyvevex.dp4mobile.common.managers.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The secure channel flow of a catalog account, as the home page's id 500 + i starts it. */
@RunWith(RobolectricTestRunner.class)
public class SecureChannelControllerTest {

    private static final String CATALOG = "envelopeCodec.items.0 = nodes.Account\n"
            + "envelopeCodec.items.0.@name = Messages\n"
            + "envelopeCodec.items.0.@format.s4838 = This is no message.\n";

    private final TestScreen screen = new TestScreen();
    private final AppManager manager = AppManager.getInstance();

    @Before
    public void theEntryPage() throws Exception {
        ShippedConfig.install(CATALOG);
        manager.attachActivity(screen);
        manager.showMainScreen();
        screen.act(500, 38);
        assertTrue(manager.getFlow() instanceof SecureChannelController);
    }

    @Test
    public void backFromTheEntryPageEndsTheFlow() throws Exception {
        screen.act(0, 1);
        assertEquals(1, screen.getCurrentStep());
        assertNull(manager.getFlow());
    }

    @Test
    public void aTextThatIsNoMessageIsRefusedAndCancellingTheErrorKeepsTheEntryPage() throws Exception {
        screen.inputs.put(12, "not a message");
        screen.act(17, () -> !screen.dialogs.isEmpty());
        assertEquals("This is no message.", screen.dialogs.get(0).getMessage());
        int shown = screen.pages.size();
        manager.cancelAction();
        screen.await(() -> screen.pages.size() > shown);
        assertEquals(shown + 1, screen.pages.size());
        assertEquals(38, screen.getCurrentStep());
        assertTrue(manager.getFlow() instanceof SecureChannelController);
    }
}
