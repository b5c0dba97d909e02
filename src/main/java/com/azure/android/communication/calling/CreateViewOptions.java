/*
 * Wraps native view creation options that carry a scaling mode. The public constructor creates the
 * native object from a ScalingMode, the other constructor wraps an existing handle, and
 * getScalingMode reads the mode back from native.
 */
package com.azure.android.communication.calling;

public final class CreateViewOptions {
    static {
        CallClient.loadNativeLibraries();
    }
    CreateViewOptions(long handle, boolean managed) {
        this.handle = handle;
        if (!managed)
            NativeLibrary.sam_create_view_options_addref(this.handle);
        ProjectedObjectCache.add(this, this.handle);
    }

    public  ScalingMode getScalingMode() {
        Out< ScalingMode> out = new Out<>();
        StatusChecker.check(handle, NativeLibrary.sam_create_view_options_get_scaling_mode(handle, out));
        return (ScalingMode) out.value;
    }
    @Override
    protected void finalize() {
        StatusChecker.check(handle, NativeLibrary.sam_create_view_options_release(handle));
        handle = 0;
    }
    public CreateViewOptions( ScalingMode scalingMode) {
        Out<Long> out = new Out<>();
        // The handle is stored before the status check so the check receives it, and the object is
        // cached only after that check.
        status status = NativeLibrary.sam_create_view_options_create_scaling_mode_scaling_mode(
            scalingMode, out);
        handle = out.value;
        StatusChecker.check(handle, status);
        ProjectedObjectCache.add(this, handle);
    }
    long handle;
}
