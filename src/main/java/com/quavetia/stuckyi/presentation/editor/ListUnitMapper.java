/*
 * RxJava mapping function holding one raw List: on each Unit it calls
 * MediaFragment.onEditTransitionList with that list, then emits the list.
 */
package com.quavetia.stuckyi.presentation.editor;

import io.reactivex.functions.Function;
import java.util.List;

import kotlin.Unit;


public final class ListUnitMapper implements Function {
    public final List list;

    public ListUnitMapper(final List list) {
        this.list = list;
    }

    @Override
    public final Object apply(final Object o) {
        MediaFragment.onEditTransitionList(this.list, (Unit)o);
        // Passes the captured list on, not the callback's result.
        return this.list;
    }
}
