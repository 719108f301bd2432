/*
 * Supplies a StoreViewModel by calling BridgeViewModelModule.provideStoreViewModel with the
 * Fragment and ViewModelFactory from its Providers. A null result throws NullPointerException
 * carrying the given message.
 */
package com.quavetia.stuckyi.presentation.bridge;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.StoreViewModel;
import unnamed.ViewModelFactory;
import javax.inject.Provider;

public final class PlayerProvider implements Factory<StoreViewModel> {
    public PlayerProvider(Provider<Fragment> fragment, Provider<ViewModelFactory> factory) {
        this.fragment = fragment;
        this.factory = factory;
    }

    @Override
    public StoreViewModel get() {
        return providePlayer(fragment.get(), factory.get());
    }

    /**
     * The method is named after a player, but it returns a StoreViewModel, the type
     * EditorBridgeInjector stores in bridgeStoreViewModel.
     */
    public static StoreViewModel providePlayer(Fragment fragment, ViewModelFactory factory) {
        return Preconditions.checkNotNull(BridgeViewModelModule.provideStoreViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }

    private final Provider<Fragment> fragment;

    private final Provider<ViewModelFactory> factory;
}
