/*
 * Supplies a TextEditorViewModel through CoverViewModelModule3.provideTextEditorViewModel, using
 * the Fragment and ViewModelFactory from its Providers. A null result throws NullPointerException
 * carrying the given message.
 */
package com.quavetia.stuckyi.presentation.cover;

import javax.inject.Provider;
import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class CoverEffectProvider implements Factory<TextEditorViewModel> {
    public CoverEffectProvider(Provider<Fragment> fragment, Provider<ViewModelFactory> factory) {
        this.fragment = fragment;
        this.factory = factory;
    }

    @Override
    public TextEditorViewModel get() {
        return provideCoverEffect(fragment.get(), factory.get());
    }

    /**
     * Static form of get(), with the same null check. CoverEditorInjector stores the result
     * through injectCoverEffectViewModel.
     */
    public static TextEditorViewModel provideCoverEffect(Fragment fragment, ViewModelFactory factory) {
        return Preconditions.checkNotNull(CoverViewModelModule3.provideTextEditorViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }

    private final Provider<Fragment> fragment;

    private final Provider<ViewModelFactory> factory;
}
