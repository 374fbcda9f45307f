/*
 * Works as the client side of a binder interface. Each method gets a request parcel, writes its
 * arguments, calls transact with a method code and reads the reply. It then recycles the reply.
 * Both sides must agree on the codes and the order of values.
 */
package remote;

import strings.StringTable;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class RemoteProxy extends RemoteProxyBase implements RemoteInterface {

    RemoteProxy(IBinder remote) {

        // The descriptor string passed to the base is stored with the binder.
        super(remote, StringTable.get(4493));
    }

    @Override
    public final boolean enableFeature(boolean enable) throws RemoteException {

        Parcel request = obtainParcel();

        Parcel response;

        // the request carries the argument
        ParcelCodec.writeBoolean(request, enable);

        // Code 2 selects enableFeature and getId uses code 1; the receiving side has to decode the
        // same numbers.
        response = transact(2, request);

        // The reply is read with the same ParcelCodec used for the request, so both sides must use
        // one boolean encoding.
        boolean result = ParcelCodec.readBoolean(response);

        // The reply is recycled only after its value has been read, because reading a recycled
        // parcel is invalid.
        response.recycle();

        return result;
    }

    @Override
    public final String getId() throws RemoteException {

        // getId writes no arguments, so an empty obtained parcel goes out as the request.
        Parcel response = transact(1, obtainParcel());

        String result = response.readString();

        response.recycle();

        return result;
    }
}
