package com.cyvevex.dp4mobile.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.accounts.Account;
import app.accounts.MainAccount;
import app.auth.RequestDispatcher;
import app.flow.ScanFlowController;
import app.flow.TestScreen;
import app.state.ShippedConfig;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

import flow.AddFlowController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import strings.StringTable;

import java.util.Hashtable;

/**
 * Links as the activity hands them to ActionDispatcher.dispatch, with the shipped configuration.
 * The action is read three characters past the start of the link's marker (entry 2569), whose
 * real text is hidden: here the action read keeps the token's last characters, so the shipped
 * entries are renamed to the action a link reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionDispatcherTest {

    private static final String MARKER = StringTable.get(2569);

    private final TestScreen screen = new TestScreen();

    /** The action the link {@code MARKER + name} reads. */
    private static String action(String name) {
        return MARKER.substring(3) + name;
    }

    @Before
    public void anAccountAndACatalogEntry() throws Exception {
        ShippedConfig.install("envelopeCodec.items.0.@name = " + action("Sign") + "\n"
                + "cipherEngine.items.0.@name = " + action("activate") + "\n");
        DPMobileApplication.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        Account account = MainAccount.store();
        BackupManager.getInstance().getState().setCurrent(account);
        AppManager.getInstance().attachActivity(screen);
    }

    @Test
    public void aLinkToACatalogEntryStartsItsTokenFlow() {
        ActionDispatcher.dispatch("app" + MARKER + "Sign");
        assertTrue(screen.dialogs.toString(), AppManager.getInstance().getFlow() instanceof ScanFlowController);
        assertEquals(6, screen.getCurrentStep());
    }

    @Test
    public void aLinkToASectionShowsItsActivationForm() {
        ActionDispatcher.dispatch("app" + MARKER + "activate");
        assertTrue(screen.dialogs.toString(), AppManager.getInstance().getFlow() instanceof AddFlowController);
        assertEquals(32, screen.getCurrentStep());
        assertEquals("Activate", screen.last().getTitle());
    }

    @Test
    public void aLinkToAnUnknownActionIsRefused() {
        ActionDispatcher.dispatch("app" + MARKER + "nothing");
        assertEquals("This link can't be opened.", screen.dialogs.get(0).getMessage());
    }

    /**
     * The RequestDispatcher's action (entry 2571) is never the action a link reads here
     * (ActionDispatcher.java:193, entry 2569), so its request is entered directly: without its
     * addresses it is refused with its message; whole and without a network, it sends the user
     * back to its address.
     */
    @Test
    public void theRequestDispatchersRequest() throws Exception {
        try {
            RequestDispatcher.getInstance().loadConfig(new Hashtable<>());
            fail();
        } catch (ControllerException e) {
            assertEquals("The link's request is not valid.", e.getMessage());
        }
        Hashtable<String, String> request = new Hashtable<>();
        String back = SecureResourceManager.getCurrentConfig().getRegistry().getAllowedUrls().get(0).getHost() + "back";
        for (int key = 4736; key <= 4739; key++) {
            request.put(StringTable.get(key), back);
        }
        RequestDispatcher.getInstance().loadConfig(request);
        RequestDispatcher.getInstance().startTransaction();
        Intent sent = shadowOf(DPMobileApplication.getCurrentActivity()).getNextStartedActivity();
        assertTrue(sent.getDataString(), sent.getDataString().startsWith(back));
    }
}
