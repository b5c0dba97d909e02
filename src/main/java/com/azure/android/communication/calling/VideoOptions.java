/*
 * Wraps native video options built from local video streams. The public constructor collects each
 * stream's handle into an array and creates the native object from it.
 */
package com.azure.android.communication.calling;

import api.CallingError;
import api.CallingException;

public final class VideoOptions {
    static {
        CallClient.loadNativeLibraries();
    }
    VideoOptions(long handle, boolean managed) {
        this.handle = handle;
        if (!managed)
            NativeLibrary.sam_video_options_addref(this.handle);
        ProjectedObjectCache.add(this, this.handle);
    }
    long getHandle() { return this.handle; }
    @Override
    protected void finalize() {
        StatusChecker.check(handle, NativeLibrary.sam_video_options_release(handle));
        handle = 0;
    }
    public VideoOptions( LocalVideoStream[] localVideoStreams) {
        long[] localVideoStreams_hdls = new long[localVideoStreams.length];
        for (int i = 0; i < localVideoStreams.length; ++i)
            localVideoStreams_hdls[i] = localVideoStreams[i].handle;
        Out<Long> out = new Out<>();
        // Example: two streams give a two-element handle array and a length of 2 to the native
        // call. An empty array throws CallingException before any native object is created.
        if (localVideoStreams.length == 0 || localVideoStreams[0] == null) {
            throw new CallingException(CallingError.INVALID_LOCAL_VIDEO_STREAM_FOR_VIDEO_OPTIONS);
        }
        status status = NativeLibrary.sam_video_options_create_local_video_streams(
            localVideoStreams_hdls, localVideoStreams.length, out);
        handle = out.value;
        StatusChecker.check(handle, status);
        ProjectedObjectCache.add(this, handle);
    }
    long handle;
}
