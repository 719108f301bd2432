package com.quavetia.stuckyi.common.downloader;

import kotlin.Pair;

import unnamed.bj5;

public final class PairStringFunction implements bj5 {
    public final Pair pair;

    public PairStringFunction(Pair pair) {
        this.pair = pair;
    }

    /**
     * Throws ClassCastException unless obj is a String. Returns the captured pair, not obj.
     */
    @Override
    public final Object apply(Object obj) {
        Pair pair = this.pair;
        ContentDownloader.keepPairWithValue(pair, (String) obj);
        return pair;
    }
}
