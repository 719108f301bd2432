/*
 * Supplies a CoverTemplateViewModel by calling CoverViewModelModule3.provideCoverTemplateViewModel
 * with the Fragment and ViewModelFactory from its Providers. A null result throws
 * NullPointerException with the given message.
 */
package com.quavetia.stuckyi.presentation.cover;

import javax.inject.Provider;
import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class CoverPresenterProvider implements Factory<CoverTemplateViewModel> {
    public CoverPresenterProvider(Provider<Fragment> fragment, Provider<ViewModelFactory> factory) {
        this.fragment = fragment;
        this.factory = factory;
    }

    @Override
    public CoverTemplateViewModel get() {
        return provideCoverPresenter(fragment.get(), factory.get());
    }

    /**
     * Unlike CoverControllerFactory, this path does not call loadCoverTemplates itself. Any
     * initialisation is up to the module method.
     */
    public static CoverTemplateViewModel provideCoverPresenter(Fragment fragment,
            ViewModelFactory factory) {
        return Preconditions.checkNotNull(CoverViewModelModule3.provideCoverTemplateViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }

    private final Provider<Fragment> fragment;

    private final Provider<ViewModelFactory> factory;
}
