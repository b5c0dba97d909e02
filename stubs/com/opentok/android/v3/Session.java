/*
 * Stand-in for OpenTok's native engine (com.opentok.android.v3:opentok-android-sdk-v3, not served): its session. Sessions
 * of one session id on this machine are one room: a connected session sees the others' connections and published
 * streams, and each listener call is posted to the main thread as the engine does. A token is the connection's data
 * (OpenTok's server signs the data into the token it issues).
 */
package com.opentok.android.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {
    public interface SessionListener {
        void onConnected(Session session);
        void onDisconnected(Session session);
        void onStreamReceived(Session session, Stream stream);
        void onStreamDropped(Session session, Stream stream);
    }

    public interface ConnectionListener {
        void onConnectionCreated(Session session, Connection connection);
        void onConnectionDestroyed(Session session, Connection connection);
    }

    public interface ReconnectionListener {
    }

    public interface SignalListener {
    }

    public interface StreamPropertiesListener {
    }

    public interface ArchiveListener {
    }

    /** What the Java layer catches around the engine's calls; this stand-in's calls don't fail. */
    public static class SessionException extends OpentokException {
        public SessionException(int errorCode, String message) {
            super(errorCode, message);
        }
    }

    public static class Builder {
        public enum TransportPolicy { All, Relay }

        public enum IncludeServers { Custom, All }

        public static class IceServer {
            public IceServer(String url, String user, String credential) {
            }
        }

        private final String sessionId;
        private SessionListener sessionListener;
        private ConnectionListener connectionListener;

        /**
         * The context and API key are dropped, and only the session id picks the room, while
         * OpenTok uses the key to reach the session on its servers.
         */
        public Builder(Context context, String apiKey, String sessionId) {
            this.sessionId = sessionId;
        }

        public Builder setSessionListener(SessionListener listener) {
            sessionListener = listener;
            return this;
        }

        public Builder setConnectionListener(ConnectionListener listener) {
            connectionListener = listener;
            return this;
        }

        /**
         * This setter and the others down to setIpWhitelist store nothing, unlike OpenTok:
         * reconnection, signal, stream-property and archive callbacks never come, and the API URL,
         * ICE and IP settings change nothing.
         */
        public Builder setReconnectionListener(ReconnectionListener listener) {
            return this;
        }

        public Builder setSignalListener(SignalListener listener) {
            return this;
        }

        public Builder setStreamListener(StreamPropertiesListener listener) {
            return this;
        }

        public Builder setArchiveListener(ArchiveListener listener) {
            return this;
        }

        /**
         * Ignored, so connection created and destroyed events are still delivered to a connection
         * listener where OpenTok would suppress them.
         */
        public Builder connectionEventsSuppressed(Boolean suppressed) {
            return this;
        }

        public Builder setApiUrl(URL url) {
            return this;
        }

        public Builder setIceRouting(TransportPolicy policy) {
            return this;
        }

        public Builder setCustomIceServers(List<IceServer> servers, IncludeServers include) {
            return this;
        }

        public Builder setIpWhitelist(boolean whitelist) {
            return this;
        }

        public Session build() {
            return new Session(this);
        }
    }

    /** The connected sessions by session id: the rooms on this machine. */
    private static final Map<String, List<Session>> ROOMS = new ConcurrentHashMap<>();

    private final String sessionId;
    private final SessionListener sessionListener;
    private final ConnectionListener connectionListener;
    final List<Publisher> publishers = new CopyOnWriteArrayList<>();
    final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();
    private Connection connection;

    private Session(Builder builder) {
        sessionId = builder.sessionId;
        sessionListener = builder.sessionListener;
        connectionListener = builder.connectionListener;
    }

    /** Joins the room: this session is told of the others' connections and streams, and they of its connection. */
    public void connect(String token) {
        // Any token is accepted, even null, since no server checks it; OpenTok rejects an invalid
        // or expired token with an error.
        connection = new Connection(token);
        List<Session> room = ROOMS.computeIfAbsent(sessionId, id -> new CopyOnWriteArrayList<>());
        List<Session> others = new ArrayList<>(room);
        room.add(this);
        // The room's connections and streams come after the connection itself, as the server sends them.
        tell(listener -> {
            listener.onConnected(this);
            for (Session other : others) {
                other.post(() -> other.connectionCreated(connection));
                post(() -> connectionCreated(other.connection));
                for (Publisher publisher : other.publishers) {
                    tell(later -> later.onStreamReceived(this, publisher.stream));
                }
            }
        });
    }

    /** Leaves the room: its streams are dropped for the others and its connection destroyed. */
    public void disconnect() {
        List<Session> room = ROOMS.getOrDefault(sessionId, new ArrayList<>());
        for (Publisher publisher : publishers) drop(publisher);
        for (Subscriber subscriber : subscribers) drop(subscriber);
        room.remove(this);
        for (Session other : room) {
            other.post(() -> {
                if (other.connectionListener != null) other.connectionListener.onConnectionDestroyed(other, connection);
            });
        }
        tell(listener -> listener.onDisconnected(this));
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * Nothing checks that connect ran first, so before it the stream's connection is null; OpenTok
     * reports an error for publishing on a session that is not connected.
     */
    public void publish(Publisher publisher) {
        Stream stream = new Stream(publisher, connection);
        publisher.session = this;
        publisher.stream = stream;
        publishers.add(publisher);
        publisher.post(() -> publisher.listener.onStreamCreated(publisher, stream));
        for (Session other : ROOMS.getOrDefault(sessionId, new ArrayList<>())) {
            if (other != this) other.tell(listener -> listener.onStreamReceived(other, stream));
        }
    }

    public void unpublish(Publisher publisher) {
        if (publishers.contains(publisher)) drop(publisher);
    }

    private void drop(Publisher publisher) {
        publishers.remove(publisher);
        Stream stream = publisher.stream;
        publisher.post(() -> publisher.listener.onStreamDestroyed(publisher, stream));
        for (Session other : ROOMS.getOrDefault(sessionId, new ArrayList<>())) {
            if (other == this) continue;
            other.tell(listener -> listener.onStreamDropped(other, stream));
            for (Subscriber subscriber : other.subscribers) {
                if (subscriber.getStream() == stream) other.drop(subscriber);
            }
        }
    }

    /** Receives a stream of the room: the subscriber connects and its renderer gets the stream's video. */
    public void subscribe(Subscriber subscriber) {
        subscriber.session = this;
        subscribers.add(subscriber);
        subscriber.post(() -> subscriber.connected());
    }

    public void unsubscribe(Subscriber subscriber) {
        if (subscribers.contains(subscriber)) drop(subscriber);
    }

    private void drop(Subscriber subscriber) {
        subscribers.remove(subscriber);
        subscriber.post(() -> subscriber.disconnected());
    }

    public void pause() {
        for (Publisher publisher : publishers) publisher.pause();
        for (Subscriber subscriber : subscribers) subscriber.renderer.pause();
    }

    public void resume() {
        for (Publisher publisher : publishers) publisher.resume();
        for (Subscriber subscriber : subscribers) subscriber.renderer.resume();
    }

    private void connectionCreated(Connection other) {
        if (connectionListener != null) connectionListener.onConnectionCreated(this, other);
    }

    private void tell(java.util.function.Consumer<SessionListener> event) {
        post(() -> {
            if (sessionListener != null) event.accept(sessionListener);
        });
    }

    void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
