/*
 * Supplies a StickerTrimViewModel by calling CoverViewModelModule3.provideStickerTrimViewModel
 * with the Fragment and ViewModelFactory from its Providers. A null result throws
 * NullPointerException with the given message.
 */
package com.quavetia.stuckyi.presentation.cover;

import javax.inject.Provider;
import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class CoverViewModelProvider implements Factory<StickerTrimViewModel> {
    public CoverViewModelProvider(Provider<Fragment> fragment, Provider<ViewModelFactory> factory) {
        this.fragment = fragment;
        this.factory = factory;
    }

    @Override
    public StickerTrimViewModel get() {
        return provideCoverViewModel(fragment.get(), factory.get());
    }

    /**
     * The result is what CoverEditorInjector.injectCoverViewModel writes into stickerViewModel.
     * The names differ, so trace it by type.
     */
    public static StickerTrimViewModel provideCoverViewModel(Fragment fragment,
            ViewModelFactory factory) {
        return Preconditions.checkNotNull(CoverViewModelModule3.provideStickerTrimViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }

    private final Provider<Fragment> fragment;

    private final Provider<ViewModelFactory> factory;
}
