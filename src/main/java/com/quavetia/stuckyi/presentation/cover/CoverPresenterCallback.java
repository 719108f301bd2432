package com.quavetia.stuckyi.presentation.cover;

import kotlin.Unit;

import unnamed.bj5;

public final class CoverPresenterCallback implements bj5 {
    public final CoverTemplateViewHolder presenter;

    public CoverPresenterCallback(CoverTemplateViewHolder presenter) {
        this.presenter = presenter;
    }

    /**
     * Casts the argument to Unit, so any other type throws ClassCastException. Returns the
     * captured holder, not the argument.
     */
    @Override
    public final Object apply(Object obj) {
        CoverTemplateViewHolder.onUnitEvent(this.presenter, (Unit) obj);
        return this.presenter;
    }
}
