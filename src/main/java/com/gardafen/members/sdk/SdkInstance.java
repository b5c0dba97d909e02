/*
 * Creates the SDK entry object as a singleton bound to the application context and, on its first
 * creation, fills SdkCore's shared state. The initialisation sets the lifecycle object, context,
 * display density and font scale, fonts, config flag, data manager, API client, translations and
 * screens, in that order. Only the full app (not the standalone SDK) also sets up the screen
 * database and a palette backed by it. Static getters forward to the nested SdkInfo holder for
 * client id, base URL, API key and debug state.
 */
package com.gardafen.members.sdk;

import resources.BoolIds;
import app.core.SdkBuildConfig;
import app.palette.PaletteFactory;
import app.palette.source.DatabasePaletteDataSource;
import app.ui.ScreenParser;
import app.ui.SdkUtils;
import app.ui.Translations;
import com.gardafen.members.sdk.api.ApiClient;

import android.content.Context;

import com.gardafen.members.sdk.data.DataManager;

public final class SdkInstance {

    private static SdkInstance instance;

    private Context context;
    /**
     * Starts as unknown until set elsewhere.
     */
    private RegistrationStatus registrationStatus = RegistrationStatus.TDRegistrationStatusUnknown;

    public enum RegistrationStatus {
        TDRegistrationStatusUnknown,
        TDRegistrationStatusNotRegistered,
        TDRegistrationStatusNotValid,
        TDRegistrationStatusRegistered
    }

    private SdkInstance(Context context) {
        this.context = context;
    }

    public static String getClientId() {
        return SdkInstance.SdkInfo.getClientId();
    }

    public static String getBaseUrl() {
        return SdkInstance.SdkInfo.getBaseUrl();
    }

    public static String getApiKey() {
        return SdkInstance.SdkInfo.getApiKey();
    }

    /**
     * Static holder for configuration values that the outer class's public getters return.
     */
    private abstract static class SdkInfo {
        private static String clientId;
        private static String apiKey;
        private static String baseUrl;
        private static boolean debugEnabled;

        static String getClientId() {
            return clientId;
        }

        static String getBaseUrl() {
            return baseUrl;
        }

        static String getApiKey() {
            return apiKey;
        }

        static SdkInstance.Observer getObserver() {
            return null;
        }

        static SdkInstance.Monitor getMonitor() {
            return null;
        }

        static boolean isDebugEnabled() {
            return debugEnabled;
        }

        static SdkInstance.Provider getProvider() {
            return null;
        }

        static SdkInstance.Reporter getReporter() {
            return null;
        }
    }

    public interface Provider {
    }

    public interface Monitor {
    }

    public interface Observer {
        void onStackChanged();
    }

    public interface Reporter {
    }

    public static com.gardafen.members.sdk.SdkInstance.Observer getObserver() {
        SdkInstance.SdkInfo.getObserver();
        return null;
    }

    public static com.gardafen.members.sdk.SdkInstance.Monitor getMonitor() {
        SdkInstance.SdkInfo.getMonitor();
        return null;
    }

    public static com.gardafen.members.sdk.SdkInstance.Provider getProvider() {
        SdkInstance.SdkInfo.getProvider();
        return null;
    }

    public static com.gardafen.members.sdk.SdkInstance.Reporter getReporter() {
        SdkInstance.SdkInfo.getReporter();
        return null;
    }

    /**
     * @param context Context from your Main Activity
     * @return Instance of the SdkInstance
     */
    public static synchronized SdkInstance getInstance(Context context) {
        if (instance == null) {
            instance = new SdkInstance(context.getApplicationContext());
            initSdk(context.getApplicationContext());
        }
        return instance;
    }

    public static void notifyStackChanged() {
        Observer observer = SdkInfo.getObserver();
        if (observer != null) {
            observer.onStackChanged();
        }
    }

    public static boolean isDebugMode() {
        return SdkInfo.isDebugEnabled();
    }

    /**
     * Returns early without setting anything when no application context is available.
     */
    private static void initSdk(Context context) {

        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            return;
        }

        // The lifecycle object must exist before the database cast below and before any tracking
        // call uses it.
        if (SdkCore.lifecycle == null) {
            SdkCore.lifecycle = new SdkBuildConfig();
        }
        // Set before loadFonts and the resource reads, which all depend on it.
        SdkCore.appContext = applicationContext;
        SdkCore.density = applicationContext.getResources().getDisplayMetrics().density;
        SdkCore.defaultFontSize = applicationContext.getResources().getDisplayMetrics().scaledDensity;
        // Starting equal to the default makes the initial font-size flag "font_size_1.00".
        SdkCore.currentFontSize = SdkCore.defaultFontSize;
        SdkCore.loadFonts();
        SdkCore.configFlag = applicationContext.getResources().getBoolean(BoolIds.configFlag);
        SdkCore.dataManager = DataManager.getInstance();
        // The palette reads from the same lifecycle object, cast to the screen database type.
        if (!SdkUtils.isStandaloneSdk()) {
            ScreenDatabase.init(applicationContext);
            PaletteFactory.init(new DatabasePaletteDataSource((ScreenDatabase) SdkCore.lifecycle));
        }
        SdkCore.apiConfig = ApiClient.getInstance(applicationContext, ApiClient.requestToken);
        Translations.loadTranslations();
        ScreenParser.loadScreens(applicationContext);
    }
}
