package com.quavetia.stuckyi.presentation.editor.segmentation;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class SegmentationViewModelProviderFactory implements Factory<SegmentationViewModel> {
  public static SegmentationViewModel provideSegmentationViewModel(Fragment fragment,
      ViewModelFactory factory) {
    // A null from provideSegmentationViewModel becomes a NullPointerException with this message
    // and is never returned.
    return Preconditions.checkNotNull(SegmentationViewModelModule.provideSegmentationViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
