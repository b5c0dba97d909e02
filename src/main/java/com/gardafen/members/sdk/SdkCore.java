/*
 * Holds the SDK's shared state in static fields (context, colours, fonts, font scale, user, API
 * client, tracker) and sends analytics events and screen views to a Piwik tracker. Action and
 * screen triggers read a "piwikEvent" object from JSON configuration, resolve its dimensions from
 * literal values or from on-screen field views, and dispatch it. Plain events and screen views
 * instead go through baseParams, which adds the platform, device-flag, package, custom and
 * per-user dimensions. The tracker is built lazily from ApiClient.baseUrl and appContext, so
 * appContext, lifecycle and the base URL must be set (normally by SdkInstance.initSdk) before any
 * tracking call.
 */
package com.gardafen.members.sdk;

import resources.DimenIds;
import resources.IntegerRes;
import app.core.SdkBuildConfig;

import android.content.Context;
import android.graphics.Typeface;
import android.os.PowerManager;
import android.view.View;

import app.accessibility3.VoiceAssistantCheck;
import app.screens2.BaseScreen;
import tracker.PiwikTracker;
import tracker.PiwikTrackerBuilder;
import tracker.PiwikUtil;
import trackhelper.PiwikParams;
import app.ui.CalendarStatus;
import app.ui.DialogEvent;
import app.ui.DownloadController;
import app.ui.FieldView;
import app.ui.LocationPermissionHelper;
import app.ui.PiwikEvent;
import app.ui.SdkUtils;
import app.ui.Logger2;

import com.gardafen.members.sdk.api.ApiClient;
import com.gardafen.members.sdk.api.ApiSession;
import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.DataManager;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.data.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Class that bind all the resources required by the Sdk
 * */
public final class SdkCore {

    static int launchCount;
    static Integer savedIndex;
    public static View rootView;
    public static DownloadController sessionHolder;
    static ApiSession apiSession;

    public static Integer primaryColor;
    public static Integer secondaryColor;
    public static Integer accentColor;
    public static Integer backgroundColor;
    public static Integer textColor;

    public static boolean rooted;

    /**
     * Display scaled density at init and the current one; their ratio becomes the "font_size_"
     * device flag, so both must be set and defaultFontSize must not be zero.
     */
    public static float defaultFontSize;
    public static float currentFontSize;

    public static SdkCallbacks callbacks;
    public static SdkBuildConfig lifecycle = null;
    private static SdkCore instance = null;

    public static Context appContext;

    public static boolean configFlag;
    public static SdkConfig config;
    public static final HashMap<String, String> extras = new HashMap<>();
    public static boolean trackingEnabled = true;
    public static boolean debugMode;
    public static boolean testMode;
    public static boolean skipInitialFocus;
    public static boolean skipFlowPurge;
    public static boolean mainActivityStarted;
    public static boolean flagV;
    public static boolean videoVisitActive;
    public static float density;
    public static int lastId = -1;
    public static long lastTime;
    public static View overlayView;
    public static Integer defaultPrimaryColor;
    public static Integer primaryDarkColor;
    public static Integer tertiaryColor;
    public static Integer alertColor;
    public static Integer errorColor;
    public static Integer errorTextColor;
    public static boolean sessionActive;

    public static ApiClient apiConfig;

    public static boolean appInForeground;

    public static DataManager dataManager;

    public static Typeface lightFont;
    public static Typeface lightItalicFont;
    public static Typeface regularFont;
    public static Typeface italicFont;
    public static Typeface mediumFont;
    public static Typeface mediumItalicFont;
    public static Typeface boldFont;
    public static Typeface boldItalicFont;

    /**
     * Cached reference dimension in pixels; 0 means not loaded yet.
     */
    private static int referenceSize;

    public static boolean enabled = true;

    public static User currentUser;

    public static boolean sendTraces;

    public static String prevViewId;
    public static int prevEventId = -1;
    public static long prevEventTimestamp = -1L;

    public static PiwikTracker tracker;

    public static HashMap sharedValues = new HashMap<>();
    /**
     * Keyed by Integer dimension id; added to every baseParams call until overwritten for that id.
     */
    private static final Map customDimensions = new HashMap<>();
    /**
     * Dimensions gathered from JSON-configured events; they stay across events and are sent with
     * each later one until an event asks to clear them.
     */
    private static final Map eventDimensions = new HashMap<>();

    public int index;

    /**
     * The constructor overwrites the singleton, so the most recently constructed object is what
     * getInstance returns.
     */
    public SdkCore() {
        instance = this;
    }

