/*
 * Builds EffectAdjustViewModel instances itself rather than taking them from a module. newInstance
 * passes the Application to the constructor, then sets the repository, the strength store and
 * FilterPowerPrefs through AdjustPresenterMembersInjector's static setters. It then calls
 * invokeInit, which starts observeAdjustInfos. get() and newInstance share this path, and create
 * is only a static shortcut to the constructor. Each of the four providers is resolved once for
 * each instance built.
 */
package com.quavetia.stuckyi.presentation.effect.adjust;

import javax.inject.Provider;
import android.app.Application;

import com.quavetia.stuckyi.data.local.FilterPowerPrefs;

import dagger.internal.Factory;

import unnamed.EffectAdjustRepository;
import unnamed.EffectStrengthStore;

public final class AdjustPresenterFactory implements Factory<EffectAdjustViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<EffectAdjustRepository> managerProvider;

  private final Provider<EffectStrengthStore> settingsProvider;

  private final Provider<FilterPowerPrefs> localDataProvider;

  public AdjustPresenterFactory(
      Provider<Application> applicationProvider,
      Provider<EffectAdjustRepository> managerProvider,
      Provider<EffectStrengthStore> settingsProvider,
      Provider<FilterPowerPrefs> localDataProvider) {
    this.applicationProvider = applicationProvider;
    this.managerProvider = managerProvider;
    this.settingsProvider = settingsProvider;
    this.localDataProvider = localDataProvider;
  }

  @Override
  public EffectAdjustViewModel get() {
    // Passes the providers themselves rather than their values, so all resolution happens inside
    // newInstance and each get() yields a new object built with new.
    return newInstance(
        applicationProvider, managerProvider, settingsProvider, localDataProvider);
  }

  public static AdjustPresenterFactory create(
      Provider<Application> applicationProvider,
      Provider<EffectAdjustRepository> managerProvider,
      Provider<EffectStrengthStore> settingsProvider,
      Provider<FilterPowerPrefs> localDataProvider) {
    return new AdjustPresenterFactory(
        applicationProvider, managerProvider, settingsProvider, localDataProvider);
  }

  public static EffectAdjustViewModel newInstance(
      Provider<Application> applicationProvider,
      Provider<EffectAdjustRepository> managerProvider,
      Provider<EffectStrengthStore> settingsProvider,
      Provider<FilterPowerPrefs> localDataProvider) {
    EffectAdjustViewModel instance =
        new EffectAdjustViewModel(applicationProvider.get());
    AdjustPresenterMembersInjector.injectManager(instance, managerProvider.get());
    AdjustPresenterMembersInjector.injectSettings(instance, settingsProvider.get());
    AdjustPresenterMembersInjector.injectLocalData(instance, localDataProvider.get());
    // Comes last so that observeAdjustInfos starts only after manager, settings and localData have
    // been assigned. Moving it above the setters would run it before they are set.
    AdjustPresenterMembersInjector.invokeInit(instance);
    return instance;
  }
}
