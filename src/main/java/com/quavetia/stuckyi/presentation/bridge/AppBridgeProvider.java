/*
 * Obtains a BridgeViewModel from a Fragment and a ViewModelFactory by calling
 * BridgeViewModelModule.provideBridgeViewModel. A null result is rejected with a
 * NullPointerException carrying the given message, so callers never receive null.
 */
package com.quavetia.stuckyi.presentation.bridge;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;
import javax.inject.Provider;

public final class AppBridgeProvider implements Factory<BridgeViewModel> {
    public AppBridgeProvider(Provider<Fragment> fragment, Provider<ViewModelFactory> factory) {
        this.fragment = fragment;
        this.factory = factory;
    }

    @Override
    public BridgeViewModel get() {
        // The fragment Provider is read before the factory Provider, and both are read on every
        // call, since nothing is cached here.
        return provideAppBridge(fragment.get(), factory.get());
    }

    public static BridgeViewModel provideAppBridge(Fragment fragment, ViewModelFactory factory) {
        return Preconditions.checkNotNull(BridgeViewModelModule.provideBridgeViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }

    private final Provider<Fragment> fragment;

    private final Provider<ViewModelFactory> factory;
}
