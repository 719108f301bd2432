/*
 * RxJava mapping function that, for each incoming Boolean, calls MediaFragment.onCurrentMediaPair
 * with the captured kotlin Pair and then emits that Pair.
 */
package com.quavetia.stuckyi.presentation.editor;

import io.reactivex.functions.Function;
import kotlin.Pair;


public final class PairBooleanMapper implements Function {
    public final Pair pair;

    public PairBooleanMapper(final Pair pair) {
        this.pair = pair;
    }

    @Override
    public final Object apply(final Object o) {
        MediaFragment.onCurrentMediaPair(this.pair, (Boolean)o);
        // Passes the captured pair on, not the callback's result.
        return this.pair;
    }
}
