/*
 * Supplies a StickerViewModel2 by passing the Fragment and ViewModelFactory read from its
 * Providers to CoverViewModelModule3.provideStickerViewModel. A null result throws
 * NullPointerException carrying the given message.
 */
package com.quavetia.stuckyi.presentation.cover;

import javax.inject.Provider;
import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.StickerViewModel2;
import unnamed.ViewModelFactory;

public final class CoverSessionProvider implements Factory<StickerViewModel2> {
    public CoverSessionProvider(Provider<Fragment> fragment, Provider<ViewModelFactory> factory) {
        this.fragment = fragment;
        this.factory = factory;
    }

    @Override
    public StickerViewModel2 get() {
        return provideCoverSession(fragment.get(), factory.get());
    }

    /**
     * Static form of get(). CoverEditorInjector stores its result in coverSessionViewModel through
     * injectCoverSession.
     */
    public static StickerViewModel2 provideCoverSession(Fragment fragment, ViewModelFactory factory) {
        return Preconditions.checkNotNull(CoverViewModelModule3.provideStickerViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }

    private final Provider<Fragment> fragment;

    private final Provider<ViewModelFactory> factory;
}
