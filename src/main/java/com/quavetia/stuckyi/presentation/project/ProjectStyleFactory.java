package com.quavetia.stuckyi.presentation.project;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.StyleViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ProjectStyleFactory implements Factory<StyleViewModel> {
    
    public static StyleViewModel provideStyleViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
        // A null StyleViewModel from the project-style provider throws NullPointerException at
        // this check instead of later.
        StyleViewModel provideProjectStyleViewModel = ProjectViewModelModule2.provideProjectStyleViewModel(fragment, viewModelFactory);
        Preconditions.checkNotNull(provideProjectStyleViewModel, "Cannot return null from a non-@Nullable @Provides method");
        return provideProjectStyleViewModel;
    }
}
