/*
 * Supplies a HomeViewModel for a Fragment: each get reads the fragment and a ViewModelFactory from
 * providers and hands them to ProjectViewModelModule2.provideProjectSelectionViewModel. The static
 * provideHomeViewModel carries the logic so generated code can call it without a factory instance.
 */
package com.quavetia.stuckyi.presentation.project;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.home.HomeViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ProjectHomeViewModelFactory implements Factory<HomeViewModel> {
    private final Provider<Fragment> fragmentProvider;
    private final Provider<ViewModelFactory> viewModelFactoryProvider;

    public ProjectHomeViewModelFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        this.fragmentProvider = fragmentProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    @Override
    public HomeViewModel get() {
        // Both providers are read on every get, and nothing is stored between calls.
        return provideHomeViewModel(fragmentProvider.get(), viewModelFactoryProvider.get());
    }

    public static ProjectHomeViewModelFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        return new ProjectHomeViewModelFactory(fragmentProvider, viewModelFactoryProvider);
    }

    
    public static HomeViewModel provideHomeViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
        // The module method named for project selection is what supplies the HomeViewModel here.
        HomeViewModel provideProjectSelectionViewModel = ProjectViewModelModule2.provideProjectSelectionViewModel(fragment, viewModelFactory);
        // Throws NullPointerException with this message when the module returns null.
        Preconditions.checkNotNull(provideProjectSelectionViewModel, "Cannot return null from a non-@Nullable @Provides method");
        return provideProjectSelectionViewModel;
    }
}
