package com.gardafen.members.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardafen.members.sdk.AppPreferences;
import com.quadaza.globalityhealth.AppMainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** The waiting room: MainActivity.startConsult starts the polling service, which follows the consult status on a members server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class WaitingRoomPollingServiceTest {
    private final List<String> statusRequests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            String path = exchange.getRequestURI().getPath();
            String answer = "{}";
            if (path.endsWith("screens/background_download")) {
                answer = "{\"screens\":[{\"name\":\"QuadaZaLogin\",\"osController\":{\"iOS\":\"LoginViewController\"},\"fields\":[]}]}";
            } else if (path.endsWith("/consult_status")) {
                statusRequests.add(body.toString(StandardCharsets.UTF_8));
                answer = "{\"consultation_id\":42,\"status_text\":\"Your provider is here\",\"consult_status\":\""
                        + (statusRequests.size() < 2 ? "Requested" : "Completed") + "\"}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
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
    public void pollsTheConsultStatusAndBroadcastsItUntilTheConsultEnds() throws Exception {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        List<String> statuses = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra("consultation_id", 0) + " " + intent.getStringExtra("consult_status") + " " + intent.getStringExtra("status_text"));
            }
        }, new IntentFilter("consult_status_intent"));
        AppPreferences.peekInstance().setPollingForegroundDelay(0);
        AppPreferences.peekInstance().setPollingBackgroundDelay(0);

        activity.startConsult("42");
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(WaitingRoomPollingService.class.getName(), started.getComponent().getClassName());
        ServiceController<WaitingRoomPollingService> service = Robolectric.buildService(WaitingRoomPollingService.class, started).create();
        for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(List.of("42 Requested Your provider is here", "42 Completed Your provider is here"), statuses);
        assertTrue(statusRequests.get(0), statusRequests.get(0).contains("\"consultation_id\":\"42\""));
    }
}
