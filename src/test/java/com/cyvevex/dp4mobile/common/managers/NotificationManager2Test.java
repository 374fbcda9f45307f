package com.cyvevex.dp4mobile.common.managers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import app.accounts.Account;
import app.state.ShippedConfig;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import strings.StringTable;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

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
        List<String> requests = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            byte[] body = ("{\"" + StringTable.get(3138) + "\":\"" + StringTable.get(3139) + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/" + StringTable.get(5523));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            ShippedConfig.install("registry.options.host = http://127.0.0.1:" + server.getAddress().getPort() + "/token\n"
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
            assertEquals(1, requests.size());
        } finally {
            server.stop(0);
        }
    }
}
