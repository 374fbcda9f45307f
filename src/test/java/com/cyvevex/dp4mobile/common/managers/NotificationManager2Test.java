package com.cyvevex.dp4mobile.common.managers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import app.accounts.Account;
import app.state.ShippedConfig;
import app.task.JsonReplyServer;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import strings.StringTable;

import java.nio.charset.StandardCharsets;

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
            Account account = new Account();
            account.setName("Main");
            account.setPrimaryKey("serial=0012345678\nsecret=00112233445566778899aabbccddeeff\ntoken.1=E\n".getBytes(StandardCharsets.UTF_8));
            account.setSecondaryKey("counter=0\n".getBytes(StandardCharsets.UTF_8));
            BackupManager.getInstance().getState().addAccount(account);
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
}
