package com.quavetia.stuckyi.presentation.project;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ProjectFragmentFactory implements Factory<BannerViewModel> {
    
    public static BannerViewModel provideBannerViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
        // This uses the project-list provider of ProjectViewModelModule2. A null result throws
        // NullPointerException here, with this message.
        BannerViewModel provideProjectListViewModel = ProjectViewModelModule2.provideProjectListViewModel(fragment, viewModelFactory);
        Preconditions.checkNotNull(provideProjectListViewModel, "Cannot return null from a non-@Nullable @Provides method");
        return provideProjectListViewModel;
    }
}
