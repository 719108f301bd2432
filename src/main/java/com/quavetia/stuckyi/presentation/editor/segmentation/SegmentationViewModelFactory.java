/*
 * Builds a SegmentationViewModel from the Application and then sets its StickerRepository, so
 * get() returns an instance that is both constructed and field-injected. get() passes the
 * providers themselves to provideInstance, which reads each of them once per call.
 */
package com.quavetia.stuckyi.presentation.editor.segmentation;

import javax.inject.Provider;
import android.app.Application;

import dagger.internal.Factory;

import unnamed.StickerRepository;

public final class SegmentationViewModelFactory implements Factory<SegmentationViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<StickerRepository> dependencyProvider;

  public SegmentationViewModelFactory(Provider<Application> applicationProvider,
      Provider<StickerRepository> dependencyProvider) {
    this.applicationProvider = applicationProvider;
    this.dependencyProvider = dependencyProvider;
  }

  @Override
  public SegmentationViewModel get() {
    return provideInstance(applicationProvider, dependencyProvider);
  }

  public static SegmentationViewModelFactory create(Provider<Application> applicationProvider,
      Provider<StickerRepository> dependencyProvider) {
    return new SegmentationViewModelFactory(applicationProvider, dependencyProvider);
  }

  /**
   * Only constructs the object: the view model returned here has no StickerRepository set yet.
   */
  public static SegmentationViewModel newInstance(Application application) {
    return new SegmentationViewModel(application);
  }

  public static SegmentationViewModel provideInstance(Provider<Application> applicationProvider,
      Provider<StickerRepository> dependencyProvider) {
    SegmentationViewModel instance = newInstance(applicationProvider.get());
    // Reuses the static setter of SegmentationViewModelMembersInjector and must follow
    // construction; without this step stickerRepository stays unset.
    SegmentationViewModelMembersInjector.injectDependency(instance, dependencyProvider.get());
    return instance;
  }
}
