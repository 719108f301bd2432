package com.quavetia.stuckyi.presentation.store.detail;

import java.util.List;

import kotlin.Unit;

import io.reactivex.functions.BiFunction;

/**
 * Like StoreDetailSecondaryFunction. The result is always the same list
 * object passed in.
 */
public final class StoreDetailTertiaryFunction implements BiFunction<Unit, List, List> {
    public static final StoreDetailTertiaryFunction INSTANCE = new StoreDetailTertiaryFunction();

    private StoreDetailTertiaryFunction() {
    }

    @Override
    public final List apply(Unit unit, List itemList) {
        return itemList;
    }
}
