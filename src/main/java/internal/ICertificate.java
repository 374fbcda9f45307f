package internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * A certificate that can be handed across processes: its hash and its wrapped bytes.
 */
public interface ICertificate extends IInterface {
    IObjectWrapper asWrapper() throws RemoteException;

    int getHashCodeValue() throws RemoteException;
}
