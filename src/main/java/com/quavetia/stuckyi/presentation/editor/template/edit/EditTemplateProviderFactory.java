package com.quavetia.stuckyi.presentation.editor.template.edit;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class EditTemplateProviderFactory implements Factory<TemplateEditViewModel> {
  public static TemplateEditViewModel provideEditTemplate(Fragment fragment, ViewModelFactory factory) {
    // This forwards to TemplateEditModule. A null TemplateEditViewModel throws a
    // NullPointerException instead of being returned.
    return Preconditions.checkNotNull(TemplateEditModule.provideEditViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
