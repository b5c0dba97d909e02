/*
 * Supplies ApiLevelUtil with no dependencies, so create hands out one shared factory, while get
 * and newInstance build a new ApiLevelUtil on each call.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.util;

import dagger.internal.Factory;

public final class ApiLevelUtil_Factory implements Factory {
    @Override
    public ApiLevelUtil get() {
        return newInstance();
    }

    public static ApiLevelUtil_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static ApiLevelUtil newInstance() {
        return new ApiLevelUtil();
    }

    /**
     * The JVM initializes INSTANCE once, on first use, so every create call returns the same
     * factory object.
     */
    private static final class InstanceHolder {
        private static final ApiLevelUtil_Factory INSTANCE = new ApiLevelUtil_Factory();

        private InstanceHolder() {
        }
    }
}
