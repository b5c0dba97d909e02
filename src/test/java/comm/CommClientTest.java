package comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.conference.data.CommClientConfig;
import app.conference.data.PatientJoinData;
import connector.ConnectorLifecycle;
import kotlin.Unit;
import provider.LoggerProvider;
import session.ConnectProperties;
import session.ConnectionContext;
import session.SessionConfig;
import session.SessionManager;
import session.SessionPayload;
import signaling.Connection2;

/** The comm client's session manager: one connector at a time, and the patient join's waiting handshake against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommClientTest {
    private static final String BASE = "http://localhost:8080";
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final PatientJoinData joinData = new PatientJoinData("c1", 7L, "attendee-token", 60000L, 60000L, () -> Unit.INSTANCE, () -> Unit.INSTANCE);
    private HttpServer server;
    private SessionManager manager;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            String path = exchange.getRequestURI().getPath(), sent = body.toString(StandardCharsets.UTF_8);
            requests.add(path + " " + sent);
            long polls = requests.stream().filter(r -> r.startsWith("/poll")).count();
            String answer = !path.equals("/waiting") ? (polls < 3 ? "{\"state\":\"waiting\"}" : "{\"state\":\"session_is_ready\"}")
                    : sent.contains("unknown") ? "{}" : "{\"waiting_token\":\"w1\",\"url\":\"" + BASE + "/poll\",\"ping_interval\":10}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        manager = (SessionManager) CommClient.Factory.create(RuntimeEnvironment.getApplication(), null,
                LoggerProvider.loggerFactory().createLogger(java.util.Map.of()), new CommClientConfig(BASE + "/waiting", BASE + "/heartbeat")).getConnector();
    }

    @After
    public void stop() {
        manager.shutdown();
        server.stop(0);
    }

    @Test
    public void patientJoinPollsTheWaitingHandshakeUntilTheSessionIsReady() throws Exception {
        AtomicBoolean arrived = new AtomicBoolean();
        Connection2 join = join(joinData);
        join.setSignalingListener(() -> arrived.set(true));
        launch(join, arrived::get);
        assertTrue(arrived.get());
        assertTrue(requests.get(0), requests.get(0).startsWith("/waiting") && requests.get(0).contains("attendee-token"));
        assertEquals(3, requests.stream().filter(r -> r.startsWith("/poll") && r.contains("w1")).count());
    }

    @Test
    public void patientJoinFailsAndLetsGoWhenTheHandshakeGivesNoWaitingToken() throws Exception {
        List<Object> results = new CopyOnWriteArrayList<>();
        Connection2 join = join(new PatientJoinData("c1", 7L, "unknown", 60000L, 60000L, () -> Unit.INSTANCE, () -> Unit.INSTANCE));
        join.setConnectorListener(results::add);
        launch(join, () -> !results.isEmpty());
        assertTrue(results.toString(), results.size() == 1 && results.get(0).toString().contains("FailedState"));
        assertNull(manager.getConnector());
        assertEquals(1, requests.size());
    }

    private Connection2 join(PatientJoinData data) {
        manager.execute(data);
        return (Connection2) manager.getConnector();
    }

    private static void launch(Connection2 join, BooleanSupplier done) throws Exception {
        for (Method method : Connection2.class.getMethods()) {
            if (method.getName().startsWith("connectState")) method.invoke(join); // Kotlin names it connectState-<hash>: it returns a Result
        }
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void oneConnectorAtATimeUntilShutdownAbortsIt() {
        ConnectionContext context = new ConnectionContext(new SessionPayload(new SessionConfig("acs", "", "", "", "token", "", "", "")),
                new ConnectProperties(true, true, true), "Pat");
        assertTrue(manager.connect(context, registry -> { }).toString().startsWith("Success"));
        ConnectorLifecycle connector = manager.getConnector();
        assertTrue(manager.connect(context, registry -> { }).toString().startsWith("Failure"));
        assertTrue(manager.execute(joinData).toString().startsWith("Failure"));
        assertSame(connector, manager.getConnector());

        List<Object> results = new CopyOnWriteArrayList<>();
        connector.setCallback(results::add);
        manager.shutdown();
        assertNull(manager.getConnector());
        assertTrue(results.toString(), results.size() == 1 && results.get(0).toString().contains("IdleState"));
        assertTrue(manager.connect(context, registry -> { }).toString().startsWith("Success"));
    }
}
