/*
 * Exercises the comm client's SessionManager directly, without the app's screens. A patient join
 * whose handshake gives no waiting token must report one failed state and release the connector,
 * and only one connector may exist until shutdown clears it. Handshake addresses point at the
 * local members server, which only the first test starts; shutdown after each test leaves the
 * manager empty for the next.
 */
package comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.conference.data.CommClientConfig;
import app.conference.data.PatientJoinData;
import com.quadaza.globalityhealth.RunningApp;
import connector.ConnectorLifecycle;
import kotlin.Unit;
import membersserver.MembersServer;
import provider.LoggerProvider;
import session.ConnectProperties;
import session.ConnectionContext;
import session.SessionConfig;
import session.SessionManager;
import session.SessionPayload;
import signaling.Connection2;

/** The comm client's session manager: one connector at a time, and a patient join the members server doesn't know. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommClientTest {
    /**
     * Built fresh for each test, as JUnit makes a new instance per test method.
     */
    private final SessionManager manager = (SessionManager) CommClient.Factory.create(RuntimeEnvironment.getApplication(), null,
            LoggerProvider.loggerFactory().createLogger(java.util.Map.of()),
            new CommClientConfig("http://localhost:8080/video/waiting_handshake", "http://localhost:8080/video/heartbeat_handshake")).getConnector();

    @After
    public void stop() {
        manager.shutdown();
    }

    /**
     * Both callbacks do nothing; they return Unit.INSTANCE because Kotlin function types need a
     * return value from Java lambdas.
     */
    private static PatientJoinData join(String attendeeToken) {
        return new PatientJoinData("consult-42", 7L, attendeeToken, 60000L, 60000L, () -> Unit.INSTANCE, () -> Unit.INSTANCE);
    }

    @Test
    public void patientJoinFailsAndLetsGoWhenTheHandshakeGivesNoWaitingToken() throws Exception {
        try (MembersServer server = MembersServer.start(MembersServer.PORT)) {
            List<Object> results = new CopyOnWriteArrayList<>();
            // With the "unknown" attendee token the join is expected to fail at the handshake.
            manager.execute(join("unknown"));
            Connection2 join = (Connection2) manager.getConnector();
            // The listener is set after execute returns, and the join's state is only driven when
            // connectState is invoked below.
            join.setConnectorListener(results::add);
            for (java.lang.reflect.Method method : Connection2.class.getMethods()) {
                if (method.getName().startsWith("connectState")) method.invoke(join); // Kotlin names it connectState-<hash>: it returns a Result
            }
            // Then exactly one state is reported, FailedState, the connector is released, and the
            // server saw the handshake and nothing else.
            RunningApp.await(() -> !results.isEmpty());
            assertTrue(results.toString(), results.size() == 1 && results.get(0).toString().contains("FailedState"));
            assertNull(manager.getConnector());
            assertEquals(List.of("POST /video/waiting_handshake"), server.requests);
        }
    }

    @Test
    public void oneConnectorAtATimeUntilShutdownAbortsIt() {
        ConnectionContext context = new ConnectionContext(new SessionPayload(new SessionConfig("tokbox", "", "", "", "token", "", "", "")),
                new ConnectProperties(true, true, true), "Pat");
        // Success and Failure are matched by text because connect and execute return Kotlin Result
        // values, which print as Success(...) or Failure(...).
        assertTrue(manager.connect(context, registry -> { }).toString().startsWith("Success"));
        ConnectorLifecycle connector = manager.getConnector();
        // While a connector exists, a second connect and a join both fail, and the first connector
        // stays in place.
        assertTrue(manager.connect(context, registry -> { }).toString().startsWith("Failure"));
        assertTrue(manager.execute(join("ann-42")).toString().startsWith("Failure"));
        assertSame(connector, manager.getConnector());

        List<Object> results = new CopyOnWriteArrayList<>();
        // The callback goes on the held connector, so the IdleState report comes from shutdown
        // aborting it.
        connector.setCallback(results::add);
        manager.shutdown();
        assertNull(manager.getConnector());
        assertTrue(results.toString(), results.size() == 1 && results.get(0).toString().contains("IdleState"));
        // After shutdown the manager accepts a new connection.
        assertTrue(manager.connect(context, registry -> { }).toString().startsWith("Success"));
    }
}
