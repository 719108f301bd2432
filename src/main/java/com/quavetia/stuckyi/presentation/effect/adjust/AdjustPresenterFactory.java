package com.quavetia.stuckyi.presentation.effect.adjust;

import android.app.Application;

import com.quavetia.stuckyi.data.local.LocalDataSource;

import dagger.internal.Factory;

import unnamed.EffectAdjustRepository;
import unnamed.EffectStrengthStore;
import unnamed.et5;

/**
 * Builds an EffectAdjustViewModel through its constructor and then field injection. No instance is
 * kept, so every get() returns a new one.
 */
public final class AdjustPresenterFactory implements Factory<EffectAdjustViewModel> {
  private final et5<Application> applicationProvider;

  private final et5<EffectAdjustRepository> managerProvider;

  private final et5<EffectStrengthStore> settingsProvider;

  private final et5<LocalDataSource> localDataProvider;

  public AdjustPresenterFactory(
      et5<Application> applicationProvider,
      et5<EffectAdjustRepository> managerProvider,
      et5<EffectStrengthStore> settingsProvider,
      et5<LocalDataSource> localDataProvider) {
    this.applicationProvider = applicationProvider;
    this.managerProvider = managerProvider;
    this.settingsProvider = settingsProvider;
    this.localDataProvider = localDataProvider;
  }

  @Override
  public EffectAdjustViewModel get() {
    // The providers themselves are passed on, and newInstance calls get() on each of them once per
    // build.
    return newInstance(
        applicationProvider, managerProvider, settingsProvider, localDataProvider);
  }

  public static AdjustPresenterFactory create(
      et5<Application> applicationProvider,
      et5<EffectAdjustRepository> managerProvider,
      et5<EffectStrengthStore> settingsProvider,
      et5<LocalDataSource> localDataProvider) {
    return new AdjustPresenterFactory(
        applicationProvider, managerProvider, settingsProvider, localDataProvider);
  }

  public static EffectAdjustViewModel newInstance(
      et5<Application> applicationProvider,
      et5<EffectAdjustRepository> managerProvider,
      et5<EffectStrengthStore> settingsProvider,
      et5<LocalDataSource> localDataProvider) {
    // Only the Application goes through the constructor. The other three dependencies are assigned
    // to fields afterwards.
    EffectAdjustViewModel instance =
        new EffectAdjustViewModel(applicationProvider.get());
    AdjustPresenterMembersInjector.injectManager(instance, managerProvider.get());
    AdjustPresenterMembersInjector.injectSettings(instance, settingsProvider.get());
    AdjustPresenterMembersInjector.injectLocalData(instance, localDataProvider.get());
    // This must stay the last step, so that observeAdjustInfos runs with manager, settings and
    // localData already assigned.
    AdjustPresenterMembersInjector.invokeInit(instance);
    return instance;
  }
}
