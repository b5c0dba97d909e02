/*
 * Wraps the module's provideNavigator method as a Factory of Navigator. The constructor fixes the
 * module and an IxsafenNavigation provider. get() reads the provider on every call and passes both
 * values to the static provideNavigator, which calls the module method and throws if it returns
 * null.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument.di;

import com.ixsafen.android.sdk.capture.internal.navigation.Navigator;
import com.ixsafen.android.sdk.capture.internal.navigation.IxsafenNavigation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Exposes the module's Navigator binding, built from the same module instance and IxsafenNavigation
 * provider as the holder binding.
 */
public final class RestrictedDocumentSelectionHostNavigationModule_ProvideNavigatorFactory implements Factory<Navigator> {
  private final RestrictedDocumentSelectionHostNavigationModule module;

  private final javax.inject.Provider<IxsafenNavigation> ixsafenNavigationProvider;

  public RestrictedDocumentSelectionHostNavigationModule_ProvideNavigatorFactory(
      RestrictedDocumentSelectionHostNavigationModule module,
      javax.inject.Provider<IxsafenNavigation> ixsafenNavigationProvider) {
    this.module = module;
    this.ixsafenNavigationProvider = ixsafenNavigationProvider;
  }

  @Override
  public Navigator get() {
    // Because the navigation object is fetched on each call, two navigators see the same
    // IxsafenNavigation only when its provider is scoped.
    return provideNavigator(module, ixsafenNavigationProvider.get());
  }

  public static RestrictedDocumentSelectionHostNavigationModule_ProvideNavigatorFactory create(
      RestrictedDocumentSelectionHostNavigationModule module,
      javax.inject.Provider<IxsafenNavigation> ixsafenNavigationProvider) {
    return new RestrictedDocumentSelectionHostNavigationModule_ProvideNavigatorFactory(module, ixsafenNavigationProvider);
  }

  public static Navigator provideNavigator(RestrictedDocumentSelectionHostNavigationModule instance,
      IxsafenNavigation ixsafenNavigation) {
    // If the module returns null, this throws NullPointerException instead of handing a null
    // Navigator to the caller.
    return Preconditions.checkNotNullFromProvides(instance.provideNavigator(ixsafenNavigation));
  }
}
