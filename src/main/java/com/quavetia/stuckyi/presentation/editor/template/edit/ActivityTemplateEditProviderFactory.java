package com.quavetia.stuckyi.presentation.editor.template.edit;

import androidx.fragment.app.FragmentActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ActivityTemplateEditProviderFactory implements Factory<TemplateEditViewModel> {
  public static TemplateEditViewModel provideTemplateEdit(d appCompatActivity,
      ViewModelFactory factory) {
    // Resolves TemplateEditViewModel from the d parameter through EditorViewModelModule. A null
    // result throws a NullPointerException here.
    return Preconditions.checkNotNull(EditorViewModelModule.provideEditViewModel(appCompatActivity, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
