/*
 * Adapts BridgeCategoryViewHolder.onUnitEvent to an RxJava Function.
 */
package com.quavetia.stuckyi.presentation.bridge;

import kotlin.Unit;

import io.reactivex.functions.Function;

public final class BridgeUnitCallback implements Function {
    public final BridgeCategoryViewHolder bridge;

    public BridgeUnitCallback(BridgeCategoryViewHolder bridge) {
        this.bridge = bridge;
    }

    @Override
    public final Object apply(Object obj) {
        // An input that is not a Unit throws ClassCastException before onUnitEvent runs. The held
        // view holder, not the input, goes downstream.
        BridgeCategoryViewHolder.onUnitEvent(this.bridge, (Unit) obj);
        return this.bridge;
    }
}
