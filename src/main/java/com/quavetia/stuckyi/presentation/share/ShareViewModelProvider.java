/*
 * Supplies an EditorViewModel2 for a Fragment only through provideShareViewModel. That method
 * delegates to ShareDialogModule.provideShareViewModel and throws NullPointerException with the
 * given message if the result is null. The get method always throws UnsupportedOperationException.
 */
package com.quavetia.stuckyi.presentation.share;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ShareViewModelProvider implements Factory<EditorViewModel2> {
  // Used only through the static provide method.
  @Override
  public EditorViewModel2 get() {
    throw new UnsupportedOperationException();
  }

  public static EditorViewModel2 provideShareViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
    return Preconditions.checkNotNull(ShareDialogModule.provideShareViewModel(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
