package app.calling

import callapi.CamerasUpdatedListener
import com.azure.android.communication.calling.DeviceManager
import com.azure.android.communication.calling.VideoDevicesUpdatedEventArgs

internal class CameraStateHandler(private val client: CallClient, private val deviceManager: DeviceManager) : CamerasUpdatedListener {
    override fun onCamerasUpdated(event: VideoDevicesUpdatedEventArgs) {
        client.mapCamerasByPosition(deviceManager.cameras)
    }
}
