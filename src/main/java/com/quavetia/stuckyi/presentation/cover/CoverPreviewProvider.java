/*
 * Supplies a CoverEditViewModel by passing the Fragment and ViewModelFactory from its Providers to
 * CoverViewModelModule.provideCoverEditViewModel. A null result throws NullPointerException with
 * the given message.
 */
package com.quavetia.stuckyi.presentation.cover;

import javax.inject.Provider;
import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class CoverPreviewProvider implements Factory<CoverEditViewModel> {
    public CoverPreviewProvider(Provider<Fragment> fragment, Provider<ViewModelFactory> factory) {
        this.fragment = fragment;
        this.factory = factory;
    }

    @Override
    public CoverEditViewModel get() {
        return provideCoverPreviewLoader(fragment.get(), factory.get());
    }

    /**
     * CoverScreenProvider returns the same type from CoverViewModelModule3. Which one reaches
     * CoverFragment depends on the wiring.
     */
    public static CoverEditViewModel provideCoverPreviewLoader(Fragment fragment,
            ViewModelFactory factory) {
        return Preconditions.checkNotNull(CoverViewModelModule.provideCoverEditViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }

    private final Provider<Fragment> fragment;

    private final Provider<ViewModelFactory> factory;
}
