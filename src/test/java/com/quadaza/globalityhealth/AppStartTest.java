package com.quadaza.globalityhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.login.LoginScreen;

/** The app as Android starts it, against a members server on this machine (the app's default server address). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    static final String LOGIN_SCREEN = "{\"name\":\"QuadaZaLogin\",\"title\":\"Sign in\",\"osController\":{\"iOS\":\"LoginViewController\"},"
            + "\"fields\":[{\"name\":\"email\",\"type\":\"formTextField\",\"title\":\"Email\"},"
            + "{\"name\":\"password\",\"type\":\"formTextField\",\"title\":\"Password\",\"params\":\"TDFieldOptionSecure\"},"
            + "{\"name\":\"nextButton\",\"type\":\"callToActionButton\",\"title\":\"Next\"}]}";

    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path);
            String body = path.endsWith("screens/background_download") ? "{\"screens\":[" + LOGIN_SCREEN + "]}" : "{}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void downloadsTheScreensAndShowsTheLoginPage() throws Exception {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        for (int i = 0; i < 100 && !(activity.getCurrentScreen() instanceof LoginScreen); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(requests.contains("POST /screens/background_download"));
        LoginScreen login = (LoginScreen) activity.getCurrentScreen();
        assertEquals("QuadaZaLogin", login.screen.name);
        assertTrue(login.valdaLor.containsKey("email") && login.valdaLor.containsKey("password"));
    }
}
