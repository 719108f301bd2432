package com.quavetia.stuckyi.presentation.editor.caption;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

/**
 * Supplies the EditorViewModel3 from EditorViewModelModule.provideEditorViewModel. A null
 * result throws NullPointerException instead of being injected.
 */
public final class CaptionViewModelFactory implements Factory<EditorViewModel3> {
  public static EditorViewModel3 provide(Fragment fragment,
      ViewModelFactory factory) {
    return Preconditions.checkNotNull(EditorViewModelModule.provideEditorViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
