package app.realtime.decrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardafen.members.sdk.api.ApiError;
import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.data.Action;
import com.google.gson.JsonPrimitive;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.models.consumer.pubsub.BasePubSubResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.quadaza.globalityhealth.MembersServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.ScreenParser;

/** A realtime message as PubNub delivers it, decrypted by the members server on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeMessagesTest {
    private MembersServer server;
    private final List<Object> received = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        server = new MembersServer();
        server.start();
    }

    @After
    public void stop() {
        server.close();
    }

    private void deliver(String encrypted) throws Exception {
        Action decrypt = ScreenParser.parseAction(new JSONObject("{\"type\":\"url\",\"value\":\"messages/decrypt\",\"data\":{\"room\":\"r1\"}}"));
        DecryptingPubNubListener listener = new DecryptingPubNubListener(new DecryptionManager(decrypt, new RequestParams(), () -> null)) {
            @Override
            public void onDecryptedMessageReceived(JSONObject json) {
                received.add(json);
            }

            @Override
            public void onDecryptionError(ApiError error) {
                received.add(error);
            }
        };
        PubNub pubNub = new PubNub(new PNConfiguration("member-1"));
        listener.message(pubNub, new PNMessageResult(BasePubSubResult.builder().channel("room-1").publisher("agent").build(), new JsonPrimitive(encrypted)));
        pubNub.destroy();
        MembersServer.idleUntil(() -> !received.isEmpty());
    }

    @Test
    public void anEncryptedMessageIsPostedAndItsPlainJsonHandedOn() throws Exception {
        server.answers.put("messages/decrypt", body -> body.contains("\"encrypt_message\":\"c1pher\"") ? "{\"text\":\"Hello\"}" : "{}");
        deliver("c1pher");
        assertEquals("Hello", ((JSONObject) received.get(0)).optString("text"));
        assertTrue(server.request("messages/decrypt").startsWith("POST"));
    }

    @Test
    public void anEmptyAnswerIsNoMessage() throws Exception {
        server.answers.put("messages/decrypt", body -> "{}");
        deliver("c1pher");
        assertTrue(server.request("messages/decrypt") != null);
        assertTrue(received.isEmpty());
    }
}
