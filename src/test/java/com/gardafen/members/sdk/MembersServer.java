package com.gardafen.members.sdk;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The members server on this machine (the app's default server address): answers by path, records each request. */
public final class MembersServer {
    /** One request as it came: "METHOD /path?query", its headers and its body. */
    public static final class Request {
        public final String line;
        public final Headers headers;
        public final String body;

        Request(String line, Headers headers, String body) {
            this.line = line;
            this.headers = headers;
            this.body = body;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Path (without the leading slash) to "STATUS BODY" or just a JSON body; unknown paths answer {}. */
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    private HttpServer server;

    public MembersServer start() throws IOException {
        // Another test run on this machine may hold the port for a while: wait for it.
        for (int i = 0; server == null; i++) {
            try {
                server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
            } catch (java.net.BindException e) {
                if (i == 600) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(new Request(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query), exchange.getRequestHeaders(), body));
            String answer = answers.getOrDefault(path.substring(1), "{}");
            int status = 200;
            if (Character.isDigit(answer.charAt(0))) {
                status = Integer.parseInt(answer.substring(0, 3));
                answer = answer.substring(4);
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The first request whose line starts with the given "METHOD /path", or null. */
    public Request find(String start) {
        for (Request request : requests) {
            if (request.line.startsWith(start)) {
                return request;
            }
        }
        return null;
    }
}
