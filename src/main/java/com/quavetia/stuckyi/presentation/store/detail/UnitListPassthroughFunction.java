/*
 * Singleton RxJava BiFunction that calls StoreItemDetailFragment.passThroughList with the Unit and
 * list, then returns the incoming list object regardless of that call.
 */
package com.quavetia.stuckyi.presentation.store.detail;

import java.util.List;

import kotlin.Unit;

import io.reactivex.functions.BiFunction;

public final class UnitListPassthroughFunction implements BiFunction<Unit, List, List> {
    public static final UnitListPassthroughFunction INSTANCE = new UnitListPassthroughFunction();

    private UnitListPassthroughFunction() {
    }

    @Override
    public final List apply(Unit unit, List itemList) {
        StoreItemDetailFragment.passThroughList(unit, itemList);
        return itemList;
    }
}
