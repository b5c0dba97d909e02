/*
 * Loads the pin array when the class is initialised, so SdkCore.appContext must already be set.
 */
package res;

import com.gardafen.members.sdk.R;
import com.gardafen.members.sdk.SdkCore;

public final class CertificatePins {
    public static final String[] pins = SdkCore.appContext.getResources().getStringArray(R.array.certificate_pins);
}
