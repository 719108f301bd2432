/*
 * Sets the stickerRepository field of an existing SegmentationViewModel from a provider.
 * injectMembers reads the provider once per call. The static injectDependency is shared with
 * SegmentationViewModelFactory, which calls it right after it constructs the view model.
 */
package com.quavetia.stuckyi.presentation.editor.segmentation;

import javax.inject.Provider;

import dagger.MembersInjector;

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

  public static SegmentationViewModelMembersInjector create(Provider<StickerRepository> dependencyProvider) {
    return new SegmentationViewModelMembersInjector(dependencyProvider);
  }

  public static void injectDependency(SegmentationViewModel instance, StickerRepository dependency) {
    // This is a plain assignment, so a null repository is stored as it is.
    instance.stickerRepository = dependency;
  }
}
