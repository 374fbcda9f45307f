package remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Base of an in-process implementation: the object is its own binder.
 */
public abstract class RemoteBase extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
