package com.quavetia.stuckyi.presentation.editor.template.edit;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class EditHostViewModelProviderFactory implements Factory<EditorViewModel2> {
  public static EditorViewModel2 provideViewModel(Fragment fragment, ViewModelFactory factory) {
    // This provides the timeline EditorViewModel2 for a fragment. A null result throws a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(TemplateEditModule.provideTimelineViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
