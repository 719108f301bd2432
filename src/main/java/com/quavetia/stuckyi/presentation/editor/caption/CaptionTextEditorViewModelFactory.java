package com.quavetia.stuckyi.presentation.editor.caption;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

/**
 * Supplies the TextEditorViewModel from EditorViewModelModule.provideCaptionViewModel. A null
 * result throws NullPointerException with the given message.
 */
public final class CaptionTextEditorViewModelFactory implements Factory<TextEditorViewModel> {
  public static TextEditorViewModel provide(Fragment fragment,
      ViewModelFactory factory) {
    return Preconditions.checkNotNull(EditorViewModelModule.provideCaptionViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
