/*
 * Wires a decrypting listener to a running PubNub server for the "updates" channel, publishes an
 * encrypted string on it and collects what the listener passes on. deliver configures the manager,
 * registers a listener whose two callbacks both append to received, publishes, and waits for the
 * first item. The test checks that a decryption the members server refuses arrives as an ApiError.
 */
package app.realtime.decrypt;

import static com.quadaza.globalityhealth.RunningApp.await;
import static org.junit.Assert.assertTrue;

import com.gardafen.members.sdk.api.ApiError;
import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.pubnub.PubNubSettings;
import com.google.gson.JsonPrimitive;
import com.quadaza.globalityhealth.RunningApp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pubnubserver.PubNubServer;

/**
 * A message published on a channel, delivered by the PubNub stand-in to the decrypting listener: posted as
 * encrypt_message to the listener's action, and what the members server answers handed on, on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class RealtimeMessagesTest {
    /**
     * Listener callbacks add to this list while the test reads it, and a CopyOnWriteArrayList
     * allows both without locking.
     */
    private final List<Object> received = new CopyOnWriteArrayList<>();

    private void deliver(String encrypted) throws Exception {
        // The decryption request is described as a url action to messages/decrypt.
        Action decrypt = new Action();
        decrypt.type = "url";
        decrypt.value = "messages/decrypt";
        PubNubServer pubnub = PubNubServer.running();
        // The channel configured here must match the one published to below, or nothing is
        // delivered to the listener.
        PubNubManager.configure(new PubNubSettings("auth", "subscribe-key", "updates"));
        PubNubManager.addListener(new DecryptingPubNubListener(new DecryptionManager(decrypt, new RequestParams(), () -> null)) {
            @Override
            public void onDecryptedMessageReceived(JSONObject json) {
                received.add(json);
            }

            @Override
            public void onDecryptionError(ApiError error) {
                received.add(error);
            }
        });
        pubnub.publish("updates", new JsonPrimitive(encrypted), "agent");
        // Up to five waits, stopping as soon as anything is received; if nothing ever arrives, the
        // test's get(0) fails.
        for (int i = 0; i < 5 && !await(() -> !received.isEmpty()); i++) {
            // the long-poll round trip may take longer than one wait on a busy machine
        }
    }

    @Test
    public void aRefusedDecryptionIsAnError() throws Exception {
        try (RunningApp app = new RunningApp()) {
            deliver("c1pher");
            assertTrue(received.get(0) instanceof ApiError);
        }
    }
}
