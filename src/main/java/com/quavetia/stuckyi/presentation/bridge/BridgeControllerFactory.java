/*
 * Creates a new BridgeSelectionStore on each get(). It sets bridgePerfs from the
 * BridgeCategoryPreferences Provider through BridgeInjector, then calls BridgeInjector.invokeInit,
 * so loadSelectedIds has already run on the store that is returned.
 */
package com.quavetia.stuckyi.presentation.bridge;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BridgeControllerFactory implements Factory<BridgeSelectionStore> {
    private final Provider<BridgeCategoryPreferences> bridgeProvider;

    public BridgeControllerFactory(Provider<BridgeCategoryPreferences> bridgeProvider) {
        this.bridgeProvider = bridgeProvider;
    }

    @Override
    public BridgeSelectionStore get() {
        return provideInstance(bridgeProvider);
    }

    public static BridgeControllerFactory create(Provider<BridgeCategoryPreferences> bridgeProvider) {
        return new BridgeControllerFactory(bridgeProvider);
    }

    /**
     * Uses the same two steps, in the same order, as BridgeInjector.injectMembers: the preferences
     * first, then loadSelectedIds.
     */
    public static BridgeSelectionStore provideInstance(
            Provider<BridgeCategoryPreferences> bridgeProvider) {
        BridgeSelectionStore instance = new BridgeSelectionStore();
        BridgeInjector.injectBridge(instance, bridgeProvider.get());
        BridgeInjector.invokeInit(instance);
        return instance;
    }
}
