package com.cyvevex.dp4mobile.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import app.accounts.Account;
import app.accounts.MainAccount;
import app.state.ShippedConfig;
import app.task.JsonReplyServer;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.models.NotificationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import strings.StringTable;

/**
 * A new push token, as the messaging service's new-token callback hands it on (the service's own
 * path stops before, at the connectivity service's hidden name in PushRegistration).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationManager2Test {

    /**
     * An account registered for push under another token reports the new one to the server; once
     * the server takes it, the account holds it, and the same token isn't reported again.
     */
    @Test
    public void aNewTokenIsReportedOnceForAnAccountRegisteredUnderAnother() throws Exception {
        try (JsonReplyServer server = new JsonReplyServer("{\"" + StringTable.get(3138) + "\":\"" + StringTable.get(3139) + "\"}")) {
            ShippedConfig.install("registry.options.host = " + server.url("/token") + "\n"
                    + "registry.options.label = POST\n");
            DPMobileApplication.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
            Account account = MainAccount.store();
            account.updateToken("old");

            NotificationManager2.dispatchRequest("new");
            for (int i = 0; i < 250 && !"new".equals(account.getPushSerial()); i++) {
                Thread.sleep(20);
            }
            assertEquals("new", account.getPushSerial());
            NotificationManager2.dispatchRequest("new");
            Thread.sleep(300);
            assertEquals(1, server.paths.size());
        }
    }

    /**
     * A saved notification of a stored account with only a web action id, which no method names,
     * is not valid.
     */
    @Test
    public void aNotificationWithOnlyAnUnknownWebActionIdIsNotValid() throws Exception {
        ShippedConfig.install();
        DPMobileApplication.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        MainAccount.store().setActive(true);
        NotificationManager2.saveNotification(new NotificationModel("0012345678", "Sign", null));

        assertFalse(NotificationManager2.isNotificationValid());
    }
}
