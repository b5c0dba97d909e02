/*
 * Robolectric shadow for AudioManager that answers getProperty with fixed output sample-rate and
 * frames-per-buffer strings.
 */
package com.quadaza.globalityhealth;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/** The test host's audio output properties, which a device reports and Robolectric leaves unset. */
@Implements(AudioManager.class)
public class ShadowAudioProperties extends ShadowAudioManager {
    @Implementation
    protected String getProperty(String key) {
        switch (key) {
            case AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE: return "48000";
            case AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER: return "240";
            // Any other key gets null, so callers asking for something else see it unset.
            default: return null;
        }
    }
}
