/*
 * Supplies an EditorViewModel2 for a Fragment only through provideEditorViewModel. That method
 * delegates to ShareViewModelModule.provideShareViewModel and throws NullPointerException with the
 * given message on a null result. The get method always throws UnsupportedOperationException.
 */
package com.quavetia.stuckyi.presentation.share;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ShareViewModelProvider2 implements Factory<EditorViewModel2> {
  // Used only through the static provide method.
  @Override
  public EditorViewModel2 get() {
    throw new UnsupportedOperationException();
  }

  public static EditorViewModel2 provideEditorViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
    return Preconditions.checkNotNull(ShareViewModelModule.provideShareViewModel(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