    /**
     * Looks up data.actionTracking[calendarStatus.getKey()] and tracks it; any missing level along
     * that path means nothing is sent.
     */
    public static void trackAction(Action action, CalendarStatus calendarStatus, BaseScreen baseScreen) {
        JSONObject data = action.data;
        if (data == null) {
            return;
        }
        JSONObject actionTracking = data.optJSONObject("actionTracking");
        if (actionTracking == null) {
            return;
        }

        // The screen's views are passed so dimensions that name a field can read that field's
        // current value.
        trackEventFromJson(actionTracking.optJSONObject(calendarStatus.getKey()), "actionTrigger", calendarStatus.toString(), baseScreen.viewsByKey);
    }

    /**
     * Sends any queued hits now; does nothing when the tracker could not be built.
     */
    public static void flushTracker() {
        PiwikTracker piwikTracker = getTracker();
        if (piwikTracker != null) {
            piwikTracker.dispatch();
        }
    }

    /** A copy of the stored screen of that name, null when none. */
    public Screen findScreen(String name) {
        Screen screen = lifecycle != null ? lifecycle.getScreenByName(name) : null;
        return screen != null ? screen.deepCopy(null) : null;
    }

    /**
     * Lazy singleton; the check is not synchronized.
     */
    public static SdkCore getInstance() {
        if (instance == null) {
            instance = new SdkCore();
        }
        return instance;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Loads the value on first use; if no activity context is available it stays 0 and the load is
     * tried again on the next call.
     */
    public static int getDimensionPixelSize() {
        int size = referenceSize;
        if (size == 0) {
            loadDimensionSize();
            size = referenceSize;
        }
        return size;
    }

    /**
     * Joins the sorted flags without the list brackets, e.g. [fingerprint, font_size_1.00, root]
     * becomes "fingerprint, font_size_1.00, root".
     */
    public static String getDeviceFlags() {
        return collectDeviceFlags().toString().replace("[", "").replace("]", "");
    }

    /**
     * Builds the sorted list of device capability flags sent as dimension 3 and used by
     * getTrackingParams.
     */
    private static ArrayList collectDeviceFlags() {
        ArrayList flags = new ArrayList();
        AppPreferences preferences = AppPreferences.Companion.peekInstance();
        boolean isLocationAllowed = preferences.isLocationAllowed();
        boolean isMonitoringLocationEnabled = preferences.isMonitoringLocationEnabled();

        // Geofencing counts only when the preference both allows location and has monitoring on.
        boolean isLocation = isLocationAllowed && isMonitoringLocationEnabled;

        if (isLocation) {
            flags.add("geofencing");
        }
        User user = currentUser;
        if (user != null && user.hasBiometricsEnabled()) {
            flags.add("fingerprint");
        }
        boolean location = LocationPermissionHelper.hasFineLocationPermission(appContext);
        if (location) {
            flags.add("location");
        }
        if (rooted) {
            flags.add("root");
        }
        if (isVoiceAssistantEnabled()) {
            flags.add("voice_assistant");
        }
        Object[] formatArgs = new Object[1];
        // E.g. currentFontSize 3.45 over defaultFontSize 3.0 gives 1.15, added as
        // "font_size_1.15"; the flag is always present, unlike the others.
        float fontScale = currentFontSize / defaultFontSize;
        StringBuilder builder = new StringBuilder().append("font_size_");
        formatArgs[0] = fontScale;
        flags.add(builder.append(String.format("%.2f", formatArgs)).toString());
        // Sorting keeps the joined string in a fixed order whatever order the checks ran in.
        Collections.sort(flags);
        return flags;
    }

    /**
     * The two boolean entries come from the flag list, so they follow the same preference and user
     * checks as getDeviceFlags.
     */
    public static HashMap getTrackingParams() {
        ArrayList deviceFlags = collectDeviceFlags();
        HashMap params = new HashMap();
        params.put("biometrics_enabled", Boolean.valueOf(deviceFlags.contains("fingerprint")));
        params.put("voice_assistant_enabled", Boolean.valueOf(deviceFlags.contains("voice_assistant")));
        params.put("is_power_save_mode", getPowerSaveState());
        ApiClient client = apiConfig;
        // has_auth_data is added only when an API client exists; it is true only for a non-empty
        // auth JSON object.
        if (client != null) {
            boolean hasAuthData = false;
            try {
                JSONObject authData = client.authDataJson;
                if (authData != null && authData.length() > 0) {
                    hasAuthData = true;
                }
                params.put("has_auth_data", Boolean.valueOf(hasAuthData));
            } catch (Exception ignored) {
            }
        }
        return params;
    }

    public static String getVisitorId() {
        PiwikTracker piwikTracker = getTracker();
        if (piwikTracker != null) {
            return piwikTracker.getVisitorId();
        }
        return null;
    }

    /**
     * Synchronized on the class so concurrent first calls build at most one tracker; a failed
     * build returns null and leaves the field null, so the next call tries again.
     */
    private static PiwikTracker getTracker() {
        synchronized (SdkCore.class) {
            if (tracker != null) {
                return tracker;
            }
            String url = "";
            try {
                String baseUrl = ApiClient.baseUrl;
                // Adds a separator only when needed, e.g. "base" becomes "base/piwik/piwik.php"
                // while "base/" is not doubled.
                if (!baseUrl.endsWith("/")) {
                    url = "/";
                }
                StringBuilder sb = new StringBuilder();
                sb.append(baseUrl);
                sb.append(url);
                sb.append("piwik/piwik.php");
                url = sb.toString();
                // The site id comes from an integer resource, so appContext must already be set.
                int siteId = appContext.getResources().getInteger(IntegerRes.piwikSiteId);
                Logger2.logDebug(SdkCore.class, "setting piwik , url:" + url + " ,siteId: " + siteId);

                tracker = new PiwikTrackerBuilder(url, siteId, "Android Tracker").build(PiwikUtil.getInstance(appContext));
                return tracker;
            } catch (Exception e) {
                Logger2.logError(SdkCore.class, "Piwik url is malformed: " + e);
                return null;
            }
        }
    }

    /**
     * Returns a Boolean when the power manager answers and the string "Unknown" on any failure,
     * hence the Object type.
     */
    public static Object getPowerSaveState() {
        try {
            return ((PowerManager) getContext().getApplicationContext().getSystemService("power")).isPowerSaveMode();
        } catch (Exception ignored) {
            return "Unknown";
        }
    }

    /** Members sign up in the app itself; the standalone SDK takes its members from the host. */
    public static boolean isSignUpAvailable() {
        return !SdkUtils.isStandaloneSdk();
    }

    public static boolean isVoiceAssistantEnabled() {
        Context context = appContext;
        if (context == null) {
            return false;
        }
        return VoiceAssistantCheck.isEnabled(context);
    }

    /**
     * Loads each typeface from the bundled assets only if still null, so repeated calls cost
     * nothing; appContext must be set first.
     */
    public static void loadFonts() {
        if (lightFont == null) {
            lightFont = Typeface.createFromAsset(appContext.getAssets(), "gardafen_sdk/fonts/Effra Family/Dalton Maag - Effra Light.ttf");
        }
        if (lightItalicFont == null) {
            lightItalicFont = Typeface.createFromAsset(appContext.getAssets(), "gardafen_sdk/fonts/Effra Family/Dalton Maag - Effra Light Italic.ttf");
        }
        if (regularFont == null) {
            regularFont = Typeface.createFromAsset(appContext.getAssets(), "gardafen_sdk/fonts/Effra Family/Dalton Maag - Effra.ttf");
        }
        if (italicFont == null) {
            italicFont = Typeface.createFromAsset(appContext.getAssets(), "gardafen_sdk/fonts/Effra Family/Dalton Maag - Effra Italic.ttf");
        }
        if (mediumFont == null) {
            mediumFont = Typeface.createFromAsset(appContext.getAssets(), "gardafen_sdk/fonts/Effra Family/Dalton Maag - Effra Medium.ttf");
        }
        if (mediumItalicFont == null) {
            mediumItalicFont = Typeface.createFromAsset(appContext.getAssets(), "gardafen_sdk/fonts/Effra Family/Dalton Maag - Effra Medium Italic.ttf");
        }
        if (boldFont == null) {
            boldFont = Typeface.createFromAsset(appContext.getAssets(), "gardafen_sdk/fonts/Effra Family/Dalton Maag - Effra Bold.ttf");
        }
        if (boldItalicFont == null) {
            boldItalicFont = Typeface.createFromAsset(appContext.getAssets(), "gardafen_sdk/fonts/Effra Family/Dalton Maag - Effra Bold Italic.ttf");
        }
    }

    /**
     * Reads the screen's "screenTracking" data and tracks the entry keyed by the dialog event; any
     * other data type is ignored.
     */
    public static void trackScreen(Screen screen, DialogEvent dialogEvent, BaseScreen baseScreen) {
        Object screenDataValue = SdkUtils.getScreenDataValue(screen, "screenTracking");
        if (screenDataValue instanceof JSONObject) {
            JSONObject screenTracking = (JSONObject) screenDataValue;

            trackEventFromJson(screenTracking.optJSONObject(dialogEvent.getKey()), "screenTrigger", dialogEvent.toString(), baseScreen.viewsByKey);
        }
    }

    /**
     * Copies the user's tracking JSON into dimensions, one per numeric key; parse errors are
     * swallowed so tracking still goes ahead without them.
     */
    private static void applyUserDimensions(PiwikParams piwikParams) {
        User user = currentUser;
        if (user == null || user.trackingData == null) {
            return;
        }
        try {
            JSONObject trackingData = new JSONObject(currentUser.trackingData);
            Iterator<String> keys = trackingData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Keys that do not parse to a dimension id come back as -1 and are skipped, as are
                // null values.
                int dimensionId = SdkUtils.parseIntOrDefault(key);
                Object value = trackingData.opt(key);
                if (dimensionId != -1 && value != null) {
                    piwikParams.dimension(dimensionId, value.toString());
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static void setCustomDimension(int id, String str) {
        customDimensions.put(id, str);
    }

    /**
     * Dimensions 2 to 4 are fixed (platform, device flags, package name), then custom dimensions,
     * then the user's tracking dimensions are added in that order.
     */
    private static PiwikParams baseParams() {
        PiwikParams params = PiwikParams.track()
                .dimension(2, "android")
                .dimension(3, getDeviceFlags())
                .dimension(4, appContext.getPackageName());

        Iterator iterator = customDimensions.keySet().iterator();
        while (iterator.hasNext()) {
            int intValue = (Integer) iterator.next();
            params.dimension(intValue, (String) customDimensions.get(intValue));
        }
        applyUserDimensions(params);
        return params;
    }

    /**
     * Marks user interaction first, even when no tracker exists; lifecycle must be non-null.
     */
    static void trackEvent(String action, String category, String name) {
        lifecycle.onUserInteraction();
        PiwikTracker piwikTracker = getTracker();
        if (piwikTracker == null) {
            return;
        }

        baseParams().event(category, action).name(name).with(piwikTracker);
    }

    /**
     * Unlike trackEvent, these parameters do not start from baseParams, so only the accumulated
     * event dimensions are attached.
     */
    private static void trackEventFromJson(JSONObject tracking, String trigger, String triggerName, Map views) {
        if (tracking == null) {
            return;
        }
        JSONObject piwikEvent = tracking.optJSONObject("piwikEvent");
        if (piwikEvent == null) {
            return;
        }
        PiwikEvent event = PiwikEvent.parser.fromJson(piwikEvent);
        String message = trigger + ": " + triggerName + ", event: " + event;
        Logger2.logDebug(SdkCore.class, message);

        PiwikParams params = PiwikParams.track();

        PiwikTracker piwikTracker = getTracker();
        if (piwikTracker == null) {
            return;
        }
        // A non-empty literal value wins over a field name; a field is read only if its view is a
        // FieldView with a non-null value.
        Iterator<PiwikEvent.EventDimension> it = event.getDimensions().iterator();
        while (it.hasNext()) {
            PiwikEvent.EventDimension dimension = it.next();
            if (!dimension.getValue().isEmpty()) {
                eventDimensions.put(dimension.getId(), dimension.getValue());
                int dimensionId = dimension.getId();
                String value = dimension.getValue();

                Logger2.logDebug(SdkCore.class, "piwik event. Setting event value dimension id: " + dimensionId + ", value: " + value);
            } else if (!dimension.getFieldName().isEmpty()) {
                View view = (View) views.get(dimension.getFieldName());
                if (view instanceof FieldView) {
                    Object fieldValue = ((FieldView) view).getFieldValue();
                    if (fieldValue != null) {
                        eventDimensions.put(dimension.getId(), fieldValue.toString());
                        int dimensionId = dimension.getId();
                        String value = fieldValue.toString();

                        Logger2.logDebug(SdkCore.class, "piwik event. Setting event fieldValue dimension id: " + dimensionId + ", value: " + value);
                    }
                }
            }
        }
        // Sends every stored event dimension, including ones set by earlier events, e.g. dimension
        // 7 set by one event is still sent with the next unless cleared.
        Iterator iterator = eventDimensions.keySet().iterator();
        while (iterator.hasNext()) {
            int intValue = (Integer) iterator.next();
            params.dimension(intValue, (String) eventDimensions.get(intValue));
        }
        params.event(event.getCategory(), event.getAction()).name(event.getEvent()).with(piwikTracker);
        // Clearing happens after sending, so the dimensions of this event are still included.
        if (event.getClearDimensions()) {
            eventDimensions.clear();
        }
    }

    /**
     * Sends a screen view for the path with the full base dimensions; lifecycle must be non-null.
     */
    static void trackScreenView(String path) {
        lifecycle.onUserInteraction();
        PiwikTracker piwikTracker = getTracker();
        if (piwikTracker != null) {
            baseParams().screen(path).with(piwikTracker);
        }
    }

    /**
     * Reads the size from the main activity's resources; it always returns true, even when the
     * context is null and nothing is loaded.
     */
    public static boolean loadDimensionSize() {
        Context context = MainActivity.activityContext;
        if (context != null) {
            referenceSize = context.getResources().getDimensionPixelSize(DimenIds.referenceSize);
        }
        return true;
    }
}
