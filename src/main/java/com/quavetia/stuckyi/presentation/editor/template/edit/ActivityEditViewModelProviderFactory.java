package com.quavetia.stuckyi.presentation.editor.template.edit;

import androidx.fragment.app.FragmentActivity;

import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ActivityEditViewModelProviderFactory implements Factory<MediaPickerViewModel> {
  public static MediaPickerViewModel provideViewModel(d appCompatActivity,
      ViewModelFactory factory) {
    // Resolves MediaPickerViewModel from the d parameter through EditorViewModelModule. A null
    // result throws a NullPointerException with this message instead of being returned.
    return Preconditions.checkNotNull(EditorViewModelModule.provideVideoLoaderViewModel(appCompatActivity, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
