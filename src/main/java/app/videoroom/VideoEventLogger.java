/*
 * Turns video call events into maps and hands them to a callback on its own background thread.
 * Each event method passes a fixed status code to logStatus, which wraps it in a map under
 * log_status_cd; logStats instead sends one map per stats report. dispatch adds the jwt and posts
 * each map to a handler bound to this thread's looper, so callbacks run one at a time in the order
 * they were posted.
 */
package app.videoroom;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

import android.os.HandlerThread;

/**
 *
 * This class is responsible for producing event logs during an active video call, like when
 * a subscriber has connected.
 *
 * The callbacks are invoked on a separate thread, not the UI thread.
 */
public final class VideoEventLogger extends HandlerThread {

    private String jwt;
    private LogCallback callback;

    private Handler handler;

    /**
     * A logger used for logging out events during an active video call.
     *
     * @param jwt Token added to every dispatched event.
     * @param callback Callback to handle the generated events, a null value can be passed to no-op
     *                 on any events.
     */
    VideoEventLogger(String jwt, LogCallback callback) {
        super("VideoLogger");
        this.jwt = jwt;
        this.callback = callback;
        // The thread must be started before getHandler runs, because getLooper returns null for a
        // thread that is not alive. Once the thread is started, getLooper waits for the looper, so
        // the handler is created here.
        start();
        getHandler();
    }

    private void dispatch(HashMap params) {
        LogCallback callback = this.callback;
        if (callback != null) {
            // Null or empty maps are dropped, and so is every event when no callback was given.
            if (!(params == null || params.isEmpty())) {
                Handler handler = getHandler();
                // getHandler returns null only when the thread has no looper, and the event is
                // then discarded.
                if (handler == null) {
                    return;
                }
                // The jwt is written into the caller's own map, so the report maps passed in by
                // logStats carry it too.
                params.put("jwt", jwt);

                handler.post(() -> invokeCallback(params));
            }
        }
    }

    private void logStatus(String status) {
        if (callback != null) {
            if (!(status == null || status.isEmpty())) {
                HashMap params = new HashMap();
                params.put("log_status_cd", status);

                dispatch(params);
            }
        }
    }

    private Handler getHandler() {
        Handler handler = this.handler;
        // The handler is created once and cached for later calls.
        if (handler != null) {
            return handler;
        }
        Looper looper = getLooper();
        if (looper != null) {
            Handler newHandler = new Handler(looper);
            this.handler = newHandler;
            return newHandler;
        }
        return null;
    }

    private void invokeCallback(HashMap params) {
        callback.onEvent(params);
    }

    /**
     * Each event method below maps one call event to a fixed status code.
     */
    void onSubscriberVideoDisableWarningLifted() {
        logStatus("SUBSCRIBER_VIDEO_DISABLE_WARNING_LIFTED");
    }

    void onSubscriberVideoDisabled() {
        logStatus("SUBSCRIBER_VIDEO_DISABLED");
    }

    void onSubscriberVideoEnabled() {
        logStatus("SUBSCRIBER_VIDEO_ENABLED");
    }

    void onPublisherError() {
        logStatus("PUBLISHER_ERROR");
    }

    void onPublisherStreamCreated() {
        logStatus("PUBLISHER_STREAM_CREATED");
    }

    void onPublisherStreamDestroyed() {
        logStatus("PUBLISHER_STREAM_DESTROYED");
    }

    void onSessionArchiveStarted() {
        logStatus("SESSION_ARCHIVE_STARTED");
    }

    void onSessionArchiveStopped() {
        logStatus("SESSION_ARCHIVE_STOPPED");
    }

    void onSessionConnected() {
        logStatus("SESSION_SESSION_CONNECTED");
    }

    void onConnectionCreated() {
        logStatus("SESSION_CONNECTION_CREATED");
    }

    void onConnectionDestroyed() {
        logStatus("SESSION_CONNECTION_DESTROYED");
    }

    void onSessionDisconnected() {
        logStatus("SESSION_SESSION_DISCONNECTED");
    }

    void onSessionError() {
        logStatus("SESSION_ERROR");
    }

    void onSessionReconnected() {
        logStatus("SESSION_SESSION_RECONNECTED");
    }

    void onSessionReconnecting() {
        logStatus("SESSION_SESSION_RECONNECTING");
    }

    void onSessionStreamCreated() {
        logStatus("SESSION_STREAM_CREATED");
    }

    void onSessionStreamDestroyed() {
        logStatus("SESSION_STREAM_DESTROYED");
    }

    void onSubscriberConnected() {
        logStatus("SUBSCRIBER_CONNECTED");
    }

    void onSubscriberDisconnected() {
        logStatus("SUBSCRIBER_DISCONNECTED");
    }

    void onSubscriberError() {
        logStatus("SUBSCRIBER_ERROR");
    }

    void onSubscriberReconnected() {
        logStatus("SUBSCRIBER_RECONNECTED");
    }

    /**
     * collectReports stops any stats still running and empties the collector, so each stream is
     * reported once. A second call sends nothing until streams are added again.
     */
    void logStats(StatsCollector tracker) {
        ArrayList<HashMap> reports = tracker.collectReports();
        for (HashMap report : reports) {
            dispatch(report);
        }
    }

    void onSubscriberVideoDisableWarning() {
        logStatus("SUBSCRIBER_VIDEO_DISABLE_WARNING");
    }

    public interface LogCallback {

        void onEvent(HashMap data);

    }

}
