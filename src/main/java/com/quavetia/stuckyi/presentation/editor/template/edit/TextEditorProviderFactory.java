package com.quavetia.stuckyi.presentation.editor.template.edit;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class TextEditorProviderFactory implements Factory<TextEditorViewModel> {
  /**
   * Delegates to EditViewModelModule. A null result throws NullPointerException with the given
   * message instead of being injected.
   */
  public static TextEditorViewModel provideTextEditorViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
    return Preconditions.checkNotNull(EditViewModelModule.provideTextEditorViewModel(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
