/*
 * Rebuilds a CertificateParcel from its safe-parcel form. The object header gives the offset where
 * this object ends. Each field header up to that offset is read and dispatched on its id, and the
 * collected values go to the constructor.
 */
package app.playservices;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads the fields CertificateParcel writes: 1 package, 2 certificate binder, 3 allowTestKeys,
 * 4 allowRetry. Unknown ids are skipped.
 */
public final class CertificateParcelCreator implements Parcelable.Creator<CertificateParcel> {
    @Override
    public CertificateParcel createFromParcel(Parcel parcel) {
        // The returned offset bounds the loop, so fields that belong to a following object are
        // never consumed here.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // A field that is absent from the parcel keeps its default: a null package and binder, and
        // both flags false.
        String packageName = null;
        IBinder certificate = null;
        boolean allowTestKeys = false;
        boolean allowRetry = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    packageName = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    certificate = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 3:
                    allowTestKeys = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    allowRetry = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Fails the read if the loop stopped anywhere other than the end offset, instead of
        // returning a partly read parcel.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new CertificateParcel(packageName, certificate, allowTestKeys, allowRetry);
    }

    @Override
    public CertificateParcel[] newArray(int size) {
        // Part of the Parcelable.Creator contract for building typed arrays; every slot starts
        // null.
        return new CertificateParcel[size];
    }
}
