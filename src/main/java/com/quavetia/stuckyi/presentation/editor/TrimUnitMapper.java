/*
 * RxJava mapping function that, on each Unit, calls MediaFragment.onEditTransitionTrim with the
 * captured ProjectTrim and then emits that trim.
 */
package com.quavetia.stuckyi.presentation.editor;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.data.local.model.ProjectTrim;

import kotlin.Unit;


public final class TrimUnitMapper implements Function {
    public final ProjectTrim trim;

    public TrimUnitMapper(final ProjectTrim trim) {
        this.trim = trim;
    }

    @Override
    public final Object apply(final Object o) {
        // An item that is not a Unit fails this cast with ClassCastException first.
        MediaFragment.onEditTransitionTrim(this.trim, (Unit)o);
        // Passes the captured trim on, not the callback's result.
        return this.trim;
    }
}
