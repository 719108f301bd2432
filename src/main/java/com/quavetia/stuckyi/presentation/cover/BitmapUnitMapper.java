/*
 * RxJava mapping function holding one Bitmap: each apply hands that bitmap and the incoming Unit
 * to CoverFragment.onCoverCompleteSubject, then emits the bitmap downstream.
 */
package com.quavetia.stuckyi.presentation.cover;

import io.reactivex.functions.Function;
import android.graphics.Bitmap;

import kotlin.Unit;


public final class BitmapUnitMapper implements Function {
    public final Bitmap bitmap;

    public BitmapUnitMapper(final Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public final Object apply(final Object o) {
        // An input that is not a Unit fails this cast with ClassCastException before the callback
        // runs.
        CoverFragment.onCoverCompleteSubject(this.bitmap, (Unit)o);
        // Passes the captured bitmap on, not the callback's result.
        return this.bitmap;
    }
}
