package flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import app.flow.TestScreen;
import app.model.AdvancedSection;
import app.state.ShippedConfig;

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

import strings.StringTable;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

/**
 * Activating a local section from its form, as a link that asks for the form starts it: the
 * activation, the device's registration under the session token, and the login report.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFlowControllerTest {

    private final TestScreen screen = new TestScreen();
    private final AppManager manager = AppManager.getInstance();
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;
    private String host;

    @Before
    public void aSectionAndItsServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The registration and the login report go to the section's one address, so its reply
            // answers both: the registration's payload and metadata, the report's message.
            String reply = path.equals("/activate") ? "{\"code\":\"A1\"}"
                    : "{\"" + StringTable.get(3092) + "\":\"" + HexFormat.of().formatHex("T-1".getBytes(StandardCharsets.UTF_8))
                            + "\",\"" + StringTable.get(3093) + "\":\"meta\",\"" + StringTable.get(3153) + "\":\"Not approved yet\"}";
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/" + StringTable.get(5523));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        // The shipped section, registering with this server; beside it a remote section, which a
        // configuration holding a local one can't also link to (ActionDispatcher casts by kind).
        ShippedConfig.install("cipherEngine.items.0.displaySection.sectionNodes.options.host = " + host + "/register\n"
                + "cipherEngine.items.1 = app.model.ProfileSection\n"
                + "registry.options.host = " + host + "/login\n");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DPMobileApplication.setCurrentActivity(activity);
        Settings.Secure.putString(activity.getContentResolver(), StringTable.get(510), "device-1");
        // A fresh app: no account yet.
        manager.setCurrentAccount(null);
        manager.attachActivity(screen);
        manager.showMainScreen();
    }

    @After
    public void stopTheServer() {
        server.stop(0);
    }

    /** The section's flow made current, as the link's action does. */
    private AddFlowController theFlow() {
        AddFlowController flow = new AddFlowController(screen);
        flow.advanced = (AdvancedSection) SecureResourceManager.getCurrentConfig().getCipherEngine().getSectionBases().get(0);
        manager.setCurrentFlow(flow);
        return flow;
    }

    /** The registration after it stops on the absent fourth value of the link (null parameter), so only the activation is checked here. */
    @Test
    public void theFormSendsTheActivationToTheCertificatesServer() throws Exception {
        theFlow().start();
        assertEquals(32, screen.getCurrentStep());

        screen.inputs.put(7, "ann");
        screen.inputs.put(6, "secret");
        screen.inputs.put(5, host + "/activate 00112233445566778899aabbccddeeff");
        screen.act(17, () -> screen.dialogs.stream().anyMatch(d -> d.getMessage() != null));
        assertTrue(requests.get(0), requests.get(0).startsWith("/activate?user=ann&proof="));
    }

    /** A link with all four values activates silently: activation, registration under its session token, login report. */
    @Test
    public void aLinksValuesActivateRegisterAndReportTheLogin() throws Exception {
        theFlow().runSilent("ann", "secret", host + "/activate 00112233445566778899aabbccddeeff", "SN-1");
        screen.await(() -> screen.dialogs.stream().anyMatch(d -> d.getMessage() != null));
        // The requests' parameters go in a body only under the hidden method name (HttpTransport), so only the addresses are seen.
        assertEquals(3, requests.size());
        assertTrue(requests.get(0).startsWith("/activate?user=ann&proof="));
        assertTrue(requests.get(1).startsWith("/register") && requests.get(2).startsWith("/register"));
        assertEquals("Not approved yet", screen.dialogs.get(screen.dialogs.size() - 1).getMessage());
    }

    /** A remote section's link values are sent to the server as a login, whose answer is shown. */
    @Test
    public void aRemoteSectionsValuesAreSentAsALogin() throws Exception {
        RemoteLoginFlow flow = new RemoteLoginFlow(screen);
        flow.advanced = SecureResourceManager.getCurrentConfig().getCipherEngine().getSectionBases().get(1);
        manager.setCurrentFlow(flow);
        flow.runSilent("12345", "ann", "C0DE", null);
        screen.await(() -> screen.dialogs.stream().anyMatch(d -> d.getMessage() != null));
        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).startsWith("/login"));
        assertEquals("Not approved yet", screen.dialogs.get(screen.dialogs.size() - 1).getMessage());
    }
}
