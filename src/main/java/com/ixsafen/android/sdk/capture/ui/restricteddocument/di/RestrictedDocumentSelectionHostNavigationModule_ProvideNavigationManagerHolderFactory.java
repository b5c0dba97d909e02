/*
 * Wraps the module's provideNavigationManagerHolder method as a Factory that turns an
 * IxsafenNavigation into a NavigationManagerHolder. The module instance is kept for the whole life
 * of this factory. Each get() reads the navigation provider and goes through the static helper,
 * which calls the module and rejects a null return.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument.di;

import com.ixsafen.android.sdk.capture.internal.navigation.IxsafenNavigation;
import com.ixsafen.android.sdk.capture.internal.navigation.navigator.NavigationManagerHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RestrictedDocumentSelectionHostNavigationModule_ProvideNavigationManagerHolderFactory implements Factory<NavigationManagerHolder> {
  /**
   * A concrete module object rather than a provider, so any state it holds is shared by every
   * holder this factory builds.
   */
  private final RestrictedDocumentSelectionHostNavigationModule module;

  private final javax.inject.Provider<IxsafenNavigation> ixsafenNavigationProvider;

  public RestrictedDocumentSelectionHostNavigationModule_ProvideNavigationManagerHolderFactory(
      RestrictedDocumentSelectionHostNavigationModule module,
      javax.inject.Provider<IxsafenNavigation> ixsafenNavigationProvider) {
    this.module = module;
    this.ixsafenNavigationProvider = ixsafenNavigationProvider;
  }

  @Override
  public NavigationManagerHolder get() {
    // IxsafenNavigation is fetched on every call, so holders share one navigation object only if
    // its provider is scoped.
    return provideNavigationManagerHolder(module, ixsafenNavigationProvider.get());
  }

  public static RestrictedDocumentSelectionHostNavigationModule_ProvideNavigationManagerHolderFactory create(
      RestrictedDocumentSelectionHostNavigationModule module,
      javax.inject.Provider<IxsafenNavigation> ixsafenNavigationProvider) {
    return new RestrictedDocumentSelectionHostNavigationModule_ProvideNavigationManagerHolderFactory(module, ixsafenNavigationProvider);
  }

  public static NavigationManagerHolder provideNavigationManagerHolder(
      RestrictedDocumentSelectionHostNavigationModule instance, IxsafenNavigation ixsafenNavigation) {
    // If the module returns null, NullPointerException is raised here, so a missing holder never
    // reaches the injection site.
    return Preconditions.checkNotNullFromProvides(instance.provideNavigationManagerHolder(ixsafenNavigation));
  }
}
