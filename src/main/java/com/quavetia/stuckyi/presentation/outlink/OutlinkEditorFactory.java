package com.quavetia.stuckyi.presentation.outlink;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class OutlinkEditorFactory implements Factory<TemplateEditViewModel> {
    
    public static TemplateEditViewModel provideTemplateEditViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
        TemplateEditViewModel provideViewModel = OutLinkModule.provideViewModel(fragment, viewModelFactory);
        // A null view model from OutLinkModule throws NullPointerException here, with this
        // message, instead of failing later.
        Preconditions.checkNotNull(provideViewModel, "Cannot return null from a non-@Nullable @Provides method");
        return provideViewModel;
    }
}
