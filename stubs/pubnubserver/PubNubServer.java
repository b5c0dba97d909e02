/*
 * Stand-in for PubNub's realtime service, which can't be had here: a JDK HttpServer answering the subscribe long-poll
 * that the pubnub-gson client makes (GET /v2/subscribe/{subKey}/{channels}/0?tt=..) and the presence leave it sends
 * on unsubscribe. A message published to a channel (publish, from this JVM: the members-server stand-in or a test)
 * is held until a subscribe of that channel delivers it. Its port is the system property pubnub.port (8081), the
 * origin that the app's pubnubOrigin setting names. It is started on first use and stops once idle a while, so
 * another run on this machine can have the port.
 */
package pubnubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Published messages sit in one list under this object's lock and are never removed; publish wakes
 * every held subscribe, which then rescans the list. Unlike PubNub, any path other than subscribe
 * and leave gets a 404 here, and that includes PubNub's HTTP publish call.
 */
public final class PubNubServer {
    public static final int PORT = Integer.getInteger("pubnub.port", 8081);
    /** How long a subscribe waits for a message before it answers none (the client asks again). */
    static final long HOLD_MILLIS = 20_000;
    /** How long the stand-in stays up with no call and no subscribe waiting. */
    static final long IDLE_MILLIS = 5_000;
    private static PubNubServer running;

    private static final class Message {
        final String channel;
        final long timetoken;
        final JsonElement payload;
        final String publisher;
        boolean delivered;

        Message(String channel, long timetoken, JsonElement payload, String publisher) {
            this.channel = channel;
            this.timetoken = timetoken;
            this.payload = payload;
            this.publisher = publisher;
        }
    }

    private final HttpServer server;
    private final ScheduledExecutorService idleCheck = Executors.newSingleThreadScheduledExecutor(daemon());
    private final List<Message> messages = new ArrayList<>();
    private long lastTimetoken;
    private long lastCall = System.currentTimeMillis();
    private int waiting;

    private PubNubServer(HttpServer server) {
        this.server = server;
        server.setExecutor(Executors.newCachedThreadPool(daemon()));
        server.createContext("/", this::serve);
        server.start();
        idleCheck.scheduleWithFixedDelay(this::stopIfIdle, 1, 1, TimeUnit.SECONDS);
    }

    /** The stand-in of this JVM, started on the port (waiting for another run to give it up) unless it runs. */
    public static synchronized PubNubServer running() throws Exception {
        if (running != null) {
            synchronized (running) {
                running.lastCall = System.currentTimeMillis();
            }
            return running;
        }
        for (int i = 0; ; i++) {
            try {
                return running = new PubNubServer(HttpServer.create(new InetSocketAddress("localhost", PORT), 0));
            } catch (BindException e) {
                if (i == 600) throw e;
                Thread.sleep(200);
            }
        }
    }

    /** Publishes the message to the channel: held until a subscribe of the channel delivers it. */
    public synchronized void publish(String channel, JsonElement message, String publisher) {
        messages.add(new Message(channel, nextTimetoken(), message, publisher));
        lastCall = System.currentTimeMillis();
        notifyAll();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().replaceFirst("^/+", "").split("/");
        JsonObject answer;
        int status = 200;
        try {
            // Unlike PubNub, the subscribe key is accepted as given and never checked, and only
            // the tt query is read; other parameters, such as a filter expression, are ignored.
            if (path.length == 5 && path[0].equals("v2") && path[1].equals("subscribe")) {
                answer = subscribe(path[2], Arrays.asList(URLDecoder.decode(path[3], StandardCharsets.UTF_8).split(",")),
                        query(exchange, "tt"));
            } else if (path.length == 7 && path[1].equals("presence") && path[6].equals("leave")) {
                answer = new JsonObject();
                answer.addProperty("status", 200);
                answer.addProperty("message", "OK");
                answer.addProperty("action", "leave");
                answer.addProperty("service", "Presence");
            } else {
                status = 404;
                answer = new JsonObject();
                answer.addProperty("error", "no such call: " + exchange.getRequestURI().getPath());
            }
        } catch (InterruptedException e) {
            status = 503;
            answer = new JsonObject();
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * A subscribe from timetoken tt: the first (tt 0) answers where to read from, before any message still held for
     * these channels; a later one answers the channels' messages after tt, waiting for one up to HOLD_MILLIS.
     */
    private synchronized JsonObject subscribe(String subscribeKey, List<String> channels, String tt) throws InterruptedException {
        lastCall = System.currentTimeMillis();
        long from = tt == null ? 0 : Long.parseLong(tt);
        List<Message> found = new ArrayList<>();
        // PubNub's tt 0 handshake answers the current timetoken, so messages published earlier are
        // missed; here the timetoken is set just below the oldest undelivered message for these
        // channels, so the next subscribe still gets it.
        if (from == 0) {
            long start = nextTimetoken();
            for (Message message : messages) {
                if (!message.delivered && channels.contains(message.channel)) start = Math.min(start, message.timetoken - 1);
            }
            return envelope(start, found, subscribeKey);
        }
        long deadline = System.currentTimeMillis() + HOLD_MILLIS;
        waiting++;
        try {
            while (true) {
                for (Message message : messages) {
                    if (message.timetoken > from && channels.contains(message.channel)) found.add(message);
                }
                long left = deadline - System.currentTimeMillis();
                if (!found.isEmpty() || left <= 0) break;
                wait(left);
            }
        } finally {
            waiting--;
            lastCall = System.currentTimeMillis();
        }
        long next = from;
        for (Message message : found) {
            message.delivered = true;
            next = Math.max(next, message.timetoken);
        }
        return envelope(next, found, subscribeKey);
    }

    private static JsonObject envelope(long timetoken, List<Message> found, String subscribeKey) {
        JsonObject answer = new JsonObject();
        answer.add("t", timetoken(timetoken));
        JsonArray list = new JsonArray();
        for (Message message : found) {
            JsonObject item = new JsonObject();
            item.addProperty("a", "1");
            item.addProperty("f", 0);
            item.addProperty("i", message.publisher);
            item.add("p", timetoken(message.timetoken));
            item.addProperty("k", subscribeKey);
            item.addProperty("c", message.channel);
            item.add("d", message.payload);
            list.add(item);
        }
        answer.add("m", list);
        return answer;
    }

    private static JsonObject timetoken(long timetoken) {
        JsonObject t = new JsonObject();
        t.addProperty("t", String.valueOf(timetoken));
        t.addProperty("r", 1);
        return t;
    }

    /** PubNub's timetoken: tenths of microseconds since the epoch, rising with each message. */
    private long nextTimetoken() {
        lastTimetoken = Math.max(System.currentTimeMillis() * 10_000, lastTimetoken + 1);
        return lastTimetoken;
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name) && kv.length == 2) return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
        }
        return null;
    }

    private void stopIfIdle() {
        synchronized (PubNubServer.class) {
            synchronized (this) {
                if (waiting > 0 || System.currentTimeMillis() - lastCall < IDLE_MILLIS) return;
                if (running == this) running = null;
            }
        }
        server.stop(0);
        idleCheck.shutdown();
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return task -> {
            Thread thread = new Thread(task, "pubnub-stand-in");
            thread.setDaemon(true);
            return thread;
        };
    }
}
