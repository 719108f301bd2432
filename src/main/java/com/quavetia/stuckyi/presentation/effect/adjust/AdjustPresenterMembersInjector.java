/*
 * Injects an EffectAdjustViewModel that already exists. injectMembers resolves the three
 * providers, assigns manager, settings and localData through the static setters, and then calls
 * observeAdjustInfos. AdjustPresenterFactory.newInstance calls the same setters and invokeInit on
 * instances it constructs, so both paths leave the view model in the same state.
 */
package com.quavetia.stuckyi.presentation.effect.adjust;

import javax.inject.Provider;
import com.quavetia.stuckyi.data.local.FilterPowerPrefs;

import dagger.MembersInjector;

import unnamed.EffectAdjustRepository;
import unnamed.EffectStrengthStore;

public final class AdjustPresenterMembersInjector implements MembersInjector<EffectAdjustViewModel> {

  @Override
  public void injectMembers(EffectAdjustViewModel instance) {
    injectManager(instance, managerProvider.get());
    injectSettings(instance, settingsProvider.get());
    injectLocalData(instance, localDataProvider.get());
    // This is the same call that invokeInit makes, written inline here, and it follows all three
    // assignments. Calling both injectMembers and invokeInit on one instance runs
    // observeAdjustInfos twice.
    instance.observeAdjustInfos();
  }

  public static void injectManager(
      EffectAdjustViewModel instance, EffectAdjustRepository manager) {
    instance.manager = manager;
  }

  public static void injectSettings(
      EffectAdjustViewModel instance, EffectStrengthStore settings) {
    instance.settings = settings;
  }

  public static void injectLocalData(
      EffectAdjustViewModel instance, FilterPowerPrefs localData) {
    instance.localData = localData;
  }

  /**
   * Entry point for the step that follows injection. Call it only after all three setters have
   * run, as AdjustPresenterFactory.newInstance does.
   */
  public static void invokeInit(EffectAdjustViewModel instance) {
    instance.observeAdjustInfos();
  }

  private final Provider<EffectAdjustRepository> managerProvider;

  private final Provider<EffectStrengthStore> settingsProvider;

  private final Provider<FilterPowerPrefs> localDataProvider;

  public AdjustPresenterMembersInjector(
      Provider<EffectAdjustRepository> managerProvider,
      Provider<EffectStrengthStore> settingsProvider,
      Provider<FilterPowerPrefs> localDataProvider) {
    this.managerProvider = managerProvider;
    this.settingsProvider = settingsProvider;
    this.localDataProvider = localDataProvider;
  }
}
