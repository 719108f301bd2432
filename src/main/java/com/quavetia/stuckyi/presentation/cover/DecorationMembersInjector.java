/*
 * Dagger members injector for CoverEditFragment: injectMembers takes a CoverEditViewModel, a
 * VideoThumbnailCache and an EditorViewModel2 from its providers and stores them in
 * fragmentSetting, frameThumbnailProvider and mediaViewModel. Static setters do each single field
 * write, so a component can call them directly.
 */
package com.quavetia.stuckyi.presentation.cover;

import com.quavetia.plugin.media.codec.common.VideoThumbnailCache;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DecorationMembersInjector implements MembersInjector<CoverEditFragment> {
  private final Provider<CoverEditViewModel> fragmentSettingProvider;

  private final Provider<VideoThumbnailCache> codecProvider;

  private final Provider<EditorViewModel2> viewModelProvider;

  public DecorationMembersInjector(Provider<CoverEditViewModel> fragmentSettingProvider,
      Provider<VideoThumbnailCache> codecProvider, Provider<EditorViewModel2> viewModelProvider) {
    this.fragmentSettingProvider = fragmentSettingProvider;
    this.codecProvider = codecProvider;
    this.viewModelProvider = viewModelProvider;
  }

  @Override
  public void injectMembers(CoverEditFragment instance) {
    // The three get() calls run in this order on every injection; a provider that throws leaves
    // the later fields unassigned.
    injectFragmentSetting(instance, fragmentSettingProvider.get());
    injectCodec(instance, codecProvider.get());
    injectViewModel(instance, viewModelProvider.get());
  }

  public static void injectFragmentSetting(CoverEditFragment instance,
      CoverEditViewModel fragmentSetting) {
    instance.fragmentSetting = fragmentSetting;
  }

  /**
   * Writes the VideoThumbnailCache into frameThumbnailProvider, nothing more.
   */
  public static void injectCodec(CoverEditFragment instance,
      VideoThumbnailCache frameThumbnailProvider) {
    instance.frameThumbnailProvider = frameThumbnailProvider;
  }

  public static void injectViewModel(CoverEditFragment instance, EditorViewModel2 mediaViewModel) {
    instance.mediaViewModel = mediaViewModel;
  }
}
