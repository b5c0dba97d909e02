/*
 * Stand-in for OpenTok's native engine (com.opentok.android.v3, not served): a publisher. Its stream carries what it
 * publishes (audio and video on or off, its name) to the room its session joined; nothing is captured or encoded here.
 */
package com.opentok.android.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Publisher {
    public interface PublisherListener {
        void onStreamCreated(Publisher publisher, Stream stream);
        void onStreamDestroyed(Publisher publisher, Stream stream);
    }

    public interface AudioLevelListener {
    }

    public interface AudioStatsListener {
    }

    public interface VideoStatsListener {
    }

    public static class PublisherException extends OpentokException {
        public PublisherException(int errorCode, String message) {
            super(errorCode, message);
        }
    }

    public static class Builder {
        private String name = "";
        private boolean audioTrack = true;
        private boolean videoTrack = true;
        private PublisherListener listener;
        private AbstractRenderer renderer;

        public Builder(Context context) {
        }

        public Builder setPublisherName(String name) {
            this.name = name;
            return this;
        }

        public String getPublisherName() {
            return name;
        }

        /**
         * The bitrate is ignored, as are the audio level, audio stats and video stats listeners
         * below; OpenTok calls those listeners while publishing, and this stub never does.
         */
        public Builder setMaxAudioBitrate(int bitrate) {
            return this;
        }

        public Builder setAudioTrackAvailable(boolean available) {
            audioTrack = available;
            return this;
        }

        public Builder setVideoTrackAvailable(boolean available) {
            videoTrack = available;
            return this;
        }

        public Builder setPublisherListener(PublisherListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setAudioLevelListener(AudioLevelListener listener) {
            return this;
        }

        public Builder setAudioStatsListener(AudioStatsListener listener) {
            return this;
        }

        public Builder setVideoStatsListener(VideoStatsListener listener) {
            return this;
        }

        /**
         * The capturer is dropped, so no frames are ever taken from it, unlike OpenTok's
         * publisher, which draws its video from its capturer.
         */
        public Builder setCapturer(AbstractCapturer capturer) {
            return this;
        }

        public Builder setRenderer(AbstractRenderer renderer) {
            this.renderer = renderer;
            return this;
        }

        public Publisher Build() throws PublisherException {
            return new Publisher(this);
        }
    }

    private final String name;
    private final boolean audioTrack;
    private final boolean videoTrack;
    final PublisherListener listener;
    private final AbstractRenderer renderer;
    private boolean audio = true;
    private boolean video = true;
    Session session;
    Stream stream;

    private Publisher(Builder builder) {
        name = builder.name;
        audioTrack = builder.audioTrack;
        videoTrack = builder.videoTrack;
        listener = builder.listener;
        renderer = builder.renderer;
    }

    public String getName() {
        return name;
    }

    public Stream getStream() {
        return stream;
    }

    public void enableAudioPublishing(boolean enabled) {
        audio = enabled;
    }

    public void enableVideoPublishing(boolean enabled) {
        video = enabled;
    }

    public boolean isAudioPublishingEnabled() {
        return audio && audioTrack;
    }

    public boolean isVideoPublishingEnabled() {
        return video && videoTrack;
    }

    public void pause() {
        if (renderer != null) renderer.pause();
    }

    public void resume() {
        if (renderer != null) renderer.resume();
    }

    /** Releases the publisher: it leaves its session. */
    public void close() {
        session = null;
    }

    void post(Runnable event) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(event);
    }
}
