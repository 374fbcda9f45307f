/*
 * Base for a certificate identified by its raw bytes, usable across binder calls through the
 * wrapper and hash methods. Equality is decided first by the hash and then by a byte-for-byte
 * comparison of the wrapped bytes.
 */
package app.playservices;

import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import internal.CertificateBase;
import internal.ICertificate;
import com.google.android.gms.common.internal.Preconditions;
import strings.StringTable;

abstract class GoogleCertificate extends CertificateBase {
    private int cachedHashCode;

    protected GoogleCertificate(byte[] bytes) {
        Preconditions.checkArgument(bytes.length == 25);
        // The hash is taken once from the constructor bytes, so getBytes must return the same
        // content for hashCode and equals to agree.
        this.cachedHashCode = Arrays.hashCode(bytes);
    }

    protected static byte[] stringToBytes(String text) {
        try {
            return text.getBytes(StringTable.get(3510));
        } catch (UnsupportedEncodingException e) {
            // An unsupported encoding is treated as impossible and rethrown as an error.
            throw new AssertionError(e);
        }
    }

    abstract byte[] getBytes();

    @Override
    public boolean equals(Object obj) {
        byte[] otherBytes;
        if (obj == null || !(obj instanceof ICertificate)) {
            return false;
        }
        try {
            ICertificate iCertificate = (ICertificate) obj;
            // Differing hashes mean differing bytes, so the remote bytes are fetched only when the
            // hashes match.
            if (iCertificate.getHashCodeValue() != hashCode()) {
                return false;
            }
            IObjectWrapper asWrapper = iCertificate.asWrapper();
            if (asWrapper == null) {
                return false;
            }
            otherBytes = (byte[]) ObjectWrapper.unwrap(asWrapper);
            return Arrays.equals(getBytes(), otherBytes);
        } catch (RemoteException e) {
            Log.e(StringTable.get(3511), StringTable.get(3512), e);
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.cachedHashCode;
    }

    @Override
    public final IObjectWrapper asWrapper() {
        return ObjectWrapper.wrap(getBytes());
    }

    @Override
    public final int getHashCodeValue() {
        return hashCode();
    }
}
