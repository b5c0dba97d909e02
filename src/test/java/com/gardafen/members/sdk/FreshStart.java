/*
 * Puts the app's process-wide singletons back to their unset state, by reflection for private
 * static fields and by plain assignment for visible ones. The open database and the PubNub client
 * are shut down before their fields are cleared. start then runs the Application's onCreate on top
 * of the reset, so the next test sees a newly started app.
 */
package com.gardafen.members.sdk;

import com.activeandroid.ActiveAndroid;
import com.gardafen.members.sdk.api.ApiClient;
import com.gardafen.members.sdk.data.DataManager;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/**
 * The tests of one JVM share the app's process-wide singletons, which a device builds once per process: this puts
 * them back as a new process has them and starts the Application again, so each test begins from the app's start.
 */
public final class FreshStart {
    private FreshStart() {
    }

    /**
     * Only clears state and starts nothing. start calls it before onCreate.
     */
    public static void reset() throws Exception {
        set(SdkInstance.class, "instance", null);
        set(ApiClient.class, "instance", null);
        // The database is closed before its field is nulled, since afterwards nothing would hold
        // the connection to close it.
        Object database = get(ActiveAndroid.class, "database");
        if (database != null) {
            ((android.database.sqlite.SQLiteDatabase) database).close();
        }
        set(ActiveAndroid.class, "database", null);
        ((Collection<?>) get(ActiveAndroid.class, "createdTables")).clear();
        ((Map<?, ?>) get(ActiveAndroid.class, "entities")).clear();
        com.activeandroid.b_2.dbk = null;
        ApiClient.baseUrl = null;
        DataManager.instance = null;
        MainActivity.instance = null;
        SdkCore.lifecycle = null;
        SdkCore.apiConfig = null;
        SdkCore.currentUser = null;
        SdkCore.sessionHolder = null;
        SdkCore.mainActivityStarted = false;
        Object pubNub = get(app.realtime.decrypt.PubNubManager.class, "pubNub");
        // The client is destroyed before its field is nulled, so its connections and threads end
        // with the reset.
        if (pubNub != null) ((com.pubnub.api.PubNub) pubNub).forceDestroy();
        set(app.realtime.decrypt.PubNubManager.class, "pubNub", null);
        set(app.realtime.decrypt.PubNubManager.class, "settings", null);
    }

    /** A new process: the singletons reset, then the Application's start. */
    public static void start() throws Exception {
        reset();
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * Reads a static field of any visibility. null stands for the instance because only static
     * fields are read here.
     */
    private static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Writes a static field of any visibility. A wrong field name throws NoSuchFieldException out
     * of reset.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
