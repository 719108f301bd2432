/*
 * Singleton RxJava BiFunction: apply first runs StoreItemDetailFragment.passThroughListAlt on the
 * Unit and list, then returns that same list reference, whatever the call did.
 */
package com.quavetia.stuckyi.presentation.store.detail;

import java.util.List;

import kotlin.Unit;

import io.reactivex.functions.BiFunction;

public final class UnitListUpdateFunction implements BiFunction<Unit, List, List> {
    public static final UnitListUpdateFunction INSTANCE = new UnitListUpdateFunction();

    private UnitListUpdateFunction() {
    }

    @Override
    public final List apply(Unit unit, List itemList) {
        StoreItemDetailFragment.passThroughListAlt(unit, itemList);
        return itemList;
    }
}
