/*
 * Supplies a BannerViewModel for a Fragment by fetching the fragment and a ViewModelFactory from
 * providers on each get and passing both to ProjectViewModelModule2.provideProjectListViewModel.
 * The static provideBannerViewModel holds the work, so generated code can call it directly.
 */
package com.quavetia.stuckyi.presentation.project;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ProjectFragmentFactory implements Factory<BannerViewModel> {
    private final Provider<Fragment> fragmentProvider;
    private final Provider<ViewModelFactory> viewModelFactoryProvider;

    public ProjectFragmentFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        this.fragmentProvider = fragmentProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    @Override
    public BannerViewModel get() {
        // Both providers are read on every call; no instance is kept here.
        return provideBannerViewModel(fragmentProvider.get(), viewModelFactoryProvider.get());
    }

    public static ProjectFragmentFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        return new ProjectFragmentFactory(fragmentProvider, viewModelFactoryProvider);
    }

    
    public static BannerViewModel provideBannerViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
        // Here provideProjectListViewModel returns a BannerViewModel; ProjectFragmentModelFactory
        // yields the same type through a different module method.
        BannerViewModel provideProjectListViewModel = ProjectViewModelModule2.provideProjectListViewModel(fragment, viewModelFactory);
        // Throws NullPointerException with this message when the module returns null.
        Preconditions.checkNotNull(provideProjectListViewModel, "Cannot return null from a non-@Nullable @Provides method");
        return provideProjectListViewModel;
    }
}
