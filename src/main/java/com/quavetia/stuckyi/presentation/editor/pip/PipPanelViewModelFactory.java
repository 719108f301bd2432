package com.quavetia.stuckyi.presentation.editor.pip;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

/**
 * Supplies EditorViewModel2 from PipViewModelModule2.provideMediaViewModel. A null result throws
 * NullPointerException with the given message.
 */
public final class PipPanelViewModelFactory implements Factory<EditorViewModel2> {
  public static EditorViewModel2 provide(Fragment fragment,
      ViewModelFactory factory) {
    return Preconditions.checkNotNull(PipViewModelModule2.provideMediaViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
