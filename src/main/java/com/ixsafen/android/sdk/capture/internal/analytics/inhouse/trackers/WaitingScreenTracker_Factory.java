package com.ixsafen.android.sdk.capture.internal.analytics.inhouse.trackers;

import com.ixsafen.android.sdk.capture.internal.analytics.inhouse.IxsafenAnalytics;
import com.ixsafen.android.sdk.capture.utils.TimeProvider;

import app.di.InstanceProvider;

/**
 * Makes a new WaitingScreenTracker on each get(), with no caching of its own.
 */
public final class WaitingScreenTracker_Factory implements InstanceProvider<WaitingScreenTracker> {
  private final com.ixsafen.javax.inject.Provider<IxsafenAnalytics> ixsafenAnalyticsProvider;

  private final com.ixsafen.javax.inject.Provider<TimeProvider> timeProvider;

  public WaitingScreenTracker_Factory(
      com.ixsafen.javax.inject.Provider<IxsafenAnalytics> ixsafenAnalyticsProvider,
      com.ixsafen.javax.inject.Provider<TimeProvider> timeProvider) {
    this.ixsafenAnalyticsProvider = ixsafenAnalyticsProvider;
    this.timeProvider = timeProvider;
  }

  @Override
  public WaitingScreenTracker get() {
    // Both providers are read on every call, so a scoped provider yields a shared instance and an
    // unscoped one yields a fresh instance.
    return newInstance(ixsafenAnalyticsProvider.get(), timeProvider.get());
  }

  public static WaitingScreenTracker_Factory create(
      com.ixsafen.javax.inject.Provider<IxsafenAnalytics> ixsafenAnalyticsProvider,
      com.ixsafen.javax.inject.Provider<TimeProvider> timeProvider) {
    return new WaitingScreenTracker_Factory(ixsafenAnalyticsProvider, timeProvider);
  }

  /**
   * Direct construction path used by get(); arguments pass through unchanged.
   */
  public static WaitingScreenTracker newInstance(IxsafenAnalytics ixsafenAnalytics,
      TimeProvider timeProvider) {
    return new WaitingScreenTracker(ixsafenAnalytics, timeProvider);
  }
}
