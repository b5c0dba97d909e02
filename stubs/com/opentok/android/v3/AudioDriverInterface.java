/* Stand-in for OpenTok's native engine (com.opentok.android.v3, not served): what an audio driver is. */
package com.opentok.android.v3;

public interface AudioDriverInterface {
}
