/*
 * Supplies an EffectAdjustViewModel by passing the Fragment and ViewModelFactory read from its
 * Providers to CoverViewModelModule3.provideAdjustViewModel. A null result becomes a
 * NullPointerException with the given message.
 */
package com.quavetia.stuckyi.presentation.cover;

import javax.inject.Provider;
import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class AdjustControllerProvider implements Factory<EffectAdjustViewModel> {
    public AdjustControllerProvider(Provider<Fragment> fragment, Provider<ViewModelFactory> factory) {
        this.fragment = fragment;
        this.factory = factory;
    }

    @Override
    public EffectAdjustViewModel get() {
        // Reads fragment, then factory, on every call, so the Fragment used is whatever the
        // Provider returns at that moment.
        return provideAdjustController(fragment.get(), factory.get());
    }

    public static EffectAdjustViewModel provideAdjustController(Fragment fragment,
            ViewModelFactory factory) {
        return Preconditions.checkNotNull(CoverViewModelModule3.provideAdjustViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }

    private final Provider<Fragment> fragment;

    private final Provider<ViewModelFactory> factory;
}
