package com.quavetia.stuckyi.presentation.bridge;

import dagger.internal.Factory;

import unnamed.et5;

public final class BridgeControllerFactory implements Factory<BridgeSelectionStore> {
    private final et5<BridgeCategoryPreferences> bridgeProvider;

    public BridgeControllerFactory(et5<BridgeCategoryPreferences> bridgeProvider) {
        this.bridgeProvider = bridgeProvider;
    }

    @Override
    public BridgeSelectionStore get() {
        return provideInstance(bridgeProvider);
    }

    public static BridgeControllerFactory create(et5<BridgeCategoryPreferences> bridgeProvider) {
        return new BridgeControllerFactory(bridgeProvider);
    }

    /**
     * Repeats the steps of BridgeInjector: no-argument constructor, preferences write, then
     * loadSelectedIds. Each call yields a new store.
     */
    public static BridgeSelectionStore provideInstance(
            et5<BridgeCategoryPreferences> bridgeProvider) {
        BridgeSelectionStore instance = new BridgeSelectionStore();
        BridgeInjector.injectBridge(instance, bridgeProvider.get());
        // Must follow injectBridge so that loadSelectedIds runs with bridgePrefs already set.
        BridgeInjector.invokeInit(instance);
        return instance;
    }
}
