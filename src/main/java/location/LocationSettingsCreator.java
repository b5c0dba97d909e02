/*
 * Parcelable creator that rebuilds a LocationFix from SafeParcel data. The object header gives the
 * position where the object ends, and tagged fields are read by id until that point. Fields may
 * come in any order or be absent, and an absent field keeps the default set before the loop.
 */
package location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class LocationSettingsCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int objectHeader = SafeParcelReader.validateObjectHeader(parcel);
    String provider = null; // Field 1
    long elapsedRealtimeNanos = 0;  // Field 2
    short locationSource = 0;    // Field 3
    double latitude = 0.0;      // Field 4
    double longitude = 0.0;     // Field 5
    float accuracy = 0.0f;      // Field 6
    int speed = 0;              // Field 7
    int direction = 0;          // Field 8
    // Unlike the other fields, the integrity level defaults to -1 when field 9 is absent.
    int integrityLevel = -1;    // Field 9

    while (parcel.dataPosition() < objectHeader) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1: provider = SafeParcelReader.createString(parcel, header); break;
        case 2: elapsedRealtimeNanos = SafeParcelReader.readLong(parcel, header); break;
        case 3: locationSource = SafeParcelReader.readShort(parcel, header); break;
        case 4: latitude = SafeParcelReader.readDouble(parcel, header); break;
        case 5: longitude = SafeParcelReader.readDouble(parcel, header); break;
        case 6: accuracy = SafeParcelReader.readFloat(parcel, header); break;
        case 7: speed = SafeParcelReader.readInt(parcel, header); break;
        case 8: direction = SafeParcelReader.readInt(parcel, header); break;
        case 9: integrityLevel = SafeParcelReader.readInt(parcel, header); break;
        // An unknown id is skipped using the size in its header, so data carrying extra fields
        // still parses.
        default: SafeParcelReader.skipUnknownField(parcel, header); break;
      }
    }
    // Throws if the read position did not land exactly at the object's recorded end.
    SafeParcelReader.ensureAtEnd(parcel, objectHeader);
    // Constructor order differs from field id order: speed goes second and elapsedRealtimeNanos
    // seventh, so keep the two in step when editing.
    return new LocationFix(provider, speed, locationSource, latitude, longitude, accuracy, elapsedRealtimeNanos, direction, integrityLevel);
  }

  @Override
  public final Object[] newArray(int size) {
    return new LocationFix[size];
  }
}
