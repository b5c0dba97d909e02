/*
 * Stand-in for OpenTok's native engine (com.opentok.android.v3, not served): a subscriber. Subscribed to a stream of its
 * room, it connects and, while the stream has video and video is subscribed, tells its video listener that video data
 * arrived (the engine's renderer would draw it; nothing is decoded here).
 */
package com.opentok.android.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Subscriber {
    public interface SubscriberListener {
        void onConnected(Subscriber subscriber);
        void onDisconnected(Subscriber subscriber);
    }

    public interface VideoListener {
        void onVideoDataReceived(Subscriber subscriber);
    }

    public interface AudioLevelListener {
    }

    public interface AudioStatsListener {
    }

    public interface VideoStatsListener {
    }

    public interface StreamListener {
    }

    public static class SubscriberException extends OpentokException {
        public SubscriberException(int errorCode, String message) {
            super(errorCode, message);
        }
    }

    public static class Builder {
        private final Stream stream;
        private SubscriberListener listener;
        private VideoListener videoListener;
        private AbstractRenderer renderer;

        public Builder(Context context, Stream stream) {
            this.stream = stream;
        }

        public Builder setSubscriberListener(SubscriberListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setVideoListener(VideoListener listener) {
            videoListener = listener;
            return this;
        }

        public Builder setAudioLevelListener(AudioLevelListener listener) {
            // This stub drops the listener and never calls it, and the audio-stats, video-stats
            // and stream listener setters below do the same, while the OpenTok engine delivers
            // those callbacks.
            return this;
        }

        public Builder setAudioStatsListener(AudioStatsListener listener) {
            return this;
        }

        public Builder setVideoStatsListener(VideoStatsListener listener) {
            return this;
        }

        public Builder setStreamListener(StreamListener listener) {
            return this;
        }

        public Builder setRenderer(AbstractRenderer renderer) {
            this.renderer = renderer;
            return this;
        }

        public Subscriber Build() throws SubscriberException {
            return new Subscriber(this);
        }
    }

    private final Stream stream;
    private final SubscriberListener listener;
    private final VideoListener videoListener;
    final AbstractRenderer renderer;
    private boolean audio = true;
    private boolean video = true;
    Session session;

    private Subscriber(Builder builder) {
        stream = builder.stream;
        listener = builder.listener;
        videoListener = builder.videoListener;
        renderer = builder.renderer;
    }

    public Stream getStream() {
        return stream;
    }

    public Session getSession() {
        return session;
    }

    public boolean isAudioSubscribed() {
        return audio;
    }

    public boolean isVideoSubscribed() {
        return video;
    }

    public void setSubscribeAudio(boolean subscribe) {
        audio = subscribe;
    }

    public void setSubscribeVideo(boolean subscribe) {
        video = subscribe;
    }

    /** Releases the subscriber: it leaves its session. */
    public void close() {
        // Here close only clears the session, while the OpenTok engine also releases the
        // subscriber's media and rendering.
        session = null;
    }

    void connected() {
        if (listener != null) listener.onConnected(this);
        if (videoListener != null && video && stream.hasVideo()) videoListener.onVideoDataReceived(this);
    }

    void disconnected() {
        session = null;
        if (listener != null) listener.onDisconnected(this);
    }

    void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
