package com.quavetia.stuckyi.presentation.editor.template.edit;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class EditViewModelModule2TemplateEditFactory implements Factory<TemplateEditViewModel> {
  /**
   * Uses EditViewModelModule2, not EditViewModelModule. A null result throws NullPointerException
   * with the given message.
   */
  public static TemplateEditViewModel provideEditViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
    return Preconditions.checkNotNull(EditViewModelModule2.provideEditViewModel(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
