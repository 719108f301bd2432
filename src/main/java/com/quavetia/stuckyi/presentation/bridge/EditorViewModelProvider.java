/*
 * Supplies an EditorViewModel2 for a Fragment by calling
 * BridgeViewModelModule.providePlayerViewModel with the Fragment and ViewModelFactory read from
 * its two Providers. A null result throws NullPointerException with the given message instead of
 * reaching the caller.
 */
package com.quavetia.stuckyi.presentation.bridge;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;
import javax.inject.Provider;

public final class EditorViewModelProvider implements Factory<EditorViewModel2> {
    public EditorViewModelProvider(Provider<Fragment> fragment, Provider<ViewModelFactory> factory) {
        this.fragment = fragment;
        this.factory = factory;
    }

    @Override
    public EditorViewModel2 get() {
        return provideEditorViewModel(fragment.get(), factory.get());
    }

    /**
     * Static, so it can be used with a Fragment already at hand. The EditorViewModel2 comes from
     * providePlayerViewModel, so trace it under that name in the module.
     */
    public static EditorViewModel2 provideEditorViewModel(Fragment fragment, ViewModelFactory factory) {
        return Preconditions.checkNotNull(BridgeViewModelModule.providePlayerViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }

    private final Provider<Fragment> fragment;

    private final Provider<ViewModelFactory> factory;
}
