/*
 * Maps a String input to the captured Long id, calling ContentDownloader.keepLongWithString with
 * both first; any other input type fails the cast.
 */
package com.quavetia.stuckyi.common.downloader;

import io.reactivex.functions.Function;

public final class LongStringAction implements Function {
    public final Long id;

    public LongStringAction(Long id) {
        this.id = id;
    }

    @Override
    public final Object apply(Object obj) {
        Long id = this.id;
        ContentDownloader.keepLongWithString(id, (String) obj);
        return id;
    }
}
