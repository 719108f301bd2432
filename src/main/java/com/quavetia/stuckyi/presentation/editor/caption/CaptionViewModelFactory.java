package com.quavetia.stuckyi.presentation.editor.caption;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.AutoCaptionViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

/**
 * Supplies the AutoCaptionViewModel from EditorViewModelModule.provideEditorViewModel. A null
 * result throws NullPointerException instead of being injected.
 */
public final class CaptionViewModelFactory implements Factory<AutoCaptionViewModel> {
  public static AutoCaptionViewModel provide(Fragment fragment,
      ViewModelFactory factory) {
    return Preconditions.checkNotNull(EditorViewModelModule.provideEditorViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
