/*
 * Keeps an in-memory store of screens, plus lists of pending screens, notifications and geofences
 * and a set of sensitive keys, and decodes serialized bundles. decodeBundle deserializes a map
 * through readWhitelisted, which rejects classes outside a fixed set. It then turns each tagged
 * byte[] value into JSON or another whitelisted object. The screen methods add, replace, look up
 * and purge entries in the shared screens list, mostly matching names or identifiers
 * case-insensitively. The current user lives in the static SdkCore.currentUser, so every instance
 * sees the same user.
 */
package app.core;

import android.text.TextUtils;

import com.gardafen.members.sdk.AppPreferences;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.AuthData;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.SSOAuth;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.data.User;
import com.gardafen.members.sdk.data.geofencing.Notification;
import com.gardafen.members.sdk.data.geofencing.TDGeofence;
import com.gardafen.members.sdk.data.palette.TDPalette;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkBuildConfig {

    /**
     * Public and changed in place by the screen methods; insertion order decides which of several
     * matches a lookup returns.
     */
    public List screens = new Vector();
    private List pendingScreens = new Vector();
    private List notifications = new Vector();
    private List geofences = new Vector();
    /**
     * A set, so adding the same key twice keeps one copy.
     */
    private final Set sensitiveKeys = new HashSet();

    /**
     * Classes, beyond arrays, strings and numbers, that readWhitelisted lets through; used for the
     * outer map and for every .se value.
     */
    private static final List allowedSerialClasses = Arrays.asList(new Class[]{
            HashMap.class,
            ArrayList.class,
            JSONObject.class,
            JSONArray.class});

    /**
     * Decodes a serialized map whose byte[] values are tagged by key suffix:
     * ".jo" JSON object, ".ja" JSON array, ".se" serialized object.
     */
    public static HashMap decodeBundle(byte bundleIn[]) {
        // Returned empty when the input is null, so callers get a map rather than null.
        HashMap bunOut = new HashMap();
        if (bundleIn == null) {
            return bunOut;
        }
        HashMap decodedMap = new HashMap();
        // Any failure here, including a rejected class or a top-level object that is not a
        // HashMap, is swallowed and leaves decodedMap empty, so the result is empty.
        try {
            decodedMap = (HashMap) app.core.SdkBuildConfig.readWhitelisted(allowedSerialClasses, new ByteArrayInputStream(bundleIn));
        } catch (Exception e) {
        }

        Iterator iterator = decodedMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = entry.getKey().toString();

            // Entries without a byte[] value, or with a key too short to hold a three-character
            // suffix, are dropped.
            if (!(entry.getValue() instanceof byte[]) || key.length() < 3) {
                iterator.remove();
                continue;
            }

            String keyType = key.substring(key.length() - 3, key.length());
            if (keyType.equals(".jo")) {
                try {
                    JSONObject jsonObject = new JSONObject(new String((byte[]) entry.getValue(), "UTF-8"));
                    // replace strips every occurrence of the tag, not only the suffix: key a.jo.jo
                    // is stored as a. Text that fails to parse as JSON drops the entry silently.
                    bunOut.put(key.replace(".jo", ""), jsonObject);
                } catch (Exception e) {
                }

                iterator.remove();
                continue;
            }
            if (keyType.equals(".ja")) {
                try {
                    JSONArray jsonArray = new JSONArray(new String((byte[]) entry.getValue(), "UTF-8"));
                    bunOut.put(key.replace(".ja", ""), jsonArray);
                } catch (Exception e) {
                }

                iterator.remove();
                continue;
            }
            if (keyType.equals(".se")) {
                try {
                    // Each .se value is a nested serialized stream and passes through the same
                    // class whitelist as the outer map.
                    Object serializedObj = app.core.SdkBuildConfig.readWhitelisted(allowedSerialClasses, new ByteArrayInputStream((byte[]) entry.getValue()));
                    bunOut.put(key.replace(".se", ""), serializedObj);
                } catch (Exception e) {
                }

                iterator.remove();
                continue;
            }

            // Keys with any other suffix are dropped, so the result holds only successfully
            // decoded values.
            iterator.remove();
        }

        return bunOut;
    }

    public byte[] toBytes(HashMap<String, Object> hashMap) {
        return null;
    }

    private static Object readWhitelisted(final List<Class> whitelist, InputStream stream) throws IOException, ClassNotFoundException {
        ObjectInputStream ois = new ObjectInputStream(stream) {
            @Override
            protected Class resolveClass(ObjectStreamClass osc) throws IOException, ClassNotFoundException {
                // resolveClass runs for each class descriptor in the stream, so a disallowed class
                // anywhere in the object graph aborts the whole read.
                Class cls = super.resolveClass(osc);
                // Only arrays, strings, numbers and whitelisted classes may be deserialized
                if (!cls.isArray() && !cls.equals(String.class) && !Number.class.isAssignableFrom(cls) && !whitelist.contains(cls)) {
                    // SecurityException is unchecked, so it reaches decodeBundle's catch blocks,
                    // which turn it into a dropped entry or an empty result.
                    throw new SecurityException("Security violation: attempt to deserialize unauthorized " + cls);
                }

                return cls;
            }
        };
        return ois.readObject();
    }

    public AuthData getAuthData() {
        return null;
    }

    public SSOAuth getSsoAuth() {
        return null;
    }

    public void loadJson(JSONObject jsonObject) {
    }

    public void saveJson(JSONObject jsonObject) {
    }

    public void addSensitiveKeys(Collection addKeys) {
        sensitiveKeys.addAll(addKeys);
    }

    public Collection getSensitiveKeys() {
        // Returns the live set, not a copy, so changes made by callers alter it.
        return sensitiveKeys;
    }

    public List getSensitiveScreens() {
        // Collects, in list order, the screens whose dbParams contains the sensitive-data option.
        List sensitiveScreens = new ArrayList();

        for (int i = 0; i < screens.size(); i++) {
            Screen scr = (Screen) screens.get(i);
            if (scr.dbParams.contains("TDScreenOptionHasSensitiveData")) {
                sensitiveScreens.add(scr);
            }
        }

        return sensitiveScreens;
    }

    public void saveScreens(List<Screen> sList) {
        for (int i = 0; i < sList.size(); i++) {
            Screen scrToAdd = (Screen) sList.get(i);
            // Drops earlier screens that match both name and identifier, ignoring case; j-- steps
            // back after each removal so the element that shifted into place is not skipped.
            for (int j = 0; j < screens.size(); j++) {
                Screen scrInList = (Screen) screens.get(j);

                if ((scrInList.name.equalsIgnoreCase(scrToAdd.name)) && (scrInList.identifier.equalsIgnoreCase(scrToAdd.identifier))) {
                    screens.remove(scrInList);
                    j--;
                }

            }

            // Appended after the removals, so a list holding two screens with the same name and
            // identifier leaves only the later one.
            screens.add(scrToAdd);
        }
    }

    public void applyScreens(List sList) {
    }

    /**
     * Keeps only screens whose identifier equals their name ignoring case; i-- after each removal
     * revisits the index the next screen shifted into.
     */
    public void purgeFlow() {
        for (int i = 0; i < screens.size(); i++) {
            Screen scr = (Screen) screens.get(i);
            if (!scr.identifier.equalsIgnoreCase(scr.name)) {
                screens.remove(i);
                i--;
            }
        }
    }

    /**
     * Keeps only screens with saveScreen set; the others are removed in place, with the same index
     * step-back.
     */
    public void purgeOnLogout() {
        for (int i = 0; i < screens.size(); i++) {
            Screen scr = (Screen) screens.get(i);
            if (!scr.saveScreen) {
                screens.remove(i);
                i--;
            }
        }
    }

    public Screen replaceScreen(Screen screen) {
        List screensToRemove = new ArrayList();
        for (Iterator localIterator1 = screens.iterator(); localIterator1.hasNext(); ) {
            Screen localScreen = (Screen) localIterator1.next();

            // Matches name exactly and null-safely through TextUtils.equals, unlike the lookups
            // below, which ignore case.
            if (TextUtils.equals(localScreen.name, screen.name)) {
                screensToRemove.add(localScreen);
            }
        }

        // If no screen matched, nothing is added, though the argument is still returned; on a
        // match the new screen moves to the end of the list.
        if (!screensToRemove.isEmpty()) {
            deleteScreens(screensToRemove);

            screens.add(screen);
        }

        return screen;
    }

    public Screen getScreenByName(String name) {
        for (Iterator localIterator = screens.iterator(); localIterator.hasNext(); ) {
            Screen localScreen = (Screen) localIterator.next();
            // Returns the first match in list order, ignoring case, or null when none matches.
            if (localScreen.name.equalsIgnoreCase(name)) {
                return localScreen;
            }
        }

        return null;
    }

    /**
     * Same search as getScreenByName, but on identifier.
     */
    public Screen getScreenByIdentifier(String id) {
        for (Iterator localIterator = screens.iterator(); localIterator.hasNext(); ) {
            Screen localScreen = (Screen) localIterator.next();
            if (localScreen.identifier.equalsIgnoreCase(id)) {
                return localScreen;
            }
        }

        return null;
    }

    public void deleteScreenByIdentity(Screen screen) {
        if (null == screen) {
            return;
        }

        for (int i = 0; i < screens.size(); i++) {
            // Matches on name alone, ignoring case and identifier, so every screen with that name
            // is removed.
            if (((Screen) screens.get(i)).name.equalsIgnoreCase(screen.name)) {
                screens.remove(i);
                i--;
            }
        }
    }

    public void deleteScreens(List<Screen> sList) {
        screens.removeAll(sList);
    }

    public List getPendingScreens() {
        return pendingScreens;
    }

    public void flush() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void reset() {
    }

    public void handleUpgrade() {
    }

    public void saveUser(User user) {
        // A null user is ignored, so clearUsers is the way to clear the shared user.
        if (user != null) {
            SdkCore.currentUser = user;
        }
    }

    public User getCurrentUser() {
        return SdkCore.currentUser;
    }

    public TDGeofence getGeofence(String id) {
        for (int i = 0; i < geofences.size(); i++) {
            TDGeofence geo = (TDGeofence) geofences.get(i);
            // Returns the first geofence whose id matches ignoring case, or null.
            if (geo.id.equalsIgnoreCase(id)) {
                return geo;
            }
        }

        return null;
    }

    public Notification getNotification(String name) {
        for (Iterator localIterator2 = notifications.iterator(); localIterator2.hasNext(); ) {
            Notification localNotify = (Notification) localIterator2.next();

            // Returns the first notification whose name matches ignoring case, or null.
            if (localNotify.name.equalsIgnoreCase(name)) {
                return localNotify;
            }
        }

        return null;
    }

    public void onScreenChanged(Screen screen) {
    }

    public Screen updateScreen(Screen screen) {
        return screen;
    }

    public void saveScreenRecord(Screen screen) {
        // Goes through saveScreens, so the same replace-by-name-and-identifier rule applies.
        saveScreens(Collections.singletonList(screen));
    }

    public void loadFields(List<Field> fields) {
    }

    public void ensureOpen() {
    }

    public void saveAuthData(JSONObject jsonObject) {
    }

    public void saveSsoAuth(JSONObject jsonObject) {
    }

    public void clearAuthData() {
    }

    public void clearSsoAuth() {
    }

    public void clearCredentials() {
    }

    public void clearUsers() {
        SdkCore.currentUser = null;
    }

    public List getGeoCampaigns() {
        return new ArrayList();
    }

    public Collection getPalettes() {
        return new ArrayList();
    }

    public void savePalettes(Collection<TDPalette> palettes) {
    }

    public void onUserInteraction() {
        // Stores the current wall-clock time in milliseconds as the last activity time on the
        // shared preferences instance.
        AppPreferences.peekInstance().setLastActivityTime(System.currentTimeMillis());
    }
}
