/*
 * Stateless RxJava BiFunction exposed through the INSTANCE singleton, and the private constructor
 * blocks other instances from outside; it keeps raw List types, so element types are not checked
 * here.
 */
package com.quavetia.stuckyi.presentation.store.detail;

import java.util.List;

import kotlin.Unit;

import io.reactivex.functions.BiFunction;

/**
 * Returns the incoming list unchanged. The Unit carries no data.
 */
public final class StoreDetailSecondaryFunction implements BiFunction<Unit, List, List> {
    public static final StoreDetailSecondaryFunction INSTANCE = new StoreDetailSecondaryFunction();

    private StoreDetailSecondaryFunction() {
    }

    @Override
    public final List apply(Unit unit, List itemList) {
        return itemList;
    }
}
