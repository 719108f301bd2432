/*
 * Replaces a Unit input with its captured Pair, after passing both to ContentDownloader.keepPair;
 * an input that is not a Unit fails the cast.
 */
package com.quavetia.stuckyi.common.downloader;

import kotlin.Pair;
import kotlin.Unit;

import io.reactivex.functions.Function;

public final class PairUnitHandler implements Function {
    public final Pair pair;

    public PairUnitHandler(Pair pair) {
        this.pair = pair;
    }

    @Override
    public final Object apply(Object obj) {
        Pair pair = this.pair;
        ContentDownloader.keepPair(pair, (Unit) obj);
        return pair;
    }
}
