package com.quavetia.stuckyi.presentation.editor.segmentation;

import dagger.MembersInjector;

import unnamed.StickerRepository;

public final class SegmentationViewModelMembersInjector implements MembersInjector<SegmentationViewModel> {
  /**
   * This writes the field directly, so stickerRepository must stay visible to this package.
   */
  public static void injectDependency(SegmentationViewModel instance, StickerRepository dependency) {
    instance.stickerRepository = dependency;
  }
}
