/*
 * Reads a Play services Feature from its safe-parcel form. It walks the field headers from the
 * current position up to the object's end offset, then passes the collected name and versions to
 * the Feature constructor.
 */
package app.playservices;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FeatureCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Absent fields keep their defaults: null name, legacyVersion 0 and version -1. Unknown
        // field ids are skipped.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String name = null;
        long version = -1;
        int legacyVersion = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            // Ids: 1 name, 2 legacyVersion, 3 version.
            if (fieldId == 1) {
                name = SafeParcelReader.createString(parcel, header);
            } else if (fieldId == 2) {
                legacyVersion = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                version = SafeParcelReader.readLong(parcel, header);
            }
        }
        // Fails if the loop ended anywhere other than the object's end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new Feature(name, legacyVersion, version);
    }

    @Override
    public final Object[] newArray(int size) {
        // The signature uses a raw Object[] because the creator is declared without a type
        // argument, but the array returned is still a Feature array.
        return new Feature[size];
    }
}
