/*
 * Binder plumbing for a certificate object. A local subclass answers transaction codes 1 and 2 in
 * onTransact, and asInterface gives callers either that same-process object or a Proxy that sends
 * those codes over a remote binder. Both sides write or check DESCRIPTOR first, so they must agree
 * on it and on the code numbers.
 */
package internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Binder side of a certificate: answers code 1 with the wrapped bytes and code 2 with the hash.
 */
public abstract class CertificateBase extends Binder implements ICertificate {
    /**
     * The interface token that every call writes and onTransact enforces; queryLocalInterface also
     * finds an in-process object by it.
     */
    static final String DESCRIPTOR = "internal.ICertificate";

    protected CertificateBase() {
        // Registering under DESCRIPTOR lets asInterface return this object directly, with no
        // parcels, when the caller is in the same process.
        attachInterface(this, DESCRIPTOR);
    }

    public static ICertificate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof ICertificate) {
            return (ICertificate) local;
        }
        return new Proxy(binder);
    }

    @Override
    public abstract IObjectWrapper asWrapper();

    @Override
    public abstract int getHashCodeValue();

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Any other code, such as the system's interface query, is left to Binder's default
        // handling.
        if (code != 1 && code != 2) {
            return super.onTransact(code, data, reply, flags);
        }
        // Rejects a request whose interface token is not DESCRIPTOR before any answer is written.
        data.enforceInterface(DESCRIPTOR);
        // The no-exception header must come before the result, because the proxy calls
        // readException before it reads the value.
        reply.writeNoException();
        if (code == 1) {
            IObjectWrapper wrapper = asWrapper();
            // A null wrapper travels as a null binder.
            reply.writeStrongBinder(wrapper == null ? null : wrapper.asBinder());
        } else {
            reply.writeInt(getHashCodeValue());
        }
        return true;
    }

    private static final class Proxy implements ICertificate {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public IObjectWrapper asWrapper() throws RemoteException {
            Parcel reply = call(1);
            try {
                return IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
            } finally {
                reply.recycle();
            }
        }

        @Override
        public int getHashCodeValue() throws RemoteException {
            Parcel reply = call(2);
            try {
                return reply.readInt();
            } finally {
                reply.recycle();
            }
        }

        /**
         * Returns the reply without recycling it, so the caller can read the result and then
         * recycle it. On failure the reply is recycled here. The request parcel is recycled on
         * every path.
         */
        private Parcel call(int code) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                remote.transact(code, data, reply, 0);
                reply.readException();
                return reply;
            } catch (RemoteException | RuntimeException e) {
                reply.recycle();
                throw e;
            } finally {
                data.recycle();
            }
        }
    }
}
