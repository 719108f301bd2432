/*
 * Supplies a ProjectViewModel for a Fragment by reading the fragment and a ViewModelFactory on
 * each get and passing them to ProjectViewModelModule2.provideProjectTimelineViewModel. It differs
 * from ProjectViewModelFactory, which constructs and wires a new instance itself; here the module
 * decides which instance is returned.
 */
package com.quavetia.stuckyi.presentation.project;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ProjectTimelineFactory implements Factory<ProjectViewModel> {
    private final Provider<Fragment> fragmentProvider;
    private final Provider<ViewModelFactory> viewModelFactoryProvider;

    public ProjectTimelineFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        this.fragmentProvider = fragmentProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    @Override
    public ProjectViewModel get() {
        // Both providers are read fresh on each call.
        return provideProjectViewModel(fragmentProvider.get(), viewModelFactoryProvider.get());
    }

    public static ProjectTimelineFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        return new ProjectTimelineFactory(fragmentProvider, viewModelFactoryProvider);
    }

    
    public static ProjectViewModel provideProjectViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
        ProjectViewModel provideProjectTimelineViewModel = ProjectViewModelModule2.provideProjectTimelineViewModel(fragment, viewModelFactory);
        // Throws NullPointerException with this message if the module returns null.
        Preconditions.checkNotNull(provideProjectTimelineViewModel, "Cannot return null from a non-@Nullable @Provides method");
        return provideProjectTimelineViewModel;
    }
}
