/*
 * Supplies a BannerViewModel for a Fragment by reading the fragment and a ViewModelFactory on each
 * get and passing them to ProjectViewModelModule.provideProjectViewModel. It yields the same type
 * as ProjectFragmentFactory but through a different module and method, so the two can give
 * different instances.
 */
package com.quavetia.stuckyi.presentation.project;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ProjectFragmentModelFactory implements Factory<BannerViewModel> {
    private final Provider<Fragment> fragmentProvider;
    private final Provider<ViewModelFactory> viewModelFactoryProvider;

    public ProjectFragmentModelFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        this.fragmentProvider = fragmentProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    @Override
    public BannerViewModel get() {
        // Reads both providers on each call; this class caches nothing.
        return provideBannerViewModel(fragmentProvider.get(), viewModelFactoryProvider.get());
    }

    public static ProjectFragmentModelFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        return new ProjectFragmentModelFactory(fragmentProvider, viewModelFactoryProvider);
    }

    
    public static BannerViewModel provideBannerViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
        // Despite its name, provideProjectViewModel returns a BannerViewModel here.
        BannerViewModel provideProjectViewModel = ProjectViewModelModule.provideProjectViewModel(fragment, viewModelFactory);
        // A null from the module becomes a NullPointerException with this message.
        Preconditions.checkNotNull(provideProjectViewModel, "Cannot return null from a non-@Nullable @Provides method");
        return provideProjectViewModel;
    }
}
