/*
 * Turns the module's provideIxsafenNavigation method into a Factory. The module instance is fixed
 * at construction; each get() reads the SchedulersProvider and calls the module method through the
 * static helper. The helper rejects a null result with Preconditions.checkNotNullFromProvides, so
 * a module that returns null fails at this point instead of injecting null.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument.di;

import com.ixsafen.android.sdk.capture.internal.navigation.IxsafenNavigation;
import com.ixsafen.android.sdk.capture.internal.util.SchedulersProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the IxsafenNavigation that the navigator and holder bindings depend on.
 */
public final class RestrictedDocumentSelectionHostNavigationModule_ProvideIxsafenNavigationFactory implements Factory<IxsafenNavigation> {
  private final RestrictedDocumentSelectionHostNavigationModule module;

  private final javax.inject.Provider<SchedulersProvider> schedulersProvider;

  public RestrictedDocumentSelectionHostNavigationModule_ProvideIxsafenNavigationFactory(
      RestrictedDocumentSelectionHostNavigationModule module,
      javax.inject.Provider<SchedulersProvider> schedulersProvider) {
    this.module = module;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public IxsafenNavigation get() {
    // The module is reused across calls, but SchedulersProvider is fetched on each call, so
    // whether navigations share schedulers depends on that provider's scope.
    return provideIxsafenNavigation(module, schedulersProvider.get());
  }

  public static RestrictedDocumentSelectionHostNavigationModule_ProvideIxsafenNavigationFactory create(
      RestrictedDocumentSelectionHostNavigationModule module,
      javax.inject.Provider<SchedulersProvider> schedulersProvider) {
    return new RestrictedDocumentSelectionHostNavigationModule_ProvideIxsafenNavigationFactory(module, schedulersProvider);
  }

  public static IxsafenNavigation provideIxsafenNavigation(
      RestrictedDocumentSelectionHostNavigationModule instance, SchedulersProvider schedulersProvider) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null; otherwise
    // it returns the value unchanged.
    return Preconditions.checkNotNullFromProvides(instance.provideIxsafenNavigation(schedulersProvider));
  }
}
