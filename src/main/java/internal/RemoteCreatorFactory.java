/*
 * Client side of the certificate service. asInterface returns null for a null binder. Otherwise it
 * returns the in-process object found under DESCRIPTOR, or an anonymous proxy that marshals each
 * query over the binder.
 */
package internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import app.playservices.CertificateParcel;

/**
 * Turns the module's binder into its certificate service: the in-process object itself, or a proxy
 * sending code 1 with the request and the wrapped package manager and reading back a boolean.
 */
public final class RemoteCreatorFactory {
    public static final String DESCRIPTOR = "internal.IRemoteCreator";

    private RemoteCreatorFactory() {
    }

    public static IRemoteCreator asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof IRemoteCreator) {
            return (IRemoteCreator) local;
        }
        return new IRemoteCreator() {
            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public boolean queryCertificate(CertificateParcel request, IObjectWrapper packageManager) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The request is written by value ahead of the package manager's binder, and
                    // the receiving side must read them in that order.
                    request.writeToParcel(data, 0);
                    data.writeStrongBinder(packageManager == null ? null : packageManager.asBinder());
                    // Flag 0 makes the call synchronous, so the reply is filled when transact
                    // returns.
                    binder.transact(1, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply, before the
                    // result is read.
                    reply.readException();
                    // Any nonzero int counts as true.
                    return reply.readInt() != 0;
                } finally {
                    // Both parcels are recycled on every path, including when readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        };
    }
}
