package com.quavetia.stuckyi.presentation.editor;

import java.util.List;

import kotlin.Unit;

import unnamed.bj5;

public final class ListUnitMapper implements bj5 {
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
