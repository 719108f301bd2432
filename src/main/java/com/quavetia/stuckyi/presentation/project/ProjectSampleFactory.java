/*
 * Supplies a SampleProjectViewModel by reading a Fragment and a ViewModelFactory on each get and
 * passing them to ProjectViewModelModule2.provideProjectSampleViewModel. It is a separate route
 * from ProjectLocalFactory, which builds the view model itself; here the module decides how the
 * instance is obtained.
 */
package com.quavetia.stuckyi.presentation.project;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ProjectSampleFactory implements Factory<SampleProjectViewModel> {
    private final Provider<Fragment> fragmentProvider;
    private final Provider<ViewModelFactory> viewModelFactoryProvider;

    public ProjectSampleFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        this.fragmentProvider = fragmentProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    @Override
    public SampleProjectViewModel get() {
        // Both providers are read on every call; no instance is kept.
        return provideSampleProjectViewModel(fragmentProvider.get(), viewModelFactoryProvider.get());
    }

    public static ProjectSampleFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        return new ProjectSampleFactory(fragmentProvider, viewModelFactoryProvider);
    }

    
    public static SampleProjectViewModel provideSampleProjectViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
        SampleProjectViewModel provideProjectSampleViewModel = ProjectViewModelModule2.provideProjectSampleViewModel(fragment, viewModelFactory);
        // Throws NullPointerException with this message when the module returns null.
        Preconditions.checkNotNull(provideProjectSampleViewModel, "Cannot return null from a non-@Nullable @Provides method");
        return provideProjectSampleViewModel;
    }
}
