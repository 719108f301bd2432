package com.quavetia.stuckyi.presentation.project;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ProjectSampleFactory implements Factory<SampleProjectViewModel> {
    
    public static SampleProjectViewModel provideSampleProjectViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
        // A null SampleProjectViewModel from ProjectViewModelModule2 throws NullPointerException
        // here, with this message.
        SampleProjectViewModel provideProjectSampleViewModel = ProjectViewModelModule2.provideProjectSampleViewModel(fragment, viewModelFactory);
        Preconditions.checkNotNull(provideProjectSampleViewModel, "Cannot return null from a non-@Nullable @Provides method");
        return provideProjectSampleViewModel;
    }
}
