/*
 * Creates an EpidemicAccountSettingViewModel from an Application provider and an AudioRepository
 * provider. The Application goes to the constructor, and the repository is set through
 * EpidemicViewModelInjector.setAudioRepository. get forwards to newInstance, so every get yields a
 * new instance and reads each provider once.
 */
package com.quavetia.stuckyi.presentation.setting.epidemic;

import android.app.Application;

import dagger.internal.Factory;

import unnamed.AudioRepository;
import javax.inject.Provider;

public final class EpidemicViewModelFactory implements Factory<EpidemicAccountSettingViewModel> {
  private final Provider<Application> application;

  private final Provider<AudioRepository> audioRepository;

  public EpidemicViewModelFactory(Provider<Application> application, Provider<AudioRepository> audioRepository) {
    this.application = application;
    this.audioRepository = audioRepository;
  }

  @Override
  public EpidemicAccountSettingViewModel get() {
    return newInstance(application, audioRepository);
  }

  public static EpidemicViewModelFactory create(Provider<Application> application, Provider<AudioRepository> audioRepository) {
    return new EpidemicViewModelFactory(application, audioRepository);
  }

  public static EpidemicAccountSettingViewModel newInstance(Provider<Application> application, Provider<AudioRepository> audioRepository) {
    EpidemicAccountSettingViewModel instance = new EpidemicAccountSettingViewModel(application.get());
    // The repository is assigned after construction, so the constructor itself runs before
    // audioRepository is set.
    EpidemicViewModelInjector.setAudioRepository(instance, audioRepository.get());
    return instance;
  }
}
