package com.quavetia.stuckyi.presentation.cover;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;
import unnamed.et5;

/**
 * Gets the EffectAdjustViewModel from CoverViewModelModule3.provideAdjustViewModel for the given
 * Fragment and ViewModelFactory.
 */
public final class AdjustControllerProvider implements Factory<EffectAdjustViewModel> {
    public AdjustControllerProvider(et5<Fragment> fragment, et5<ViewModelFactory> factory) {
        this.fragment = fragment;
        this.factory = factory;
    }

    @Override
    public EffectAdjustViewModel get() {
        return provideAdjustController(fragment.get(), factory.get());
    }

    public static EffectAdjustViewModel provideAdjustController(Fragment fragment,
            ViewModelFactory factory) {
        // A null result throws NullPointerException with this message, so callers never receive
        // null.
        return Preconditions.checkNotNull(CoverViewModelModule3.provideAdjustViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }

    private final et5<Fragment> fragment;

    private final et5<ViewModelFactory> factory;
}
