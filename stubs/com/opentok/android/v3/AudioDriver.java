/*
 * Stand-in for OpenTok's native engine (com.opentok.android.v3, not served): where the Java layer names its audio
 * driver. The stand-in plays and records no audio, so it keeps no driver.
 */
package com.opentok.android.v3;

public class AudioDriver {
    public static void setAudioDriver(Class<? extends AudioDriverInterface> driver) {
    }
}
