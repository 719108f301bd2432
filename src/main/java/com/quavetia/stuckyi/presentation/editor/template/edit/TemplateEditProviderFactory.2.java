package com.quavetia.stuckyi.presentation.editor.template.edit;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class TemplateEditProviderFactory implements Factory<TemplateEditViewModel> {
  /**
   * A null from EditViewModelModule.provideTemplateEditViewModel throws NullPointerException here,
   * so the injected view model is never null.
   */
  public static TemplateEditViewModel provideTemplateEditViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
    return Preconditions.checkNotNull(EditViewModelModule.provideTemplateEditViewModel(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
