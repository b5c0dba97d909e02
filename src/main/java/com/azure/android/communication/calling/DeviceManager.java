/*
 * Wraps a native device manager handle: it lists cameras as cached VideoDeviceInfo wrappers,
 * forwards a device orientation value, and keeps camera-update listeners that are stored under an
 * event key and replayed by restoreListeners. The constructors take or adopt one native reference
 * and finalize releases it.
 */
package com.azure.android.communication.calling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import callapi.CamerasUpdatedListener;

public final class DeviceManager {
    long handle;
    private List<CamerasUpdatedListener> camerasUpdatedListeners = new ArrayList<>();

    DeviceManager(long handle2, boolean bAddRef) {
        this.handle = handle2;
        if (!bAddRef) {
            NativeLibrary.sam_device_manager_addref(handle2);
        }
        ProjectedObjectCache.add(this, this.handle);
    }

    DeviceManager(long handle2, boolean bAddRef, boolean restoreListeners) {
        this(handle2, bAddRef);
        if (restoreListeners) {
            restoreListeners();
        }
    }

    /**
     * Stores under "OnCamerasUpdated", matching restoreListeners, and calls the native setter on
     * every add.
     */
    public void addOnCamerasUpdatedListener(CamerasUpdatedListener listener) {
        this.camerasUpdatedListeners.add(listener);
        d0_2.a(this, getHandle(), "OnCamerasUpdated", listener);
        StatusChecker.check(this.handle, NativeLibrary.sam_device_manager_set_on_cameras_updated(this.handle, getHandle(), this));
    }

    /**
     * Builds the list from the handle array alone; the count holder is never read. Each handle
     * maps to a VideoDeviceInfo through the cache in native order, and the result is read-only; no
     * cameras gives an empty list.
     */
    public List<VideoDeviceInfo> getCameras() {
        Out<long[]> op1 = new Out<>();
        Out<Integer> op2 = new Out<>();
        StatusChecker.check(this.handle, NativeLibrary.sam_device_manager_get_cameras(this.handle, op1, op2));
        ArrayList<VideoDeviceInfo> ret = new ArrayList<>();
        for (int i = 0; i < op1.value.length; i++) {
            ret.add((VideoDeviceInfo) ProjectedObjectCache.getOrCreate(op1.value[i], ProjectedObjectType.VideoDeviceInfo, VideoDeviceInfo.class, true));
        }
        return Collections.unmodifiableList(ret);
    }

    long getHandle() {
        return this.handle;
    }

    // Registers again every listener stored for this handle.
    void restoreListeners() {
        Iterator<CamerasUpdatedListener> it = d0_2.c(this, getHandle(), "OnCamerasUpdated").iterator();
        while (it.hasNext()) {
            addOnCamerasUpdatedListener(it.next());
        }
    }

    /**
     * Package-private entry that forwards the int unchanged; no range is checked on the Java side.
     */
    void setDeviceOrientation(int orientation) {
        setDeviceOrientationInternal(orientation);
    }

    @Override
    protected void finalize() {
        StatusChecker.check(this.handle, NativeLibrary.sam_device_manager_release(this.handle));
        this.handle = 0;
    }

    private void setDeviceOrientationInternal(int orientation) {
        StatusChecker.check(this.handle, NativeLibrary.sam_device_manager_set_device_orientation_internal(this.handle, orientation));
    }
}
