/*
 * Supplies a StyleViewModel for a Fragment: each get reads the fragment and a ViewModelFactory
 * from providers and passes them to ProjectViewModelModule2.provideProjectStyleViewModel. The
 * static provideStyleViewModel holds the logic, so generated code can call it without a factory
 * instance.
 */
package com.quavetia.stuckyi.presentation.project;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.StyleViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ProjectStyleFactory implements Factory<StyleViewModel> {
    private final Provider<Fragment> fragmentProvider;
    private final Provider<ViewModelFactory> viewModelFactoryProvider;

    public ProjectStyleFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        this.fragmentProvider = fragmentProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    @Override
    public StyleViewModel get() {
        // Both providers are read on every call, so nothing is cached in this class.
        return provideStyleViewModel(fragmentProvider.get(), viewModelFactoryProvider.get());
    }

    public static ProjectStyleFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        return new ProjectStyleFactory(fragmentProvider, viewModelFactoryProvider);
    }

    
    public static StyleViewModel provideStyleViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
        // Any sharing of the style view model across calls depends on the module method, not on
        // this factory.
        StyleViewModel provideProjectStyleViewModel = ProjectViewModelModule2.provideProjectStyleViewModel(fragment, viewModelFactory);
        // A null from the module becomes a NullPointerException with this message.
        Preconditions.checkNotNull(provideProjectStyleViewModel, "Cannot return null from a non-@Nullable @Provides method");
        return provideProjectStyleViewModel;
    }
}
