/*
 * Sets the BridgeCategoryPreferences on a BridgeSelectionStore and then calls loadSelectedIds.
 * injectMembers and BridgeControllerFactory both go through these two static steps.
 */
package com.quavetia.stuckyi.presentation.bridge;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BridgeInjector implements MembersInjector<BridgeSelectionStore> {
    public BridgeInjector(Provider<BridgeCategoryPreferences> bridgePrefs) {
        this.bridgePrefs = bridgePrefs;
    }

    @Override
    public void injectMembers(BridgeSelectionStore instance) {
        injectBridge(instance, bridgePrefs.get());
        invokeInit(instance);
    }

    public static void injectBridge(BridgeSelectionStore instance, BridgeCategoryPreferences bridge) {
        instance.bridgePerfs = bridge;
    }

    /**
     * Both callers invoke this after injectBridge, so loadSelectedIds runs with bridgePerfs
     * already assigned.
     */
    public static void invokeInit(BridgeSelectionStore instance) {
        instance.loadSelectedIds();
    }

    private final Provider<BridgeCategoryPreferences> bridgePrefs;
}
