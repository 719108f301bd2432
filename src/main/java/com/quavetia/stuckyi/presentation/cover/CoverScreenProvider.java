/*
 * Supplies a CoverEditViewModel by calling CoverViewModelModule3.provideCoverEditViewModel with
 * the Fragment and ViewModelFactory from its Providers. A null result is turned into a
 * NullPointerException.
 */
package com.quavetia.stuckyi.presentation.cover;

import javax.inject.Provider;
import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class CoverScreenProvider implements Factory<CoverEditViewModel> {
    public CoverScreenProvider(Provider<Fragment> fragment, Provider<ViewModelFactory> factory) {
        this.fragment = fragment;
        this.factory = factory;
    }

    @Override
    public CoverEditViewModel get() {
        return provideCoverScreen(fragment.get(), factory.get());
    }

    /**
     * Same return type as CoverPreviewProvider but a different module, CoverViewModelModule3
     * rather than CoverViewModelModule.
     */
    public static CoverEditViewModel provideCoverScreen(Fragment fragment, ViewModelFactory factory) {
        return Preconditions.checkNotNull(CoverViewModelModule3.provideCoverEditViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }

    private final Provider<Fragment> fragment;

    private final Provider<ViewModelFactory> factory;
}
