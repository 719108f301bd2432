/*
 * RxJava Function that maps any Pair input to its captured Long id after passing both to
 * ContentDownloader.keepLongWithPairValue; an input that is not a Pair throws ClassCastException.
 */
package com.quavetia.stuckyi.common.downloader;

import kotlin.Pair;

import io.reactivex.functions.Function;

public final class LongPairFunction implements Function {
    public final Long id;

    public LongPairFunction(Long id) {
        this.id = id;
    }

    @Override
    public final Object apply(Object obj) {
        Long id = this.id;
        ContentDownloader.keepLongWithPairValue(id, (Pair) obj);
        return id;
    }
}
