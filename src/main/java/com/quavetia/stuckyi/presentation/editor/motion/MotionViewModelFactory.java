package com.quavetia.stuckyi.presentation.editor.motion;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

/**
 * Despite its name, this supplies a StickerTrimViewModel from
 * MotionModule.provideTrackerViewModel. A null result throws NullPointerException.
 */
public final class MotionViewModelFactory implements Factory<StickerTrimViewModel> {
  public static StickerTrimViewModel provide(Fragment fragment,
      ViewModelFactory factory) {
    return Preconditions.checkNotNull(MotionModule.provideTrackerViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
