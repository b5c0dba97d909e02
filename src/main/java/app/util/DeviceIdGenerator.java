/*
 * Builds a device identifier as a UUID from hash codes of Build fields. The high 64 bits come from
 * the hash of ID, manufacturer, model and product joined together. The low 64 bits combine the
 * device hash, shifted up 32 bits, with the board hash.
 */
package app.util;

import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

public abstract class DeviceIdGenerator {
    public static String deviceId() {
        String buildIds = "";
        String device = "";
        String board = "";
        try {

            board += Build.BOARD;

            device += Build.DEVICE;

            buildIds = Build.ID + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        } catch (Exception e) {
            DebugLog.logDebug(!TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "Error generating device id");
        }

        long msb = buildIds.hashCode();
        long lsb1 = (long) device.hashCode() << 32;
        long lsb2 = board.hashCode();
        long lsb = (lsb1 | lsb2);
        UUID m_deviceUuid = new UUID(msb, lsb);
        DebugLog.logDebug("DEVICE_ID = " + m_deviceUuid);
        return m_deviceUuid.toString();
    }
}
