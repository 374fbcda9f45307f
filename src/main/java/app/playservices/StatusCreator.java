/*
 * Rebuilds a StatusInfo from a parcel in the SafeParcel format, reading fields by id so their
 * order in the parcel does not matter.
 */
package app.playservices;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StatusCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int statusCode = 0;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int version = 0;
        String message = null;
        PendingIntent resolution = null;
        // Ids 1 to 4 map to version, status code, resolution and message. Unknown ids are skipped,
        // so fields added by a newer writer do not break reading, and absent fields keep 0 or
        // null.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                version = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 2) {
                statusCode = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 3) {
                resolution = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
            } else if (fieldId != 4) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                message = SafeParcelReader.createString(parcel, header);
            }
        }
        // Throws if reading stopped anywhere but the declared end of the object.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StatusInfo(version, statusCode, resolution, message);
    }

    @Override
    public final Object[] newArray(int size) {
        return new StatusInfo[size];
    }
}
