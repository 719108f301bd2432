package com.quavetia.stuckyi.presentation.setting.epidemic;

import dagger.MembersInjector;

import unnamed.AudioRepository;

/**
 * Writes audioRepository straight into the field, with no null check.
 */
public final class EpidemicViewModelInjector implements MembersInjector<EpidemicAccountSettingViewModel> {
  public static void setAudioRepository(EpidemicAccountSettingViewModel instance,
      AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }
}
