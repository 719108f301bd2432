package com.quavetia.stuckyi.presentation.editor.segmentation;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class TemplateEditProviderFactory implements Factory<TemplateEditViewModel> {
  public static TemplateEditViewModel provideTemplateEdit(Fragment fragment, ViewModelFactory factory) {
    // This only forwards to the module method. A null result throws a NullPointerException here
    // instead of being returned.
    return Preconditions.checkNotNull(SegmentationViewModelModule.provideTemplateEditViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
