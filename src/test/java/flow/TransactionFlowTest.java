/*
 * Drives TransactionFlow over an item-list page of two transactions and checks row selection,
 * going back, ids past the list, and a server reply that has no list. The setup installs the
 * shipped configuration, makes the main account current and shows the main screen. It then makes
 * the flow current and saves the list in ContextDataManager before it shows the page, so the flow
 * and the page hold the same two entries. The third test instead starts from the home page and
 * talks to a local JSON server.
 */
package flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import app.accounts.Account;
import app.accounts.MainAccount;
import app.flow.TestScreen;
import app.pages.PageFactory;
import app.state.ShippedConfig;
import app.task.JsonReplyServer;

import items.TextItem;

import channel.ChannelInfo;
import channel.ChannelRule;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.managers.AppManager;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;


import nodes.Endpoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import strings.StringTable;

import java.util.Arrays;
import java.util.List;

/**
 * The server's pending transactions of the shipped catalog's endpoint. Its requests carry the active
 * profile's device id, which profiles don't hold yet, so the list is entered here as the list task
 * shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionFlowTest {

    private final TestScreen screen = new TestScreen();
    private final AppManager manager = AppManager.getInstance();
    private TransactionFlow flow;

    @Before
    public void theListOfTwoTransactions() throws Exception {
        ShippedConfig.install();
        DPMobileApplication.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        Account account = MainAccount.store();
        BackupManager.getInstance().getState().setCurrent(account);
        manager.attachActivity(screen);
        manager.showMainScreen();

        // The endpoint is the second item of the shipped envelope codec; the cast throws if the
        // configuration puts another kind of item there.
        Endpoint endpoint = (Endpoint) SecureResourceManager.getCurrentConfig().getEnvelopeCodec().getItems().get(1);
        List<ChannelInfo> list = Arrays.asList(transaction("Rent", "Rent to Bob"), transaction("Gift", "Gift to Ann"));
        flow = new TransactionFlow(screen, endpoint, null);
        manager.setCurrentFlow(flow);
        // The list is stored as coming from the server, in the same order as the page's rows.
        ContextDataManager.save(list, ContextDataManager.Type.TRANSACTION_LIST, ContextDataManager.Origin.SERVER);
        screen.showPage(PageFactory.createItemListPage(endpoint, list));
    }

    @Test
    public void aRowShowsItsTransactionAndBackEndsTheFlow() throws Exception {
        // Action 201 opens the second row, and the first item on its page is that transaction's
        // rule text, "Gift to Ann".
        screen.act(201, 8);
        assertEquals("Gift to Ann", ((TextItem) screen.last().getItems().get(0)).getText());
        // Action 0 from the detail page ends the flow, so the manager has no current flow.
        screen.act(0, 1);
        assertNull(manager.getFlow());
    }

    @Test
    public void idsPastTheListAreIgnored() throws Exception {
        int shown = screen.pages.size();
        // With two rows, 202 lies past the list, so no page is pushed and the current step stays
        // where the setup left it.
        flow.onAction(202);
        assertEquals(shown, screen.pages.size());
        assertEquals(13, screen.getCurrentStep());
    }

    /**
     * The home page's transactions (8) ask the shipped endpoint's server for the list; a reply
     * without one shows the endpoint's message.
     */
    @Test
    public void aReplyWithoutAListShowsTheEndpointsMessage() throws Exception {
        // The reply has a count but no list; try-with-resources closes the server on port 8765
        // even when an assertion fails.
        try (JsonReplyServer server = new JsonReplyServer("{\"count\":\"0\"}", 8765)) {
            manager.showMainScreen();
            screen.act(8, () -> screen.dialogs.stream().anyMatch(d -> d.getErrorId() != null));
            // Exactly one request is made, to /transactions.
            assertEquals("[/transactions]", server.paths.toString());
            assertEquals("The server has no transactions for this device.", screen.dialogs.get(screen.dialogs.size() - 1).getMessage());
        }
    }

    /**
     * Builds one transaction whose label is also its primary value in lower case ("Rent" gives
     * "rent") and whose single rule holds the detail text shown on the row's page.
     */
    private static ChannelInfo transaction(String label, String detail) {
        ChannelRule rule = new ChannelRule();
        rule.setValue(detail);
        ChannelInfo info = new ChannelInfo();
        info.setLabel(label);
        info.setPrimaryValue(label.toLowerCase());
        info.setRules(Arrays.asList(rule));
        return info;
    }
}
