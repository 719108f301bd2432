/*
 * Supplies a MediaPickerViewModel by passing the Fragment and ViewModelFactory from its Providers
 * to BridgeViewModelModule.provideHolderViewModel. A null result is turned into a
 * NullPointerException with the given message.
 */
package com.quavetia.stuckyi.presentation.bridge;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;
import javax.inject.Provider;

public final class ExportViewModelProvider implements Factory<MediaPickerViewModel> {
    public ExportViewModelProvider(Provider<Fragment> fragment, Provider<ViewModelFactory> factory) {
        this.fragment = fragment;
        this.factory = factory;
    }

    @Override
    public MediaPickerViewModel get() {
        // Both Providers are read on every call, fragment first. This class stores nothing between
        // calls.
        return provideExportViewModel(fragment.get(), factory.get());
    }

    public static MediaPickerViewModel provideExportViewModel(Fragment fragment,
            ViewModelFactory factory) {
        return Preconditions.checkNotNull(BridgeViewModelModule.provideHolderViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }

    private final Provider<Fragment> fragment;

    private final Provider<ViewModelFactory> factory;
}
