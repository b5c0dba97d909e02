/*
 * Wraps a native hang-up options object by its long handle: the public constructor creates one
 * natively, the package constructor adopts an existing handle, and both register the wrapper in
 * ProjectedObjectCache, while finalize releases the native reference.
 */
package com.azure.android.communication.calling;

/**
 * HangUpOptions can specify specifics in the call termination.
 */
public final class HangUpOptions {

    static {
        NativeLoader.load();
    }

    /* package */
    HangUpOptions(long handle, boolean addRef) {
        this.handle = handle;
        // A false addRef makes this constructor take its own native reference, which finalize
        // later releases.
        if (!addRef) {
            NativeLibrary.sam_hang_up_options_addref(this.handle);
        }

        ProjectedObjectCache.add(this, this.handle);
    }

    long getHandle() {
        return this.handle;
    }

    long handle;

    @SuppressWarnings("all")
    @Override
    protected void finalize() {
        StatusChecker.check(this.handle, NativeLibrary.sam_hang_up_options_release(this.handle));

        this.handle = 0;
    }

    /**
     * Options to call hangUp()
     */
    public HangUpOptions() {
        Out object = new Out();
        status status = NativeLibrary.sam_hang_up_options_create(object);
        this.handle = (Long) object.value;
        StatusChecker.check(this.handle, status);
        ProjectedObjectCache.add(this, this.handle);
    }
}
