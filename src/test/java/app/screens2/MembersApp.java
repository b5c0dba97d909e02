package app.screens2;

import com.gardafen.members.sdk.FreshStart;
import com.quadaza.globalityhealth.AppMainActivity;
import com.quadaza.globalityhealth.MembersServer;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The app as Android starts it, against the members server (MembersServer) serving the given screen definitions. */
public final class MembersApp implements AutoCloseable {
    public static final String LOGIN = "{\"name\":\"QuadaZaLogin\",\"title\":\"Sign in\",\"osController\":{\"iOS\":\"LoginViewController\"},"
            + "\"fields\":[{\"name\":\"email\",\"type\":\"formTextField\",\"title\":\"Email\"}]}";
    public final MembersServer server;
    /** The requests seen, as "METHOD path body". */
    public final List<String> requests;
    public final AppMainActivity activity;

    /** Starts the server with the login page and the screens given (JSON objects), then the app up to its login page. */
    public MembersApp(String... screens) throws Exception {
        this(Map.of(), screens);
    }

    /** The same, with answers the server gives by path ending (e.g. "settings" to a JSON body). */
    public MembersApp(Map<String, String> answers, String... screens) throws Exception {
        String all = "{\"screens\":[" + LOGIN + (screens.length > 0 ? "," + String.join(",", screens) : "") + "]}";
        server = new MembersServer();
        requests = server.requests;
        server.answers.put("screens/background_download", body -> all);
        answers.forEach((path, reply) -> server.answers.put(path, body -> reply));
        try {
            FreshStart.reset();
            activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        } catch (Exception | Error e) {
            server.close();
            throw e;
        }
        await(() -> activity.getCurrentScreen() != null && "QuadaZaLogin".equals(activity.getCurrentScreen().screen.name));
        for (String screen : screens) {
            String name = new org.json.JSONObject(screen).getString("name");
            await(() -> com.gardafen.members.sdk.SdkCore.lifecycle.getScreenByName(name) != null);
        }
    }

    /** Runs the main looper (and its clock) until the condition holds or about five seconds pass. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        return condition.getAsBoolean();
    }

    public BaseScreen top() {
        return activity.getCurrentScreen();
    }

    /** Builds the named screen as the program does and pushes it on the root stack; returns once it is on top. */
    public BaseScreen push(String name) throws InterruptedException {
        BaseScreen screen = com.gardafen.members.sdk.data.Screen.loadScreenByName(activity, name);
        activity.rootController.pushScreen(screen, true);
        await(() -> top() == screen && !activity.rootController.isTransitioning() && !activity.rootController.animating);
        return screen;
    }

    @Override
    public void close() throws Exception {
        server.close();
        FreshStart.reset();
    }
}
