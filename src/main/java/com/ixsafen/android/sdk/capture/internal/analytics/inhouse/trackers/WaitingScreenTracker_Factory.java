/*
 * Supplies WaitingScreenTracker objects to Dagger. Each get() reads an analytics provider and a
 * time provider, then passes both to newInstance, which calls the tracker constructor. create only
 * stores the providers, so neither is read until get() runs.
 */
package com.ixsafen.android.sdk.capture.internal.analytics.inhouse.trackers;

import com.ixsafen.android.sdk.capture.internal.analytics.inhouse.IxsafenAnalytics;
import com.ixsafen.android.sdk.capture.utils.TimeProvider;

import dagger.internal.Factory;

public final class WaitingScreenTracker_Factory implements Factory<WaitingScreenTracker> {
  private final javax.inject.Provider<IxsafenAnalytics> ixsafenAnalyticsProvider;

  private final javax.inject.Provider<TimeProvider> timeProvider;

  public WaitingScreenTracker_Factory(
      javax.inject.Provider<IxsafenAnalytics> ixsafenAnalyticsProvider,
      javax.inject.Provider<TimeProvider> timeProvider) {
    this.ixsafenAnalyticsProvider = ixsafenAnalyticsProvider;
    this.timeProvider = timeProvider;
  }

  @Override
  public WaitingScreenTracker get() {
    // Both providers are read again on each call, so each tracker receives whatever analytics and
    // time objects those providers return at that moment.
    return newInstance(ixsafenAnalyticsProvider.get(), timeProvider.get());
  }

  public static WaitingScreenTracker_Factory create(
      javax.inject.Provider<IxsafenAnalytics> ixsafenAnalyticsProvider,
      javax.inject.Provider<TimeProvider> timeProvider) {
    return new WaitingScreenTracker_Factory(ixsafenAnalyticsProvider, timeProvider);
  }

  public static WaitingScreenTracker newInstance(IxsafenAnalytics ixsafenAnalytics,
      TimeProvider timeProvider) {
    return new WaitingScreenTracker(ixsafenAnalytics, timeProvider);
  }
}
