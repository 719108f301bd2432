package com.quavetia.stuckyi.presentation.editor.template.edit;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class EditViewModelProviderFactory implements Factory<MediaPickerViewModel> {
  public static MediaPickerViewModel provideViewModel(Fragment fragment, ViewModelFactory factory) {
    // This forwards to ViewModelModule. A null result throws a NullPointerException with this
    // message instead of being returned.
    return Preconditions.checkNotNull(ViewModelModule.provideEditViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
