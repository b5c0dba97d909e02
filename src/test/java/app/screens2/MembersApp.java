package app.screens2;

import com.quadaza.globalityhealth.AppMainActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The app as Android starts it, against a members server on localhost:8080 that serves the given screen definitions. */
public final class MembersApp implements AutoCloseable {
    public static final String LOGIN = "{\"name\":\"QuadaZaLogin\",\"title\":\"Sign in\",\"osController\":{\"iOS\":\"LoginViewController\"},"
            + "\"fields\":[{\"name\":\"email\",\"type\":\"formTextField\",\"title\":\"Email\"}]}";
    /** Answers by path ending (e.g. "members/password" to a JSON body); the requests seen as "METHOD path body". */
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final AppMainActivity activity;
    private final HttpServer server;

    /** Starts the server with the login page and the screens given (JSON objects), then the app up to its login page. */
    public MembersApp(String... screens) throws Exception {
        this(Map.of(), screens);
    }

    /** The same, with answers the server gives from the start (e.g. "settings"). */
    public MembersApp(Map<String, String> firstAnswers, String... screens) throws Exception {
        answers.putAll(firstAnswers);
        String all = "{\"screens\":[" + LOGIN + (screens.length > 0 ? "," + String.join(",", screens) : "") + "]}";
        server = bind();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String body = path.endsWith("screens/background_download") ? all : "{}";
            for (Map.Entry<String, String> answer : answers.entrySet()) {
                if (path.endsWith(answer.getKey())) body = answer.getValue();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            resetSdk();
            activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        } catch (Exception | Error e) {
            server.stop(0);
            throw e;
        }
        await(() -> activity.getCurrentScreen() != null && "QuadaZaLogin".equals(activity.getCurrentScreen().screen.name));
        for (String screen : screens) {
            String name = new org.json.JSONObject(screen).getString("name");
            await(() -> com.gardafen.members.sdk.SdkCore.lifecycle.getScreenByName(name) != null);
        }
    }

    /** The SDK's statics outlive a test (one JVM runs them all): each app starts with its own SDK and screen database. */
    private static void resetSdk() throws ReflectiveOperationException {
        com.gardafen.members.sdk.SdkCore.lifecycle = null;
        clear(com.gardafen.members.sdk.SdkInstance.class, "instance");
        Object database = clear(com.activeandroid.ActiveAndroid.class, "database");
        if (database != null) ((android.database.sqlite.SQLiteDatabase) database).close();
        ((java.util.Set<?>) clear(com.activeandroid.ActiveAndroid.class, "createdTables")).clear();
        ((Map<?, ?>) clear(com.activeandroid.ActiveAndroid.class, "entities")).clear();
    }

    /** Sets a static field to null unless it is final; returns its value before. */
    private static Object clear(Class<?> type, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        if (!java.lang.reflect.Modifier.isFinal(field.getModifiers())) field.set(null, null);
        return value;
    }

    /** The port may be held a while by another run on this machine: waits for it. */
    private static HttpServer bind() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
            } catch (java.net.BindException e) {
                if (i == 600) throw e;
                Thread.sleep(100);
            }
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
        server.stop(0);
        resetSdk();
    }
}
