/*
 * Carries a package name, an optional certificate and two flags across a binder call in the
 * SafeParcel format. Writing sends the certificate as its binder. The binder constructor turns a
 * received binder back into a local certificate by unwrapping its bytes, so both sides end up
 * comparing raw certificate bytes. A certificate that cannot be recovered is kept as null rather
 * than failing construction.
 */
package app.playservices;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import javax.annotation.Nullable;

import internal.CertificateBase;
import strings.StringTable;

public final class CertificateParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<CertificateParcel> CREATOR = new CertificateParcelCreator();
    private final boolean allowRetry;
    private final boolean allowTestKeys;
    @Nullable
    private final GoogleCertificate certificate;
    private final String packageName;

    @Nullable
    private static GoogleCertificate certificateFromBinder(@Nullable IBinder binder) {
        IObjectWrapper objectWrapper;
        if (binder == null) {
            return null;
        }
        try {
            objectWrapper = CertificateBase.asInterface(binder).asWrapper();
        } catch (RemoteException e) {
            Log.e(StringTable.get(3573), StringTable.get(3572), e);
            return null;
        }
        byte[] bytes;
        if (objectWrapper == null) {
            bytes = null;
        } else {
            bytes = (byte[]) ObjectWrapper.unwrap(objectWrapper);
        }
        if (bytes != null) {
            return new CertificateImpl(bytes);
        }
        Log.e(StringTable.get(3573), StringTable.get(3572));
        return null;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        IBinder binder;
        // Field ids 1 to 4 fix the wire layout, and the reading side must use the same ids, so
        // renumbering breaks decoding.
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.packageName, false);
        IInterface holder = this.certificate;
        // A missing certificate is logged and handed on as a null binder.
        if (holder == null) {
            Log.w(StringTable.get(3574), StringTable.get(3575));
            binder = null;
        } else {
            binder = holder.asBinder();
        }
        SafeParcelWriter.writeIBinder(parcel, 2, binder, false);
        SafeParcelWriter.writeBoolean(parcel, 3, this.allowTestKeys);
        SafeParcelWriter.writeBoolean(parcel, 4, this.allowRetry);
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }

    CertificateParcel(String packageName, @Nullable IBinder binder, boolean allowTestKeys, boolean allowRetry) {
        this.packageName = packageName;
        // Conversion happens once, here; a failed conversion leaves certificate null, which
        // writeToParcel then passes on as a null binder.
        this.certificate = certificateFromBinder(binder);
        this.allowTestKeys = allowTestKeys;
        this.allowRetry = allowRetry;
    }

    CertificateParcel(String packageName, @Nullable GoogleCertificate certificate, boolean allowTestKeys, boolean allowRetry) {
        this.packageName = packageName;
        this.certificate = certificate;
        this.allowTestKeys = allowTestKeys;
        this.allowRetry = allowRetry;
    }
}
