// Stand-in for Azure Communication Services calling (not served by the registry): listener for camera list changes.
package callapi;

import com.azure.android.communication.calling.VideoDevicesUpdatedEventArgs;

/**
 * Receives the video-device event arguments each time the set of cameras changes.
 */
public interface CamerasUpdatedListener {
    void onCamerasUpdated(VideoDevicesUpdatedEventArgs event);
}
