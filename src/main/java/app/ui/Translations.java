/*
 * Loads the translation table for the device language from a bundled JSON asset into
 * SdkCore.extras. Unsupported languages fall back to English. It also gives a default error
 * message, localized when SdkCore.config is set.
 */
package app.ui;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import com.gardafen.members.sdk.SdkCore;

public abstract class Translations {


    public static String getErrorMessage() {

        if (SdkCore.config != null) {
            return SdkCore.config.localize("There has been an error. Please try again later.");
        }

        return "There has been an error. Please try again later.";
    }

    public static String getDeviceLanguage() {

        String language = SdkCore.appContext.getResources().getConfiguration().locale.getLanguage();

        return language;
    }

    public static void loadTranslations() {

        try {

            String currentLanguage = "en";
            // Only these codes are looked up as assets; any other language, such as "ja", keeps
            // "en".
            Set<String> supportedTranslations = new HashSet<String>(Arrays.asList("es", "pt", "fr", "el", "de", "da", "zh", "it"));

            if (supportedTranslations.contains(getDeviceLanguage().toLowerCase())) {
                currentLanguage = getDeviceLanguage().toLowerCase();
            }

            // Load translations and parse
            String translationsString = SdkUtils.readAssetAsString(SdkCore.appContext, "gardafen_sdk/translations/" + currentLanguage + ".json");
            JSONObject translationsObject = new JSONObject(translationsString);

            applyTranslations(translationsObject);

        } catch (Exception e){
            Logger2.logError(SdkUtils.class, "exception parsing translations file: " + e.getMessage());
        }

    }

    public static void applyTranslations(JSONObject jsonObject) throws JSONException {

        HashMap<String,Object> map = JsonConverter.toMap(jsonObject);

        // Clearing first means the new table replaces earlier entries instead of merging with
        // them. Non-string values are skipped.
        SdkCore.extras.clear();

        for (Map.Entry<String, Object> entry : map.entrySet())
        {
            if(entry.getValue() instanceof String) {
                // Keys and values get the same rewrite: "%@" and "%d" become "%s", and a newline
                // becomes a space. For example, "Hello %@\n" becomes "Hello %s ". Numeric
                // arguments are therefore formatted with %s.
                String key = ((String)entry.getKey()).replaceAll("%@", "%s").replaceAll("\\\n", " ").replaceAll("%d", "%s");
                String value = ((String)entry.getValue()).replaceAll("%@", "%s").replaceAll("\\\n", " ").replaceAll("%d", "%s");
                SdkCore.extras.put(key, value);
            }
        }

    }

}
