/*
 * Stores SDK screen definitions and related records (users, credentials, auth data, geofencing
 * campaigns, palettes) through ActiveAndroid, and rebuilds in-memory object graphs from them.
 * Saving flattens runtime values into db* columns (pipe-joined lists, JSON text, serialized maps,
 * formatted dimensions) and writes owning objects before the objects they own. Loading in
 * loadScreenRelations and loadFields reverses each conversion. Screens flagged with the
 * sensitive-data option can bypass the database and go to SdkCore.dataManager, whose in-memory
 * maps are also checked first on lookup. init must run first: it installs the instance as
 * SdkCore.lifecycle and derives and caches the database key from an Android Keystore RSA key
 * before ActiveAndroid is initialized.
 */
package com.gardafen.members.sdk;

import app.core.SdkBuildConfig;
import app.core.StringIds;

import android.content.Context;
import android.preference.PreferenceManager;
import android.security.KeyPairGeneratorSpec;

import app.fields.ScreenFields;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.AuthData;
import com.gardafen.members.sdk.data.Conditional;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.FieldLayout;
import com.gardafen.members.sdk.data.FieldOption;
import com.gardafen.members.sdk.data.HTTPCredential;
import com.gardafen.members.sdk.data.Layout;
import com.gardafen.members.sdk.data.Link;
import com.gardafen.members.sdk.data.OauthParams;
import com.gardafen.members.sdk.data.Rule;
import com.gardafen.members.sdk.data.SSOAuth;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.data.ScreenLayout;
import com.gardafen.members.sdk.data.Section;
import com.gardafen.members.sdk.data.TDDialog;
import com.gardafen.members.sdk.data.User;
import com.gardafen.members.sdk.data.geofencing.GeoCampaign;
import com.gardafen.members.sdk.data.geofencing.Notification;
import com.gardafen.members.sdk.data.geofencing.TDGeofence;
import com.gardafen.members.sdk.data.palette.PalettePropertyDbModel;
import com.gardafen.members.sdk.data.palette.TDPalette;
import com.gardafen.members.sdk.views.Padding;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.form2.Dimension;

import app.ui.JsonConverter;
import app.ui.SdkUtils;
import app.ui.Logger2;

import app.runtime.Breadcrumbs;
import app.thread.TaskExecutor;

import app.util.CollectionHelper;

public final class ScreenDatabase extends SdkBuildConfig {
    /**
     * Returns an unexecuted query for every Screen row with the given name; refreshScreen executes
     * it to find stored copies.
     */
    private From queryScreensByName(String str) {
        return new Select().from(Screen.class).where("name = ?", str);
    }

    /**
     * Rebuilds the dialog's JSON data from its stored UTF-8 bytes. Any failure, including null
     * bytes or invalid JSON, is swallowed and leaves the current data untouched.
     */
    private static void parseDialogData(TDDialog tDDialog) {
        try {
            tDDialog.setData(new JSONObject(new String(tDDialog.getDbData(), "UTF-8")));
        } catch (Exception e) {
        }
    }

    /**
     * Static bridge that lets the purge threads' Runnables delete a screen tree through the given
     * instance.
     */
    static void purgeScreen(ScreenDatabase screenDatabase, Screen screen) {
        screenDatabase.deleteScreenTree(screen);
    }

    /**
     * Copies runtime layout values into their db* string columns before saving; parseLayout
     * performs the reverse conversion. A null layout is ignored.
     */
    private static void saveLayout(Layout layout) {
        if (layout == null) {
            return;
        }
        if (layout.width != null) {
            layout.dbWidth = layout.width.format();
        }
        if (layout.height != null) {
            layout.dbHeight = layout.height.format();
        }
        if (layout.belowMultiple != null) {
            try {
                // If belowMultiple cannot be turned into a JSON array, dbBelowMultiple keeps its
                // previous value and the layout is still saved.
                layout.dbBelowMultiple = JSONArrayInstrumentation.toString(new JSONArray(layout.belowMultiple));
            } catch (Exception e) {
            }
        }
        if (layout.innerPadding != null) {
            layout.dbInnerPadding = layout.innerPadding.serialize();
        }
        layout.save();
    }

