/*
 * Rebuilds a LocationUpdateRequest from SafeParcel data by reading tagged fields by id up to the
 * end recorded in the object header. Absent fields keep their defaults, and version starts at 1
 * instead of 0.
 */
package location;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class LocationUpdateRequestCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int objectHeader = SafeParcelReader.validateObjectHeader(parcel);
    int version = 1;    // Default version
    ClickActionListener clickActionListener = null; // Field 2
    android.os.IBinder clientBinder = null;      // Field 3
    android.os.IBinder listenerBinder = null;     // Field 5
    // Declared out of id order; the constructor call below decides where each value goes.
    android.app.PendingIntent pendingIntent = null;  // Field 4
    android.os.IBinder requestBinder = null;      // Field 6
    String tag = null;          // Field 8

    while (parcel.dataPosition() < objectHeader) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1: version = SafeParcelReader.readInt(parcel, header); break;
        case 2: clickActionListener = (ClickActionListener) SafeParcelReader.createParcelable(parcel, header, ClickActionListener.CREATOR); break;
        case 3: clientBinder = SafeParcelReader.readIBinder(parcel, header); break;
        case 4: pendingIntent = (android.app.PendingIntent) SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR); break;
        case 5: listenerBinder = SafeParcelReader.readIBinder(parcel, header); break;
        case 6: requestBinder = SafeParcelReader.readIBinder(parcel, header); break;
        // There is no case for id 7, so such a field falls to the default branch and is skipped.
        case 8: tag = SafeParcelReader.createString(parcel, header); break;
        default: SafeParcelReader.skipUnknownField(parcel, header); break;
      }
    }
    // Throws if reading did not stop exactly at the object's recorded end.
    SafeParcelReader.ensureAtEnd(parcel, objectHeader);
    // listenerBinder (field 5) is passed before pendingIntent (field 4), so the argument order
    // does not follow the field ids.
    return new LocationUpdateRequest(version, clickActionListener, clientBinder, listenerBinder, pendingIntent, requestBinder, tag);
  }

  @Override
  public final Object[] newArray(int size) {
    return new LocationUpdateRequest[size];
  }
}
