/*
 * Keeps one application Context in a static field, set through setApplicationContext. Each call
 * replaces the value held before.
 */
package com.microsoft.media;

import android.content.Context;

import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public abstract class RtcPalEnvironment {
    private static Context applicationContext;

    /**
     * Stores the application context.
     *
     * @param context application context
     */
    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }
}
