/*
 * Checks RemoteStub.asInterface under Robolectric. A plain Binder is wrapped in a proxy whose
 * calls become transactions on that binder. An object that attached itself as the local interface
 * comes back unchanged, and a null binder gives null.
 */
package remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import strings.StringTable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteStubTest {

    /** A service binder answering the two calls as the remote side would. */
    private static final class Service extends Binder {
        /**
         * Holds the decoded argument of the last transaction whose code is not 1, so the test can
         * see what the proxy wrote.
         */
        boolean featureArgument;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(StringTable.get(4493));
            reply.writeNoException();
            // Code 1 is answered with an id string. Any other code reads one int argument and
            // replies 1, whatever that argument was.
            if (code == 1) {
                reply.writeString("id-42");
            } else {
                featureArgument = data.readInt() != 0;
                reply.writeInt(1);
            }
            return true;
        }
    }

    private static final class Local extends RemoteStub {
        Local() {
            // The test expects asInterface to hand back this very object once it is attached, with
            // no proxy around it.
            attachInterface(this, StringTable.get(4480));
        }

        @Override
        public String getId() {
            return "local";
        }

        @Override
        public boolean enableFeature(boolean enable) {
            return enable;
        }
    }

    @Test
    public void proxySendsBothCallsToTheBinder() throws Exception {
        Service service = new Service();
        RemoteInterface remote = RemoteStub.asInterface(service);
        assertEquals("id-42", remote.getId());
        // The true result comes from the service's fixed reply of 1, not from the false that was
        // sent.
        assertTrue(remote.enableFeature(false));
        // The request carries the argument.
        assertFalse(service.featureArgument);
        assertSame(service, remote.asBinder());
    }

    @Test
    public void localObjectAndNullBinder() {
        Local local = new Local();
        assertSame(local, RemoteStub.asInterface(local));
        assertNull(RemoteStub.asInterface((IBinder) null));
    }
}
