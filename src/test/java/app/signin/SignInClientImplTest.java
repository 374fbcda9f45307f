/*
 * Tests SignInClientImpl with a stub builder. The builder keeps the connection callbacks the
 * implementation hands it and returns a client whose signIn answers with whatever reply the test
 * stored. The test fires onConnected by hand. The listener's outcomes and the client's connect and
 * disconnect calls land in one event list, so their order can be checked. Outcomes are posted
 * through a main-looper handler, which is idled before the list is read.
 */
package app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.SignInOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.common.AccountReply;
import app.common.ClientConfig;
import app.signinapi.ClientBuilder;
import app.signinapi.SignInApiClient;
import app.signinresult.SignInCallbacks;
import app.signinresult.SignInReply;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInClientImplTest {

    private final List<String> events = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Account account = new Account("user@example.com", "example");
    /**
     * Read at the moment signIn runs, so it must be set before onConnected fires.
     */
    private SignInReply reply;
    /**
     * Null until the implementation builds a client; it is filled by the builder below.
     */
    private GoogleApiClient.ConnectionCallbacks connection;

    private final SignInResultListener listener = new SignInResultListener() {
        @Override
        public void onSignInSucceeded(Account signedIn, Set<Scope> scopes) {
            events.add("succeeded " + signedIn.name + " " + scopes.size());
        }

        @Override
        public void onSignInFailed(ConnectionResult result) {
            events.add("failed " + result);
        }
    };

    /** A sign-in client that answers each sign-in with the reply the test sets. */
    private final ClientBuilder<SignInApiClient, SignInOptions> builder = (context, looper, config, options, callbacks, failed) -> {
        // The implementation's callbacks are kept so the test, not a real service, decides when
        // the connection comes up.
        connection = callbacks;
        return new SignInApiClient() {
            @Override
            public void connect() {
                events.add("connect");
            }

            @Override
            public void signIn(SignInCallbacks signInCallbacks) {
                // Answers at once, on the calling thread, with the stored reply.
                signInCallbacks.onSignInComplete(reply);
            }

            @Override
            public void disconnect() {
                events.add("disconnect");
            }
        };
    };

    private static ConnectionResult status(int code) {
        return new ConnectionResult(code);
    }

    private static ClientConfig settings(Set<Scope> scopes) {
        // Only the scopes matter to these tests; the second value is passed as null.
        return new ClientConfig(scopes, null);
    }

    private SignInClientImpl connect(Set<Scope> scopes) {
        // Passing the stub builder replaces the default client the four-argument constructor would
        // not use.
        SignInClientImpl client = new SignInClientImpl(RuntimeEnvironment.getApplication(), handler, settings(scopes), builder);
        client.connect(listener);
        return client;
    }

    @Test
    public void signInReportsTheAccountAndReleasesTheClient() {
        connect(Set.of(new Scope("profile")));
        reply = new SignInReply(status(0), new AccountReply(status(0), account));
        connection.onConnected(null);
        shadowOf(Looper.getMainLooper()).idle();
        // Both statuses are 0 and an account is present, so success is reported with the single
        // scope. The client is released only afterwards.
        assertEquals(List.of("connect", "succeeded user@example.com 1", "disconnect"), events);
    }

    @Test
    public void failures() {
        SignInClientImpl client = connect(Set.of(new Scope("profile")));
        // The outer status is 0 but the account reply carries 4, which still fails as
        // SIGN_IN_REQUIRED. Next, an outer 8 with no account reply fails as INTERNAL_ERROR. Each
        // failure is followed by a disconnect.
        reply = new SignInReply(status(0), new AccountReply(status(4), null));
        connection.onConnected(null);
        reply = new SignInReply(status(8), null);
        connection.onConnected(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("connect", events.get(0));
        assertTrue(events.get(1).startsWith("failed ") && events.get(1).contains("SIGN_IN_REQUIRED"));
        assertEquals("disconnect", events.get(2));
        assertTrue(events.get(3).contains("INTERNAL_ERROR"));
        assertEquals("disconnect", events.get(4));

        events.clear();
        // A connection failure with code 1 is reported as SERVICE_MISSING. Together with a
        // suspension and an explicit disconnect, these three calls yield that failure and then two
        // disconnects.
        client.onConnectionFailed(status(1));
        client.onConnectionSuspended(2);
        client.disconnect();
        assertTrue(events.get(0).contains("SERVICE_MISSING"));
        assertEquals(List.of("disconnect", "disconnect"), events.subList(1, 3));
    }

    @Test
    public void withoutScopesSignInIsRequired() {
        connect(Set.of());
        shadowOf(Looper.getMainLooper()).idle();
        // With no scopes the only event is a SIGN_IN_REQUIRED failure. No "connect" appears, so no
        // client was connected.
        assertEquals(1, events.size());
        assertTrue(events.get(0).contains("SIGN_IN_REQUIRED"));
    }

    @Test
    public void defaultClientFindsNoService() {
        SignInClientImpl client = new SignInClientImpl(RuntimeEnvironment.getApplication(), handler, settings(Set.of(new Scope("profile"))));
        client.connect(listener);
        // The default constructor reports SERVICE_MISSING before the looper is idled, so that
        // failure comes synchronously.
        assertEquals(1, events.size());
        assertTrue(events.get(0).contains("SERVICE_MISSING"));
    }

    @Test
    public void remoteFailuresBecomeInternalErrors() {
        Status status = ResultCallbacks.toStatus(new RemoteException("gone"));
        // A RemoteException becomes status 8 and keeps its message unchanged.
        assertEquals(8, status.getStatusCode());
        assertEquals("gone", status.getStatusMessage());
        Status tooLarge = ResultCallbacks.toStatus(new TransactionTooLargeException("big"));
        assertEquals(8, tooLarge.getStatusCode());
        // A TransactionTooLargeException also maps to 8, but its message gains a prefix before the
        // original text.
        assertTrue(tooLarge.getStatusMessage().endsWith("big"));
        assertFalse(tooLarge.getStatusMessage().equals("big"));
        assertEquals(8, SignInConstants.INTERNAL_ERROR_STATUS.getStatusCode());
    }
}
