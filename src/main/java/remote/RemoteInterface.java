package remote;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The remote service's calls: its id, and switching its feature on or off.
 */
public interface RemoteInterface extends IInterface {
    String getId() throws RemoteException;

    boolean enableFeature(boolean enable) throws RemoteException;
}
