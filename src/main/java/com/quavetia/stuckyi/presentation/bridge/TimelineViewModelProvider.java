/*
 * Supplies a PipTrimViewModel by handing the Fragment and ViewModelFactory from its Providers to
 * BridgeViewModelModule.providePipViewModel. A null result is rejected with a NullPointerException
 * and the given message.
 */
package com.quavetia.stuckyi.presentation.bridge;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;
import javax.inject.Provider;

public final class TimelineViewModelProvider implements Factory<PipTrimViewModel> {
    public TimelineViewModelProvider(Provider<Fragment> fragment, Provider<ViewModelFactory> factory) {
        this.fragment = fragment;
        this.factory = factory;
    }

    @Override
    public PipTrimViewModel get() {
        return provideTimelineViewModel(fragment.get(), factory.get());
    }

    /**
     * Static form of get() for callers that already hold both arguments. The null check applies
     * here as well, so this path cannot return null either.
     */
    public static PipTrimViewModel provideTimelineViewModel(Fragment fragment,
            ViewModelFactory factory) {
        return Preconditions.checkNotNull(BridgeViewModelModule.providePipViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }

    private final Provider<Fragment> fragment;

    private final Provider<ViewModelFactory> factory;
}
