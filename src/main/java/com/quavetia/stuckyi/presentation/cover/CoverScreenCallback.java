package com.quavetia.stuckyi.presentation.cover;

import kotlin.Unit;

import unnamed.bj5;

public final class CoverScreenCallback implements bj5 {
    public final CoverTabViewHolder screen;

    public CoverScreenCallback(CoverTabViewHolder screen) {
        this.screen = screen;
    }

    /**
     * Casts the argument to Unit, so other types throw ClassCastException. Returns the captured
     * holder.
     */
    @Override
    public final Object apply(Object obj) {
        CoverTabViewHolder.onUnitEvent(this.screen, (Unit) obj);
        return this.screen;
    }
}
