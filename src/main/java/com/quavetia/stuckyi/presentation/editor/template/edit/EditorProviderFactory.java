package com.quavetia.stuckyi.presentation.editor.template.edit;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class EditorProviderFactory implements Factory<EditorViewModel2> {
  /**
   * A null from EditViewModelModule.provideEditorViewModel throws NullPointerException here rather
   * than reaching an injected field.
   */
  public static EditorViewModel2 provideEditorViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
    return Preconditions.checkNotNull(EditViewModelModule.provideEditorViewModel(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
