/*
 * Holds a Pair and, for each String input, calls ContentDownloader.keepPairWithValue with both,
 * then returns the stored Pair in place of the string.
 */
package com.quavetia.stuckyi.common.downloader;

import kotlin.Pair;

import io.reactivex.functions.Function;

public final class PairStringFunction implements Function {
    public final Pair pair;

    public PairStringFunction(Pair pair) {
        this.pair = pair;
    }

    @Override
    public final Object apply(Object obj) {
        Pair pair = this.pair;
        ContentDownloader.keepPairWithValue(pair, (String) obj);
        return pair;
    }
}
