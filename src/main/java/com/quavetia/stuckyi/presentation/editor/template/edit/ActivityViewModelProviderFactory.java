package com.quavetia.stuckyi.presentation.editor.template.edit;

import androidx.fragment.app.FragmentActivity;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ActivityViewModelProviderFactory implements Factory<EditorViewModel2> {
  public static EditorViewModel2 provideViewModel(d appCompatActivity,
      ViewModelFactory factory) {
    // Resolves EditorViewModel2 from the d parameter through EditorViewModelModule. A null result
    // throws a NullPointerException with this message.
    return Preconditions.checkNotNull(EditorViewModelModule.provideEditorViewModel(appCompatActivity, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
