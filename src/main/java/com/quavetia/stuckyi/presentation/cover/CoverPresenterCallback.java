/*
 * Adapts CoverTemplateViewHolder.onUnitEvent to an RxJava Function.
 */
package com.quavetia.stuckyi.presentation.cover;

import io.reactivex.functions.Function;
import kotlin.Unit;


public final class CoverPresenterCallback implements Function {
    public final CoverTemplateViewHolder presenter;

    public CoverPresenterCallback(CoverTemplateViewHolder presenter) {
        this.presenter = presenter;
    }

    @Override
    public final Object apply(Object obj) {
        // The input is cast to Unit, so any other type throws ClassCastException. The held view
        // holder, not the input, is emitted.
        CoverTemplateViewHolder.onUnitEvent(this.presenter, (Unit) obj);
        return this.presenter;
    }
}
