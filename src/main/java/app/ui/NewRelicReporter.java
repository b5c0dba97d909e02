/*
 * Starts the New Relic agent once, using a key from a string resource. It records breadcrumbs and
 * custom events whose attributes are merged with the SdkCore tracking params and a device id, then
 * turned into strings.
 */
package app.ui;

import android.content.Context;

import com.newrelic.agent.android.FeatureFlag;
import com.newrelic.agent.android.NewRelic;
import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;

import java.util.HashMap;
import java.util.Iterator;

import yh.StringIds;

public class NewRelicReporter {

    private static String getDeviceId() {
        try {
            String installationId = InstallationIdProvider.getInstallationId(MainActivity.instance);
            // Keeps only the text after the last hyphen; for example, "ab-12-f9" becomes "f9". A
            // null id is returned as null, and any exception gives "UNKNOWN".
            if (installationId != null && installationId.contains("-")) {
                installationId = installationId.substring(installationId.lastIndexOf('-') + 1);
            }
            return installationId;
        } catch (Exception e) {
            return "UNKNOWN";
        }
    }

    public static void initNewRelic (Context context) {
        String apiKey = context.getString(StringIds.newRelicApiKey);
        // An empty key leaves reporting off. The isStarted check means a second call does not
        // start the agent again.
        if (!apiKey.isEmpty() && !NewRelic.isStarted()) {
            Logger2.logInfo(NewRelic.class, "initializing new relic");

            NewRelic.enableFeature(FeatureFlag.CrashReporting);
            NewRelic.setMaxEventBufferTime(60);

            NewRelic.withApplicationToken(apiKey)
                    .withCrashReportingEnabled(true)
                    .withLoggingEnabled(false)
                    .start(context);
        }
    }

    private static HashMap addDeviceIdAttribute(HashMap attributes) {
        if (attributes == null) {
            // With no caller map, the map returned by SdkCore.getTrackingParams is used directly.
            // Otherwise the caller's map gains those entries and is changed in place. Tracking
            // values replace caller values that have the same key.
            attributes = SdkCore.getTrackingParams();
        } else {
            attributes.putAll(SdkCore.getTrackingParams());
        }

        // Add DID
        attributes.put("DID", getDeviceId());

        // Map all values to string
        HashMap mappedAttributes = new HashMap();
        Iterator keysIterator = attributes.keySet().iterator();
        while (keysIterator.hasNext()) {
            String attrKey = (String) keysIterator.next();
            Object attrValue = attributes.get(attrKey);
            // Null values are left out, so a null DID is dropped. Every other value becomes its
            // toString in a new map, which is what gets sent.
            if(attrValue != null) {
                try {
                    mappedAttributes.put(attrKey, attrValue.toString());
                } catch (Exception ignored) {
                    // ignored
                }
            }
        }

        return mappedAttributes;
    }

    /**
     * attributes may be null; addDeviceIdAttribute then builds the map from the tracking params
     * alone.
     */
    public void recordBreadcrumb (String eventName, HashMap attributes) {
        attributes = addDeviceIdAttribute(attributes);
        NewRelic.recordBreadcrumb(eventName, attributes);
    }

    public void recordCustomEvent (String eventCategory, String eventAction, HashMap attributes) {
        attributes = addDeviceIdAttribute(attributes);
        NewRelic.recordCustomEvent(eventCategory, eventAction, attributes);
    }

}
