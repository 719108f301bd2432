package com.quavetia.stuckyi.presentation.editor;

import kotlin.Pair;

import unnamed.bj5;

public final class PairBooleanMapper implements bj5 {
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
