/*
 * Supplies a ProjectViewModel2 tied to a FragmentActivity rather than a Fragment: get reads the
 * activity and a ViewModelFactory from providers and hands both to
 * ActivityViewModelModule.provideActivityViewModel through the static
 * provideProjectRenameViewModel.
 */
package com.quavetia.stuckyi.presentation.project;

import javax.inject.Provider;

import androidx.fragment.app.FragmentActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ProjectRenameViewModelFactory implements Factory<ProjectViewModel2> {
    private final Provider<FragmentActivity> fragmentActivityProvider;
    private final Provider<ViewModelFactory> viewModelFactoryProvider;

    public ProjectRenameViewModelFactory(Provider<FragmentActivity> fragmentActivityProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        this.fragmentActivityProvider = fragmentActivityProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    @Override
    public ProjectViewModel2 get() {
        // Both providers are read on every call, so the activity used is the one the provider
        // returns at that moment.
        return provideProjectRenameViewModel(fragmentActivityProvider.get(), viewModelFactoryProvider.get());
    }

    public static ProjectRenameViewModelFactory create(Provider<FragmentActivity> fragmentActivityProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        return new ProjectRenameViewModelFactory(fragmentActivityProvider, viewModelFactoryProvider);
    }

    
    public static ProjectViewModel2 provideProjectRenameViewModel(FragmentActivity fragmentActivity, ViewModelFactory viewModelFactory) {
        // Whether repeated calls return one shared instance depends on provideActivityViewModel;
        // this class keeps nothing between calls.
        ProjectViewModel2 provideActivityViewModel = ActivityViewModelModule.provideActivityViewModel(fragmentActivity, viewModelFactory);
        // Throws NullPointerException with this message if the module returns null.
        Preconditions.checkNotNull(provideActivityViewModel, "Cannot return null from a non-@Nullable @Provides method");
        return provideActivityViewModel;
    }
}
