/*
 * Turns an IBinder into a RemoteInterface. Null gives null, a binder in the same process returns
 * its local implementation, and any other binder is wrapped in RemoteProxy.
 */
package remote;

import strings.StringTable;

import android.os.IBinder;
import android.os.IInterface;

public abstract class RemoteStub extends RemoteBase implements RemoteInterface {

    public static RemoteInterface asInterface(IBinder binder) {

        if (binder == null) {

            return null;
        }
        else {

            // queryLocalInterface returns the object only when it lives in this process, which
            // lets calls skip parcel marshalling.
            IInterface iface = binder.queryLocalInterface(StringTable.get(4480));

            if (iface instanceof RemoteInterface) {

                return (RemoteInterface) iface;
            }

            // A remote binder, or a local object that does not implement RemoteInterface, gets a
            // new proxy on each call.
            return new RemoteProxy(binder);
        }
    }
}
