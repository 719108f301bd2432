/*
 * RxJava Function that forwards its Unit input, with the held CoverTabViewHolder, to
 * CoverTabViewHolder.onUnitEvent.
 */
package com.quavetia.stuckyi.presentation.cover;

import io.reactivex.functions.Function;
import kotlin.Unit;


public final class CoverScreenCallback implements Function {
    public final CoverTabViewHolder screen;

    public CoverScreenCallback(CoverTabViewHolder screen) {
        this.screen = screen;
    }

    @Override
    public final Object apply(Object obj) {
        // A non-Unit input throws ClassCastException. The view holder itself is returned
        // downstream.
        CoverTabViewHolder.onUnitEvent(this.screen, (Unit) obj);
        return this.screen;
    }
}