    /**
     * Joins non-empty strings with "|" for storage, and splitPipeList reverses it. Empty entries
     * are skipped, but the separator depends on position. So ["a", "", "b"] gives "a|b", while
     * ["a", "b", ""] gives "a|b|", which splitPipeList still reads back as ["a", "b"] because
     * String.split drops trailing empty strings.
     */
    private static String joinPipeList(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            String str = list.get(i);
            if (!str.isEmpty()) {
                sb.append(str);
                if (list.size() > 1 && i < list.size() - 1) {
                    sb.append("|");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Writes a field and everything it owns, recursing into the container fields of its field
     * layouts. field.data, field.params, field.padding and the lists iterated here must be
     * non-null.
     */
    private static void saveField(Field field) {
        // serializeMap returns null for an empty map, so a field without data gets a null dbData.
        field.dbData = serializeMap(field.data);
        // The action's data and navigation lists are flattened and the action is saved before
        // field.save(), so it already has a row id when the field row is written.
        if (field.action != null) {
            if (field.action.data != null) {
                // JSONObject data goes through the New Relic instrumentation wrapper for toString,
                // and any other object uses its own toString; both are stored as UTF-8 bytes. Null
                // data leaves dbData as it was.
                if (!(field.action.data instanceof JSONObject)) {
                    field.action.dbData = field.action.data.toString().getBytes(Charset.forName("UTF-8"));
                } else {
                    field.action.dbData = JSONObjectInstrumentation.toString(field.action.data).getBytes(Charset.forName("UTF-8"));
                }
            }
            field.action.dbPreNavigation = joinPipeList(field.action.preNavigation);
            field.action.dbPostNavigation = joinPipeList(field.action.postNavigation);
            field.action.save();
        }
        field.dbParams = joinPipeList(field.params);
        field.dbPadding = field.padding.serialize();
        field.save();
        // Each option is saved before its links and its action are written.
        for (FieldOption fieldOption : field.options) {
            fieldOption.save();
            for (Link link : fieldOption.links) {
                link.save();
            }
            if (fieldOption.action != null) {
                if (fieldOption.action.data != null) {
                    if (!(fieldOption.action.data instanceof JSONObject)) {
                        fieldOption.action.dbData = fieldOption.action.data.toString().getBytes(Charset.forName("UTF-8"));
                    } else {
                        fieldOption.action.dbData = JSONObjectInstrumentation.toString(fieldOption.action.data).getBytes(Charset.forName("UTF-8"));
                    }
                }
                fieldOption.action.dbPreNavigation = joinPipeList(fieldOption.action.preNavigation);
                fieldOption.action.dbPostNavigation = joinPipeList(fieldOption.action.postNavigation);
                fieldOption.action.save();
            }
        }
        for (Link link2 : field.links) {
            link2.save();
        }
        // Container fields are saved recursively with the same rules, after their FieldLayout row.
        for (FieldLayout fieldLayout : field.fieldLayouts) {
            fieldLayout.save();
            for (Field field2 : fieldLayout.containerFields) {
                saveField(field2);
            }
        }
        saveLayout(field.layout);
        // Rule questions are pipe-joined into dbQuestions; loadFields splits them back.
        for (Rule rule : field.rules) {
            rule.dbQuestions = joinPipeList(rule.getQuestions());
            rule.save();
        }
    }

    /**
     * Deletes stored fields together with their actions, their options (with each option's links
     * and action), their links and their rules. Children are read from the db* queries rather than
     * the in-memory lists. Fields with no id were never saved and are skipped.
     */
    private static void deleteFields(List<Field> list) {
        for (Field field : list) {
            if (field.getId() != null) {
                if (field.action != null && field.action.getId() != null) {
                    field.action.delete();
                }
                for (FieldOption fieldOption : field.dbOptions()) {
                    for (Link link : fieldOption.dbLinks()) {
                        link.delete();
                    }
                    if (fieldOption.action != null && fieldOption.action.getId() != null) {
                        fieldOption.action.delete();
                    }
                    fieldOption.delete();
                }
                for (Link link2 : field.dblinks()) {
                    link2.delete();
                }
                for (Rule rule : field.dbRules()) {
                    rule.delete();
                }
                // The field row goes last, after every child row found through it.
                field.delete();
            }
        }
    }

    /**
     * Removes a stored screen's action, its normal, footer and hidden fields, its conditionals and
     * its dialogs with their fields. It then recurses into child screens before deleting the
     * screen row itself. A null screen or one without an id does nothing.
     */
    private void deleteScreenTree(Screen screen) {
        if (screen != null && screen.getId() != null) {
            if (screen.action != null && screen.action.getId() != null) {
                screen.action.delete();
            }
            deleteFields(screen.dbFields());
            deleteFields(screen.dbFooterFields());
            deleteFields(screen.dbHiddenFields());
            for (Conditional conditional : screen.dbConditionals()) {
                if (conditional.getId() != null) {
                    deleteFields(conditional.dbFields());
                    conditional.delete();
                }
            }
            for (TDDialog tDDialog : screen.dbDialogs()) {
                if (tDDialog.getId() != null) {
                    deleteFields(tDDialog.dbFields());
                    tDDialog.delete();
                }
            }
            for (Screen screen2 : screen.dbChildScreens()) {
                deleteScreenTree(screen2);
            }
            screen.delete();
        }
    }

    /**
     * Creates a new RSA key pair in the Android Keystore under the fixed alias, with a self-signed
     * certificate valid from now until one year from now. It returns the seed signed with the new
     * private key by SdkUtils.signWithRsa.
     */
    private static String createDbKey(Context context) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException {
        String dbKeySeed = getDbKeySeed(context);
        Calendar gregorianCalendar = new GregorianCalendar();
        Calendar gregorianCalendar2 = new GregorianCalendar();
        // Calendar field 1 is Calendar.YEAR, so this moves the end date one year ahead.
        gregorianCalendar2.add(1, 1);
        KeyPairGeneratorSpec build = new KeyPairGeneratorSpec.Builder(context).setAlias("td_db_key").setSubject(new X500Principal("CN=td_db_key")).setSerialNumber(BigInteger.valueOf(1337L)).setStartDate(gregorianCalendar.getTime()).setEndDate(gregorianCalendar2.getTime()).build();
        KeyPairGenerator instance = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        instance.initialize(build);
        return SdkUtils.signWithRsa(dbKeySeed, instance.generateKeyPair().getPrivate());
    }

    /**
     * The value is cached in b_2.dbk after the first call and returned directly afterwards. An
     * existing keystore entry under the alias is reused, so the key pair persists across launches;
     * otherwise a new key pair is created.
     */
    public static String getDbKey(Context context) {
        String str = "";
        if (com.activeandroid.b_2.dbk != null) {
            return com.activeandroid.b_2.dbk;
        }
        try {
            KeyStore instance = KeyStore.getInstance("AndroidKeyStore");
            instance.load(null);
            if (instance.containsAlias("td_db_key")) {
                KeyStore.Entry entry = instance.getEntry("td_db_key", null);
                // An entry under the alias that holds no private key is removed and replaced with
                // a new key pair.
                if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                    instance.deleteEntry("td_db_key");
                    str = createDbKey(context);
                } else {
                    str = SdkUtils.signWithRsa(getDbKeySeed(context), ((KeyStore.PrivateKeyEntry) entry).getPrivateKey());
                }
            } else {
                str = createDbKey(context);
            }
        } catch (Exception e) {
            // Any keystore or signing exception is only logged, and str keeps its initial value.
            // That value is then cached like any other, so later calls return it without touching
            // the keystore again.
            Logger2.logError(SdkUtils.class, "KeyStore exception: " + e.getMessage());
        }
        com.activeandroid.b_2.dbk = str;
        return str;
    }

    // Builds the seed by mixing characters of the resource string with fixed ones.
    public static String getDbKeySeed(Context context) {
        // The base string comes from app resources; its length decides how many seed positions are
        // built.
        String string = context.getResources().getString(StringIds.dbKeyBase);
        String str = "";
        // Even positions copy the base character, and odd positions take the character at the same
        // index of the fixed literal. Positions 5 and 11 insert multi-character literals instead,
        // so a 12-character base yields a 15-character seed (ten single characters, plus three,
        // plus two).
        for (int i = 0; i < string.length(); i++) {
            if (i == 5) {
                str = str + "cx4";
            } else if (i == 11) {
                str = str + "Yp";
            } else if (i % 2 == 0) {
                str = str + string.charAt(i);
            } else {
                str = str + "0aec1fF67X028edd1a7axC9cfca5cL4".charAt(i);
            }
        }
        return str;
    }

    /**
     * Sets up the SDK database once; a second call finds a ScreenDatabase already installed as
     * SdkCore.lifecycle and returns immediately.
     */
    public static void init(Context context) {
        if (SdkCore.lifecycle instanceof ScreenDatabase) {
            return;
        }
        AppPreferences.Companion.peekInstance().attachPreferences(PreferenceManager.getDefaultSharedPreferences(context));
        SdkCore.appContext = context;
        SdkCore.lifecycle = new ScreenDatabase();
        // The key is computed and cached before the SQLCipher native libraries are loaded, so the
        // cached value already exists when ActiveAndroid.initialize runs.
        getDbKey(context);
        SQLiteDatabase.loadLibs(context);
        ActiveAndroid.initialize(context);
    }

    /**
     * Restores runtime layout values from the db* columns written by saveLayout. Null columns
     * leave the matching runtime values unchanged, and invalid JSON for belowMultiple is ignored.
     */
    private void parseLayout(Layout layout) {
        if (layout == null) {
            return;
        }
        if (layout.dbWidth != null) {
            layout.width = Dimension.parse(layout.dbWidth);
        }
        if (layout.dbHeight != null) {
            layout.height = Dimension.parse(layout.dbHeight);
        }
        if (layout.dbBelowMultiple != null) {
            try {
                layout.belowMultiple = JsonConverter.toList(new JSONArray(layout.dbBelowMultiple));
            } catch (JSONException e) {
            }
        }
        if (layout.dbInnerPadding != null) {
            layout.innerPadding = new Padding(layout.dbInnerPadding);
        }
    }

    /**
     * Rebuilds a screen read from the database into its runtime form. It restores params, child
     * screens (recursively), the three field groups, conditionals, dialogs with their layouts,
     * action data, the data bundle, and screen layouts with their sections.
     */
    private void loadScreenRelations(Screen screen) {
        screen.params = splitPipeList(screen.dbParams);
        screen.childScreens = screen.dbChildScreens();
        for (Screen screen2 : screen.childScreens) {
            loadScreenRelations(screen2);
        }
        screen.fields = screen.dbFields();
        loadFields(screen.fields);
        // Fields that belong to a conditional are dropped from the main list because they are
        // reached through screen.conditionals. Stepping i back after a removal keeps the next
        // element from being skipped: removing index 1 of [a, b, c] shifts c to index 1, which is
        // checked next.
        for (int i = 0; i < screen.fields.size(); i++) {
            Field field = screen.fields.get(i);
            if (field.conditional != null) {
                screen.fields.remove(field);
                i--;
            }
        }
        screen.footerFields = screen.dbFooterFields();
        loadFields(screen.footerFields);
        screen.hiddenFields = screen.dbHiddenFields();
        loadFields(screen.hiddenFields);
        screen.conditionals = screen.dbConditionals();
        for (Conditional conditional : screen.conditionals) {
            conditional.fields = conditional.dbFields();
            loadFields(conditional.fields);
        }
        screen.dialogs = screen.dbDialogs();
        for (TDDialog tDDialog : screen.dialogs) {
            tDDialog.setFields(tDDialog.dbFields());
            loadFields(tDDialog.getFields());
            parseDialogData(tDDialog);
            // A dialog's layout is a separate Layout row found by the dialog's id.
            tDDialog.setLayout((Layout) new Select().from(Layout.class).where("dialog = ?", tDDialog.getId()).executeSingle());
            parseLayout(tDDialog.getLayout());
        }
        if (screen.action != null && screen.action.dbData != null) {
            parseActionData(screen.action);
        }
        // screen.data is rebuilt from dbData by SdkBuildConfig.decodeBundle, the counterpart read
        // to toBytes on save.
        screen.data = SdkBuildConfig.decodeBundle(screen.dbData);
        screen.screenLayouts = screen.dbScreenLayouts();
        for (ScreenLayout screenLayout : screen.screenLayouts) {
            screenLayout.sections = screenLayout.dbSections();
            for (Section section : screenLayout.sections) {
                section.fields = splitPipeList(section.dbFields);
            }
        }
    }

    /**
     * Parses the action's stored UTF-8 bytes into a JSONObject; on any failure action.data keeps
     * its previous value. Callers check dbData for null first.
     */
    private static void parseActionData(Action action) {
        try {
            action.data = new JSONObject(new String(action.dbData, "UTF-8"));
        } catch (Exception e) {
        }
    }

    /**
     * Splits a pipe-joined string back into a list; null or empty input gives an empty, mutable
     * list.
     */
    private static ArrayList<String> splitPipeList(String str) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (str != null && !str.isEmpty()) {
            arrayList.addAll(Arrays.asList(str.split("\\|")));
        }
        return arrayList;
    }

    /**
     * When rows with this screen's name exist, deletes them by identity and writes the given
     * screen as fresh rows via replaceScreen, returning the reloaded copy. When none exist, the
     * screen comes back as given and nothing is written.
     */
    private Screen refreshScreen(Screen screen) {
        List<Screen> execute = queryScreensByName(screen.name).execute();
        if (!CollectionHelper.isEmpty(execute)) {
            deleteScreens(execute);
            screen = replaceScreen(screen);
        }
        return screen;
    }

    /**
     * Calls resetId on the field and on everything it owns, recursing through container fields.
     * replaceScreen does the same for the rest of the screen before saving it again.
     */
    private static void resetFieldIds(Field field) {
        if (field.action != null) {
            field.action.resetId();
        }
        field.resetId();
        for (FieldOption fieldOption : field.options) {
            fieldOption.resetId();
            for (Link link : fieldOption.links) {
                link.resetId();
            }
            if (fieldOption.action != null) {
                fieldOption.action.resetId();
            }
        }
        for (Link link2 : field.links) {
            link2.resetId();
        }
        for (Rule rule : field.rules) {
            rule.resetId();
            if (rule.getField() != null) {
                rule.getField().resetId();
            }
        }
        for (FieldLayout fieldLayout : field.fieldLayouts) {
            fieldLayout.resetId();
            for (Field field2 : fieldLayout.containerFields) {
                resetFieldIds(field2);
            }
        }
    }

    @Override
    public void saveScreens(List<Screen> list) {
        // All screens are written in one transaction. An exception from any of them skips
        // setTransactionSuccessful, so endTransaction rolls back every screen in the list.
        ActiveAndroid.beginTransaction();
        try {
            for (Screen screen : list) {
                saveScreenTree(screen);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    private void saveScreenTree(Screen screen) {
        if (screen == null) {
            return;
        }
        // Sensitive screens go only to the in-memory store while dataManager.dataInMemory is set.
        // Otherwise, if a row with the same name, identifier, hashCode and appVersion exists, the
        // screen and its children are left as stored. A hashCode of -1 never counts as such a
        // match, so those screens are always rewritten.
        if (screen.params.contains("TDScreenOptionHasSensitiveData") && SdkCore.dataManager.dataInMemory) {
            SdkCore.dataManager.saveScreenToMemory(screen);
        } else if (new Select().from(Screen.class).where("name = ? AND identifier = ? AND hashCode = ? AND appVersion = ? AND hashCode != '-1'", screen.name, screen.identifier, Integer.valueOf(screen.hashCode), Integer.valueOf(screen.appVersion)).exists()) {
        } else {
            // A stored screen with the same name and identifier but different content is deleted
            // with its whole tree before the new one is saved.
            if (new Select().from(Screen.class).where("name = ? AND identifier = ?", screen.name, screen.identifier).exists()) {
                Screen screen2 = (Screen) new Select().from(Screen.class).where("name = ? AND identifier = ?", screen.name, screen.identifier).executeSingle();
                deleteScreenTree(screen2);
            }
            saveScreen(screen);
            // Children are saved only on this path, so an unchanged parent also leaves its child
            // screens as stored.
            for (Screen screen3 : screen.childScreens) {
                saveScreenTree(screen3);
            }
        }
    }

    @Override
    public void saveUser(User user) {
        if (user != null) {
            user.save();
        }
    }

    @Override
    public byte[] toBytes(HashMap<String, Object> hashMap) {
        // Public entry to serializeMap, used by saveScreen for screen.data.
        return serializeMap(hashMap);
    }

    // Entry keys get a suffix telling how the value was encoded (.jo, .ja, .se).
    private static byte[] serializeMap(HashMap<String, Object> hashMap) {
        // An empty map gives null. JSONObject and JSONArray values are stored as UTF-8 text and
        // other Serializable values with Java serialization. Null values and non-serializable
        // objects are left out, and an entry whose encoding throws is dropped. For example {"a":
        // JSONObject, "b": 5} becomes a serialized HashMap with keys "a.jo" and "b.se". A failure
        // serializing the outer map returns null.
        if (hashMap.size() == 0) {
            return null;
        }
        HashMap hashMap2 = new HashMap();
        for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof JSONObject) {
                try {
                    hashMap2.put(entry.getKey() + ".jo", value.toString().getBytes(Charset.forName("UTF-8")));
                } catch (Exception e) {
                }
            } else if (value instanceof JSONArray) {
                try {
                    hashMap2.put(entry.getKey() + ".ja", value.toString().getBytes(Charset.forName("UTF-8")));
                } catch (Exception e2) {
                }
            } else if (value instanceof Serializable) {
                try {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(512);
                    new ObjectOutputStream(byteArrayOutputStream).writeObject(value);
                    hashMap2.put(entry.getKey() + ".se", byteArrayOutputStream.toByteArray());
                } catch (Exception e3) {
                }
            }
        }
        try {
            ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream(512);
            new ObjectOutputStream(byteArrayOutputStream2).writeObject(hashMap2);
            return byteArrayOutputStream2.toByteArray();
        } catch (Exception e4) {
            return null;
        }
    }

    /**
     * Writes a screen and its owned records but not its child screens; callers handle those. The
     * action and then the screen row are saved before fields, conditionals, dialogs and layouts,
     * matching the order in saveField.
     */
    private void saveScreen(Screen screen) {
        if (screen == null) {
            return;
        }
        screen.dbData = toBytes(screen.data);
        screen.dbParams = joinPipeList(screen.params);
        if (screen.action != null) {
            if (screen.action.data != null) {
                if (!(screen.action.data instanceof JSONObject)) {
                    screen.action.dbData = screen.action.data.toString().getBytes(Charset.forName("UTF-8"));
                } else {
                    screen.action.dbData = JSONObjectInstrumentation.toString(screen.action.data).getBytes(Charset.forName("UTF-8"));
                }
            }
            screen.action.save();
        }
        saveScreenRecord(screen);
        for (Field field : screen.fields) {
            saveField(field);
        }
        for (Field field2 : screen.footerFields) {
            saveField(field2);
        }
        for (Field field3 : screen.hiddenFields) {
            saveField(field3);
        }
        for (Conditional conditional : screen.conditionals) {
            conditional.save();
            for (Field field4 : conditional.fields) {
                saveField(field4);
            }
        }
        for (TDDialog tDDialog : screen.dialogs) {
            // Dialog data is stored as UTF-8 text the same way as action data, and parseDialogData
            // reads it back as a JSONObject.
            if (tDDialog.getData() != null) {
                if (!(tDDialog.getData() instanceof JSONObject)) {
                    tDDialog.setDbData(tDDialog.getData().toString().getBytes(Charset.forName("UTF-8")));
                } else {
                    tDDialog.setDbData(JSONObjectInstrumentation.toString(tDDialog.getData()).getBytes(Charset.forName("UTF-8")));
                }
            }
            tDDialog.save();
            for (Field field5 : tDDialog.getFields()) {
                saveField(field5);
            }
            saveLayout(tDDialog.getLayout());
        }
        for (ScreenLayout screenLayout : screen.screenLayouts) {
            screenLayout.save();
            // Sections store their field list pipe-joined in dbFields; loadScreenRelations splits
            // it back.
            for (Section section : screenLayout.sections) {
                section.dbFields = joinPipeList(section.fields);
                section.save();
            }
        }
    }

    /**
     * Deletes the stored tree for this screen object, resets ids through the graph and saves it
     * again, or puts it in memory when sensitive. Child screens are then saved through
     * saveScreenTree, all in one transaction.
     */
    public Screen replaceScreen(Screen screen) {
        ActiveAndroid.beginTransaction();
        try {
            // Deletion uses the ids the objects still hold, so it has to run before the resetId
            // calls below.
            deleteScreenTree(screen);
            screen.resetId();
            if (screen.action != null) {
                screen.action.resetId();
            }
            for (Field field : screen.fields) {
                resetFieldIds(field);
            }
            for (Field field2 : screen.footerFields) {
                resetFieldIds(field2);
            }
            for (Field field3 : screen.hiddenFields) {
                resetFieldIds(field3);
            }
            for (Conditional conditional : screen.conditionals) {
                conditional.resetId();
                for (Field field4 : conditional.fields) {
                    field4.resetId();
                }
            }
            for (TDDialog tDDialog : screen.dialogs) {
                tDDialog.resetId();
                for (Field field5 : tDDialog.getFields()) {
                    field5.resetId();
                }
                if (tDDialog.getLayout() != null) {
                    tDDialog.getLayout().resetId();
                }
            }
            for (ScreenLayout screenLayout : screen.screenLayouts) {
                screenLayout.resetId();
                for (Section section : screenLayout.sections) {
                    section.resetId();
                }
            }
            if (screen.params.contains("TDScreenOptionHasSensitiveData") && SdkCore.dataManager.dataInMemory) {
                SdkCore.dataManager.saveScreenToMemory(screen);
            } else {
                saveScreen(screen);
            }
            for (Screen screen2 : screen.childScreens) {
                saveScreenTree(screen2);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
        // The result is looked up again by name after the commit, so it comes from the in-memory
        // map or from the database with relations loaded, not from the instance passed in.
        return SdkCore.lifecycle.getScreenByName(screen.name);
    }

    /**
     * Writes one PalettePropertyDbModel row per property, tagged with the palette id so
     * getPalettes can regroup them.
     */
    public void savePalette(TDPalette tDPalette) {
        for (Map.Entry<String, String> entry : tDPalette.getProperties().entrySet()) {
            new PalettePropertyDbModel(entry.getKey(), entry.getValue(), tDPalette.getPaletteId()).save();
        }
    }

    @Override
    public User getCurrentUser() {
        // The first User row, or null, also replaces SdkCore.currentUser.
        SdkCore.currentUser = (User) new Select().from(User.class).executeSingle();
        return SdkCore.currentUser;
    }

    @Override
    public void clearCredentials() {
        // Keeps exactly one credential row: every row except the last in query order is deleted,
        // and the last has its user and password blanked. With three rows, the first two are
        // deleted and the third is kept with blank fields. All OauthParams rows are deleted.
        List<HTTPCredential> execute = new Select().from(HTTPCredential.class).execute();
        if (execute != null && execute.size() > 0) {
            for (int i = 0; i < execute.size(); i++) {
                HTTPCredential hTTPCredential = execute.get(i);
                if (i != execute.size() - 1) {
                    hTTPCredential.delete();
                } else {
                    hTTPCredential.password = "";
                    hTTPCredential.user = "";
                    hTTPCredential.save();
                }
            }
        }
        List<OauthParams> execute2 = new Select().from(OauthParams.class).execute();
        if (execute2 != null) {
            for (OauthParams oauthParams : execute2) {
                oauthParams.delete();
            }
        }
    }

    @Override
    public void clearAuthData() {
        List<AuthData> execute = new Select().from(AuthData.class).execute();
        if (execute != null) {
            for (AuthData authData : execute) {
                authData.delete();
            }
        }
    }

    @Override
    public void clearSsoAuth() {
        List<SSOAuth> execute = new Select().from(SSOAuth.class).execute();
        if (execute != null) {
            for (SSOAuth sSOAuth : execute) {
                sSOAuth.delete();
            }
        }
    }

    @Override
    public void deleteScreenByIdentity(Screen screen) {
        // Only the first stored row with the screen's name and identifier is looked up and deleted
        // with its tree; the passed object's own ids are not used.
        if (new Select().from(Screen.class).where("name = ? AND identifier = ?", screen.name, screen.identifier).exists()) {
            Screen screen2 = (Screen) new Select().from(Screen.class).where("name = ? AND identifier = ?", screen.name, screen.identifier).executeSingle();
            deleteScreenTree(screen2);
        }
    }

    @Override
    public void deleteScreens(List<Screen> list) {
        // Each screen is matched by name and identifier, so the list may hold objects that were
        // never saved.
        for (Screen screen : list) {
            deleteScreenByIdentity(screen);
        }
    }

    @Override
    public void clearUsers() {
        List<User> execute = new Select().from(User.class).execute();
        if (execute != null) {
            for (User user : execute) {
                user.delete();
            }
        }
    }

    @Override
    public AuthData getAuthData() {
        return (AuthData) new Select().from(AuthData.class).executeSingle();
    }

    @Override
    public List getGeoCampaigns() {
        // Loads every geo campaign with its geofences and notifications, decoding each
        // notification action's stored JSON, inside one transaction.
        ArrayList arrayList = new ArrayList();
        ActiveAndroid.beginTransaction();
        try {
            for (GeoCampaign geoCampaign : new Select().from(GeoCampaign.class).execute()) {
                geoCampaign.geofences = geoCampaign.dbGeofences();
                geoCampaign.notifications = geoCampaign.dbNotifications();
                Iterator<Notification> it = geoCampaign.notifications.iterator();
                while (it.hasNext()) {
                    Action action = it.next().action;
                    if (action != null && action.dbData != null) {
                        parseActionData(action);
                    }
                }
                arrayList.add(geoCampaign);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
        return arrayList;
    }

    @Override
    public TDGeofence getGeofence(String str) {
        // Null or empty ids return null without a query; otherwise the first row with that
        // geofence_id is returned.
        if (str == null || str.isEmpty()) {
            return null;
        }
        TDGeofence tDGeofence = (TDGeofence) new Select().from(TDGeofence.class).where("geofence_id = ?", str).executeSingle();
        if (tDGeofence == null) {
            return null;
        }
        return tDGeofence;
    }

    @Override
    public Notification getNotification(String str) {
        if (str == null || str.isEmpty()) {
            return null;
        }
        // Looks up a notification by name, then restores its data bundle and action JSON from the
        // stored columns.
        Notification notification = (Notification) new Select().from(Notification.class).where("name = ?", str).executeSingle();
        if (notification == null) {
            return null;
        }
        notification.setData(SdkBuildConfig.decodeBundle(notification.dbData));
        if (notification.action != null && notification.action.dbData != null) {
            parseActionData(notification.action);
        }
        return notification;
    }

    @Override
    public Collection getPalettes() {
        // Regroups property rows into palettes by palette id. For rows (p1, a, x), (p1, b, y),
        // (p2, a, z) the result holds two palettes, p1 with a and b and p2 with a. A repeated key
        // within one palette keeps the last row's value. The returned collection is the map's
        // values view.
        List<PalettePropertyDbModel> execute = new Select().from(PalettePropertyDbModel.class).execute();
        if (execute == null) {
            Logger2.logDebug(this, "getPalettes: No palettes found in the database!");
            return new HashSet();
        }
        HashMap hashMap = new HashMap();
        for (PalettePropertyDbModel palettePropertyDbModel : execute) {
            TDPalette tDPalette = (TDPalette) hashMap.get(palettePropertyDbModel.getPaletteId());
            if (tDPalette == null) {
                tDPalette = new TDPalette(palettePropertyDbModel.getPaletteId(), new HashMap());
                hashMap.put(palettePropertyDbModel.getPaletteId(), tDPalette);
            }
            tDPalette.getProperties().put(palettePropertyDbModel.getKey(), palettePropertyDbModel.getValue());
        }
        return hashMap.values();
    }

    @Override
    public SSOAuth getSsoAuth() {
        return (SSOAuth) new Select().from(SSOAuth.class).executeSingle();
    }

    @Override
    public Screen getScreenByIdentifier(String str) {
        if (str == null || str.isEmpty()) {
            return null;
        }
        // In-memory secure screens are checked first. When ScreenFields.hasFieldRules is true for
        // one, the result of deepCopy(null) is returned instead of the stored instance. Otherwise
        // the first database row with the identifier is loaded with all relations.
        HashMap<String, Screen> hashMap = SdkCore.dataManager.secureScreenByIdentifiers;
        if (hashMap.containsKey(str)) {
            Screen screen2 = hashMap.get(str);
            if (screen2 != null && ScreenFields.hasFieldRules(screen2)) {
                screen2 = screen2.deepCopy(null);
            }
            return screen2;
        }
        Screen screen3 = (Screen) new Select().from(Screen.class).where("identifier = ?", str).executeSingle();
        if (screen3 == null) {
            return null;
        }
        loadScreenRelations(screen3);
        Logger2.logVerbose(this, " getScreenByIdentifier: " + screen3.name + " | " + screen3.identifier + " | " + screen3.osController + " | " + (screen3.action != null ? " action: " + screen3.action.type + " : " + screen3.action.value : "") + " | " + screen3.hashCode);
        return screen3;
    }

    @Override
    public Screen getScreenByName(String str) {
        if (str == null || str.isEmpty()) {
            return null;
        }
        // The in-memory map wins over the database and is returned without copying. Among database
        // rows with the name, sorted by timestamp ascending, the last one, the highest timestamp,
        // is loaded and returned.
        if (SdkCore.dataManager.secureScreenByNames.containsKey(str)) {
            return SdkCore.dataManager.secureScreenByNames.get(str);
        }
        List<Screen> execute = new Select().from(Screen.class).where("name = ?", str).orderBy("timestamp ASC").execute();
        if (execute == null || execute.size() == 0) {
            return null;
        }
        Screen screen = execute.get(execute.size() - 1);
        loadScreenRelations(screen);
        Logger2.logVerbose(this, " getScreenByName: " + screen.name + " | " + screen.identifier + " | " + screen.osController + " | " + (screen.action != null ? " action: " + screen.action.type + " : " + screen.action.value : "") + " | " + screen.hashCode);
        return screen;
    }

    @Override
    public List getSensitiveScreens() {
        ArrayList arrayList = new ArrayList();
        ActiveAndroid.beginTransaction();
        try {
            // Scans every screen row and loads those whose pipe-joined dbParams contains the
            // sensitive-data option, as a substring check on the stored string.
            for (Screen screen : new Select().from(Screen.class).execute()) {
                if (screen.dbParams.contains("TDScreenOptionHasSensitiveData")) {
                    loadScreenRelations(screen);
                    arrayList.add(screen);
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
        return arrayList;
    }

    @Override
    public void loadFields(List<Field> list) {
        // Rebuilds each field's runtime state from its db* columns and related rows, recursing
        // into the container fields of its field layouts. dbPadding must be non-null; when it is
        // empty the field keeps its current padding.
        for (Field field : list) {
            field.params = splitPipeList(field.dbParams);
            field.links = field.dblinks();
            field.options = field.dbOptions();
            field.rules = field.dbRules();
            for (FieldOption fieldOption : field.options) {
                fieldOption.links = fieldOption.dbLinks();
                if (fieldOption.action != null) {
                    if (fieldOption.action.dbData != null) {
                        parseActionData(fieldOption.action);
                    }
                    fieldOption.action.preNavigation = splitPipeList(fieldOption.action.dbPreNavigation);
                    fieldOption.action.postNavigation = splitPipeList(fieldOption.action.dbPostNavigation);
                }
            }
            for (Rule rule : field.rules) {
                rule.setQuestions(splitPipeList(rule.dbQuestions));
            }
            if (!field.dbPadding.isEmpty()) {
                field.padding = new Padding(field.dbPadding);
            }
            if (field.action != null) {
                if (field.action.dbData != null) {
                    parseActionData(field.action);
                }
                field.action.preNavigation = splitPipeList(field.action.dbPreNavigation);
                field.action.postNavigation = splitPipeList(field.action.dbPostNavigation);
            }
            field.params = splitPipeList(field.dbParams);
            field.data = SdkBuildConfig.decodeBundle(field.dbData);
            // The field's layout is a separate Layout row looked up by the field's id.
            field.layout = (Layout) new Select().from(Layout.class).where("field = ?", field.getId()).executeSingle();
            parseLayout(field.layout);
            field.fieldLayouts = field.dbFieldLayouts();
            for (FieldLayout fieldLayout : field.fieldLayouts) {
                fieldLayout.containerFields = fieldLayout.dbContainerFields();
                loadFields(fieldLayout.containerFields);
            }
        }
    }

    @Override
    public void purgeFlow() {
        // Deletes every stored screen whose identifier differs from its name, on a background
        // thread, unless SdkCore.skipFlowPurge is set. The method returns before that work is
        // done.
        if (SdkCore.skipFlowPurge) {
            return;
        }
        Thread thread = TaskExecutor.Factory.newThread(new Runnable() {
            @Override
            public void run() {
                ActiveAndroid.beginTransaction();
                try {
                    List<Screen> execute = new Select().from(Screen.class).where("identifier != name").execute();
                    // The early return on a null result skips setTransactionSuccessful, and the
                    // finally block still ends the transaction.
                    if (execute == null) {
                        return;
                    }
                    Breadcrumbs.leave("Db_purgeFlow_" + execute.size());
                    for (Screen screen : execute) {
                        Logger2.logVerbose(this, " purging screen: " + screen.name + " | " + screen.identifier + " | " + screen.osController);
                        ScreenDatabase.purgeScreen(ScreenDatabase.this, screen);
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
            }
        }, "Db_purgeFlow");
        // Priority 1 equals Thread.MIN_PRIORITY.
        thread.setPriority(1);
        thread.start();
    }

    @Override
    public void purgeOnLogout() {
        // Same background pattern as purgeFlow, but removes screens whose saveScreen column is
        // '0'.
        Thread thread = TaskExecutor.Factory.newThread(new Runnable() {
            @Override
            public void run() {
                ActiveAndroid.beginTransaction();
                try {
                    List<Screen> execute = new Select().from(Screen.class).where("saveScreen = '0'").execute();
                    if (execute == null) {
                        return;
                    }
                    Breadcrumbs.leave("Db_purgeOnLogout_" + execute.size());
                    for (Screen screen : execute) {
                        Logger2.logVerbose(this, " purging(logout) screen: " + screen.name + " | " + screen.identifier + " | " + screen.osController);
                        ScreenDatabase.purgeScreen(ScreenDatabase.this, screen);
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
            }
        }, "Db_purgeOnLogout");
        thread.setPriority(1);
        thread.start();
    }

    @Override
    public Screen updateScreen(Screen screen) {
        Screen refreshScreen;
        // Runs refreshScreen in a transaction. On any exception the transaction is rolled back,
        // the message is logged and the input screen is returned unchanged.
        ActiveAndroid.beginTransaction();
        try {
            refreshScreen = refreshScreen(screen);
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            refreshScreen = screen;
            Logger2.logError(this, e.getMessage());
        } finally {
            ActiveAndroid.endTransaction();
        }
        return refreshScreen;
    }

    @Override
    public void saveAuthData(JSONObject jSONObject) {
        // Each call saves a new AuthData row built from the JSON without removing existing rows,
        // while getAuthData returns only one row.
        new AuthData(jSONObject).save();
    }

    @Override
    public void savePalettes(Collection<TDPalette> collection) {
        // Saves all non-null palettes in one transaction; null entries are skipped.
        ActiveAndroid.beginTransaction();
        try {
            for (TDPalette tDPalette : collection) {
                if (tDPalette != null) {
                    savePalette(tDPalette);
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    @Override
    public void saveSsoAuth(JSONObject jSONObject) {
        // Same pattern as saveAuthData, for SSOAuth.
        new SSOAuth(jSONObject).save();
    }

    @Override
    public void saveScreenRecord(Screen screen) {
        // Saves only the screen row itself; saveScreen calls it after the screen's action is
        // saved.
        screen.save();
    }

    @Override
    public void ensureOpen() {
        // Called for the side effect of ActiveAndroid.getDatabase; the returned handle is
        // discarded.
        ActiveAndroid.getDatabase();
    }
}
