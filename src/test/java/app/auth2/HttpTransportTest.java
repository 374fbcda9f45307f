/*
 * Sends requests through ResponseHandler.sendRequest to a local com.sun HttpServer whose status,
 * body and content type each test sets, then checks how replies are parsed and how errors map to
 * ControllerException codes and messages. Before each test the configuration is parsed from text
 * and written into SecureResourceManager's private standardConfig field, and a current account,
 * activity and device id setting are set. The last test calls AuthServer directly over
 * HttpURLConnection.
 */
package app.auth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.provider.Settings;

import activation.ServerActivation;

import app.accounts.Account;
import app.auth.ResponseHandler;
import app.state.AppContext;
import app.state.ConfigParser;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.managers.AppManager;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import profile.Attributes;
import server.AuthServer;
import settings.Options;
import strings.StringTable;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Server calls through the installed transport: the app started by Robolectric installs it and
 * the rest; the configuration, whose loading stops at a hidden string, is entered directly.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTransportTest {

    private HttpServer server;
    /**
     * Counts handled requests, so the retry test can assert exactly two.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * The handler reads these three fields at request time, so a test sets them before sending; a
     * null contentType sends no Content-Type header.
     */
    private int status;
    private String body;
    private String contentType;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // body must be set before any request reaches this server, or getBytes throws inside
            // the handler.
            byte[] reply = body.getBytes(StandardCharsets.UTF_8);
            if (contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", contentType);
            }
            // For an empty body the length is 0, which HttpExchange treats as a chunked reply of
            // any length.
            exchange.sendResponseHeaders(status, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // The two alias lines name code and message, and each @format line gives the message shown
        // for the error code under that table entry, such as "unreachable" or "unreadable".
        String config = "registry.responseAliases.firstAlias = code\n"
                + "registry.responseAliases.secondAlias = message\n"
                + "registry.@format." + StringTable.get(4649) + " = unreachable\n"
                + "registry.@format." + StringTable.get(4652) + " = failed\n"
                + "registry.@format." + StringTable.get(4648) + " = refused\n"
                + "registry.@format." + StringTable.get(4586) + " = no identifier\n"
                + "registry.@format." + StringTable.get(4587) + " = no identifier\n"
                + "registry.@format." + StringTable.lookup(5116) + " = unreadable\n";
        // Parsed into an AppContext and installed directly as the standard configuration.
        useConfiguration(ConfigParser.parse(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8))));
        Account account = new Account();
        account.setName("Main");
        AppManager.getInstance().setCurrentAccount(account);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DPMobileApplication.setCurrentActivity(activity);
        // The device id the requests carry: the platform setting the app reads under its hidden name.
        Settings.Secure.putString(activity.getContentResolver(), StringTable.get(510), "device-1");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void useConfiguration(AppContext context) throws Exception {
        // The field is private, so reflection is used to replace it on the singleton.
        Field standard = SecureResourceManager.class.getDeclaredField("standardConfig");
        standard.setAccessible(true);
        standard.set(SecureResourceManager.getInstance(), context);
    }

    private Options request(String host) {
        Options options = new Options();
        options.setHost(host);
        options.setLabel("POST");
        return options;
    }

    @Test
    public void aKeyValueReplyIsReadUnderTheConfiguredNames() throws Exception {
        status = 200;
        // Pairs joined by entry 4612 between key and value and entry 4611 between pairs: code 0
        // and message done.
        body = "code" + StringTable.get(4612) + "0" + StringTable.get(4611) + "message" + StringTable.get(4612) + "done";

        Hashtable<String, Object> reply = ResponseHandler.getInstance().sendRequest(
                request("http://127.0.0.1:" + server.getAddress().getPort() + "/message"),
                SecureResourceManager.getCurrentConfig().getRegistry());

        // The names code and message, listed as the configured aliases, come back under entries
        // 4613 and 4614.
        assertEquals("0", reply.get(StringTable.get(4613)));
        assertEquals("done", reply.get(StringTable.get(4614)));
    }

    @Test
    public void aJsonReplyIsReadByItsContentTypeAndAServerRefusalCarriesTheServerMessage() throws Exception {
        status = 200;
        // The content type built from entry 5523 selects JSON parsing.
        contentType = "application/" + StringTable.get(5523);
        // Code member entry 4654 with the value of entry 4600 is accepted, and the extra session
        // member is returned as it is.
        body = "{\"" + StringTable.get(4654) + "\":\"" + StringTable.get(4600) + "\",\"session\":\"s-1\"}";
        Options request = request("http://127.0.0.1:" + server.getAddress().getPort() + "/login");

        assertEquals("s-1", ResponseHandler.getInstance().sendRequest(request, SecureResourceManager.getCurrentConfig().getRegistry()).get("session"));

        // Any other code (here "7") is refused with code entry 4602 and the server's own message
        // text.
        body = "{\"" + StringTable.get(4654) + "\":\"7\",\"" + StringTable.get(4655) + "\":\"Denied\"}";
        try {
            ResponseHandler.getInstance().sendRequest(request, SecureResourceManager.getCurrentConfig().getRegistry());
            fail();
        } catch (ControllerException e) {
            assertEquals(StringTable.get(4602), e.getCode());
            assertEquals("Denied", e.getMessage());
        }
    }

    @Test
    public void anXmlReplyGoesToTheXmlReaderWhichNeedsItsCharset() throws Exception {
        status = 200;
        // With no content type the body goes to the XML reader, which fails without a charset; the
        // failure carries the message configured under lookup 5116.
        body = "<reply>" + StringTable.get(4653) + "</reply>";
        try {
            ResponseHandler.getInstance().sendRequest(request("http://127.0.0.1:" + server.getAddress().getPort() + "/"),
                    SecureResourceManager.getCurrentConfig().getRegistry());
            fail();
        } catch (ControllerException e) {
            assertEquals("unreadable", e.getMessage());
        }
    }

    @Test
    public void anErrorStatusIsTriedTwiceThenFails() throws Exception {
        // Status 500 makes the transport send the request twice, then fail with code entry 4652.
        status = 500;
        body = "";
        try {
            ResponseHandler.getInstance().sendRequest(request("http://127.0.0.1:" + server.getAddress().getPort() + "/"),
                    SecureResourceManager.getCurrentConfig().getRegistry());
            fail();
        } catch (ControllerException e) {
            assertEquals(StringTable.get(4652), e.getCode());
            assertEquals(2, requests.get());
        }
    }

    @Test
    public void anUnknownHostIsReportedAsUnreachable() throws Exception {
        try {
            // The .invalid domain is reserved never to resolve, so the host lookup fails and the
            // unreachable message is given.
            ResponseHandler.getInstance().sendRequest(request("http://unknown-host.invalid/"),
                    SecureResourceManager.getCurrentConfig().getRegistry());
            fail();
        } catch (ControllerException e) {
            assertEquals("unreachable", e.getMessage());
        }
    }

    /** A remote section's login, its parameters set as RemoteLoginFlow.runSilent sets them, sent as the body the transport doesn't send. */
    private static String login(int port, String number, String identifier, String code) throws Exception {
        Options options = new Options();
        Attributes.setParam(options, "number", number);
        Attributes.setParam(options, "identifier", identifier);
        Attributes.setParam(options, "code", code);
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/status").openConnection();
        // setDoOutput makes HttpURLConnection send a POST carrying the options' token as the body.
        connection.setDoOutput(true);
        connection.getOutputStream().write(options.getToken().getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void theStandInServerAcceptsALoginOnlyForASerialItActivatedForThatUserWithACode() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getPort.
        AuthServer authServer = AuthServer.start(0);
        try {
            String address = "http://127.0.0.1:" + authServer.getPort() + "/activate";
            // Parses "address code" into activation data and builds user ann's registration
            // request from it.
            Options activation = ServerActivation.buildRegistrationRequest("ann", "secret", ServerActivation.parseResponse(address + " 00112233"));
            // The raw reply (code=0&serial=...): the app reads pairs only with the separators' hidden texts.
            String serial = new String(new URL(activation.getHost()).openStream().readAllBytes(), StandardCharsets.UTF_8).split("&")[1].substring(7);

            // Right serial, user and code give code=0; an unknown serial, another user's name and
            // an empty code each give code=1 with a different message.
            assertTrue(login(authServer.getPort(), serial, "ann", "C0DE").startsWith("code=0&"));
            assertTrue(login(authServer.getPort(), "UNKNOWN", "ann", "C0DE").startsWith("code=1&message=Unknown+serial"));
            assertTrue(login(authServer.getPort(), serial, "bob", "C0DE").startsWith("code=1&message=Serial"));
            assertTrue(login(authServer.getPort(), serial, "ann", "").startsWith("code=1&message=No+code"));
            // A direct GET to the activation address with only a user is refused with code=1.
            assertTrue(new String(new URL(address + "?user=ann").openStream().readAllBytes(), StandardCharsets.UTF_8).startsWith("code=1&"));
        } finally {
            // Stops the server even when an assertion above fails, so its port is freed.
            authServer.stop();
        }
    }
}
