// Stand-in for Azure Communication Services calling (not served by the registry): options for joining a call.
package com.azure.android.communication.calling;

public final class JoinCallOptions {
    long handle;
    private AudioOptions audioOptions;
    private VideoOptions videoOptions;

    JoinCallOptions(long handle, boolean managed) {
        this.handle = handle;
        ProjectedObjectCache.add(this, handle);
    }

    public JoinCallOptions() {
    }

    long getHandle() {
        return handle;
    }

    public AudioOptions getAudioOptions() {
        return audioOptions;
    }

    public JoinCallOptions setAudioOptions(AudioOptions audioOptions) {
        this.audioOptions = audioOptions;
        return this;
    }

    public VideoOptions getVideoOptions() {
        return videoOptions;
    }

    public JoinCallOptions setVideoOptions(VideoOptions videoOptions) {
        this.videoOptions = videoOptions;
        return this;
    }
}
