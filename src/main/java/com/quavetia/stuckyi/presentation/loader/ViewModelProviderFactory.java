/*
 * Supplies a MediaPickerViewModel to Dagger by combining a Fragment and a ViewModelFactory from
 * two providers and delegating the lookup to ViewModelModule. get reads both values fresh on every
 * call, and the static provideMediaPickerViewModel holds the actual logic so generated code can
 * call it without a factory instance.
 */
package com.quavetia.stuckyi.presentation.loader;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ViewModelProviderFactory implements Factory<MediaPickerViewModel> {
    private final Provider<Fragment> fragmentProvider;
    private final Provider<ViewModelFactory> viewModelFactoryProvider;

    public ViewModelProviderFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        this.fragmentProvider = fragmentProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    @Override
    public MediaPickerViewModel get() {
        // Both providers are read on each get; this class keeps no instance between calls.
        return provideMediaPickerViewModel(fragmentProvider.get(), viewModelFactoryProvider.get());
    }

    public static ViewModelProviderFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        return new ViewModelProviderFactory(fragmentProvider, viewModelFactoryProvider);
    }

    
    public static MediaPickerViewModel provideMediaPickerViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
        // The view model comes from ViewModelModule.provideViewModel, and any reuse across calls
        // depends on that method.
        MediaPickerViewModel provideViewModel = ViewModelModule.provideViewModel(fragment, viewModelFactory);
        // A null result raises a NullPointerException with this message instead of passing null to
        // an injected field.
        Preconditions.checkNotNull(provideViewModel, "Cannot return null from a non-@Nullable @Provides method");
        return provideViewModel;
    }
}
