/*
 * Supplies DFMClassCheckUseCase, which needs no dependencies. create returns one shared factory,
 * while get() still builds a new use case on each call.
 */
package com.ixsafen.android.sdk.capture.internal.usecase;

import dagger.internal.Factory;

public final class DFMClassCheckUseCase_Factory implements Factory<DFMClassCheckUseCase> {
  @Override
  public DFMClassCheckUseCase get() {
    return newInstance();
  }

  public static DFMClassCheckUseCase_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DFMClassCheckUseCase newInstance() {
    return new DFMClassCheckUseCase();
  }

  /**
   * The holder is loaded only when create first reads INSTANCE, so the JVM's class initialisation
   * sets it up lazily and once.
   */
  private static final class InstanceHolder {
    private static final DFMClassCheckUseCase_Factory INSTANCE = new DFMClassCheckUseCase_Factory();
  }
}
