package com.quavetia.stuckyi.presentation.editor.segmentation;

import dagger.MembersInjector;
import javax.inject.Provider;

import unnamed.StickerRepository;

public final class SegmentationViewModelMembersInjector implements MembersInjector<SegmentationViewModel> {
  private final Provider<StickerRepository> dependencyProvider;

  public SegmentationViewModelMembersInjector(Provider<StickerRepository> dependencyProvider) {
    this.dependencyProvider = dependencyProvider;
  }

  @Override
  public void injectMembers(SegmentationViewModel instance) {
    injectDependency(instance, dependencyProvider.get());
  }

  /**
   * This writes the field directly, so stickerRepository must stay visible to this package.
   */
  public static void injectDependency(SegmentationViewModel instance, StickerRepository dependency) {
    instance.stickerRepository = dependency;
  }
}
