package com.quavetia.stuckyi.presentation.project;

import androidx.fragment.app.FragmentActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ProjectRenameViewModelFactory implements Factory<ProjectViewModel2> {
    
    public static ProjectViewModel2 provideProjectRenameViewModel(FragmentActivity fragmentActivity, ViewModelFactory viewModelFactory) {
        // This is scoped to a FragmentActivity, not a Fragment. A null result throws
        // NullPointerException here, with this message.
        ProjectViewModel2 provideActivityViewModel = ActivityViewModelModule.provideActivityViewModel(fragmentActivity, viewModelFactory);
        Preconditions.checkNotNull(provideActivityViewModel, "Cannot return null from a non-@Nullable @Provides method");
        return provideActivityViewModel;
    }
}
