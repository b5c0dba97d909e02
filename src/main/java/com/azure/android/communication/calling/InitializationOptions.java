package com.azure.android.communication.calling;

/**
 * InitializationOptions can specify specifics in the global initialization operation.
 */

final class InitializationOptions {

    /* package */
    InitializationOptions(long handle, boolean addRef) {
        this.handle = handle;
        // Same rule as the other wrappers: with addRef false a native reference is added, so the
        // handle owns exactly one that finalize releases.
        if (!addRef) {
            NativeLibrary.sam_initialization_options_addref(this.handle);
        }

        ProjectedObjectCache.add(this, this.handle);
    }

    long getHandle() {
        return this.handle;
    }

    /* package */ long handle;

    /**
     * Set the path that SDK will use to store data.
     * @param dataPath path to store data.
     * @return current InitializationOptions object
     */
    public InitializationOptions setDataPath(String dataPath) {
        // Each setter throws on a failed native status and returns this for chaining.
        StatusChecker.check(this.handle, NativeLibrary.sam_initialization_options_set_data_path(this.handle, dataPath));

        return this;
    }

    /**
     * Set the name of the log file.
     *
     * @param logFileName filename of the log file
     * @return current InitializationOptions object
     */
    public InitializationOptions setLogFileName(String logFileName) {
        StatusChecker.check(this.handle, NativeLibrary.sam_initialization_options_set_log_file_name(this.handle, logFileName));

        return this;
    }

    @SuppressWarnings("all")
    @Override
    protected void finalize() {
        // Releases the one native reference this object holds, then zeroes the handle.
        StatusChecker.check(this.handle, NativeLibrary.sam_initialization_options_release(this.handle));

        this.handle = 0;
    }

    /**
     * Options for global initialization
     *
     * Called to configure InitializationOptions
     */
    public InitializationOptions() {
        Out object = new Out();
        status status = NativeLibrary.sam_initialization_options_create(object);
        // The handle is read before checkStatus so the failure report can include it.
        this.handle = (Long) object.value;
        StatusChecker.check(this.handle, status);
        ProjectedObjectCache.add(this, this.handle);
    }
}
