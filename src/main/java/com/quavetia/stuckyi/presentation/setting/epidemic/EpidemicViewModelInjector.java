/*
 * Sets the audioRepository field of an existing EpidemicAccountSettingViewModel. injectMembers
 * pulls one value from the provider per call and passes it to the static setter.
 * EpidemicViewModelFactory uses that same setter right after constructing an instance. A repeated
 * call overwrites the field.
 */
package com.quavetia.stuckyi.presentation.setting.epidemic;

import javax.inject.Provider;

import dagger.MembersInjector;

import unnamed.AudioRepository;

public final class EpidemicViewModelInjector implements MembersInjector<EpidemicAccountSettingViewModel> {
  private final Provider<AudioRepository> audioRepositoryProvider;

  public EpidemicViewModelInjector(Provider<AudioRepository> audioRepositoryProvider) {
    this.audioRepositoryProvider = audioRepositoryProvider;
  }

  @Override
  public void injectMembers(EpidemicAccountSettingViewModel instance) {
    setAudioRepository(instance, audioRepositoryProvider.get());
  }

  public static EpidemicViewModelInjector create(Provider<AudioRepository> audioRepositoryProvider) {
    return new EpidemicViewModelInjector(audioRepositoryProvider);
  }

  public static void setAudioRepository(EpidemicAccountSettingViewModel instance,
      AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }
}
