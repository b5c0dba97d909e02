package com.quadaza.globalityhealth;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardafen.members.sdk.AppPreferences;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.login.LoginScreen;

/** A members server on localhost:8080 (the app's default address) answering by path, and the app started against it up to its login page. */
public final class MembersServer implements AutoCloseable {
    /** Answers by the path's end: the request body in, the JSON reply out. */
    static final String LOGIN_SCREEN = "{\"name\":\"QuadaZaLogin\",\"title\":\"Sign in\",\"osController\":{\"iOS\":\"LoginViewController\"},"
            + "\"fields\":[{\"name\":\"email\",\"type\":\"formTextField\",\"title\":\"Email\"},"
            + "{\"name\":\"password\",\"type\":\"formTextField\",\"title\":\"Password\",\"params\":\"TDFieldOptionSecure\"},"
            + "{\"name\":\"nextButton\",\"type\":\"callToActionButton\",\"title\":\"Next\"}]}";
    public final Map<String, UnaryOperator<String>> answers = new ConcurrentHashMap<>();
    /** Each request as "METHOD /path body". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    public AppMainActivity activity;

    /** Serves the login screen at screens/background_download. */
    public MembersServer() throws Exception {
        answers.put("screens/background_download", body -> "{\"screens\":[" + LOGIN_SCREEN + "]}");
        server = bind();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + path + " " + body);
            String reply = "{}";
            for (Map.Entry<String, UnaryOperator<String>> answer : answers.entrySet()) {
                if (path.endsWith(answer.getKey())) reply = answer.getValue().apply(body);
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    /** The port may be held a while by another test run on this machine: waits up to two minutes for it. */
    private static HttpServer bind() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
            } catch (java.net.BindException e) {
                if (i == 240) throw e;
                Thread.sleep(500);
            }
        }
    }

    /** Starts AppMainActivity and waits for its login page. */
    public AppMainActivity start() {
        forgetScreensDownload();
        activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        idleUntil(() -> activity.getCurrentScreen() instanceof LoginScreen);
        return activity;
    }

    /** Runs the main looper until the condition holds (about 5 s at most). */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The first request whose path ends with the given one, else null. */
    public String request(String pathEnd) {
        for (String request : requests) {
            if (request.split(" ")[1].endsWith(pathEnd)) return request;
        }
        return null;
    }

    /** The texts of the last dialog shown, joined by "|". */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    /** Clicks the button of that text in the last dialog shown. */
    public static void clickInDialog(String text) {
        for (View view : ShadowDialog.getLatestDialog().getWindow().getDecorView().getTouchables()) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                view.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no button " + text + " in " + dialogText());
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView && view.isShown()) text.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** The app's state outlives a test in this JVM: without this, a later start within 30 minutes would not download the screens again. */
    private static void forgetScreensDownload() {
        AppPreferences.getInstance().setLastScreensLoggedInRetrieval(-1L);
    }

    @Override
    public void close() {
        forgetScreensDownload();
        server.stop(0);
    }
}
