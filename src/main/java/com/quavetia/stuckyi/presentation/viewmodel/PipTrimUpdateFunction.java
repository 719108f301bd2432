/*
 * RxJava mapper from a List to the captured PipTrim. It calls StickerTrimViewModel.wrapPipTrim
 * with the trim and the list, then emits the same trim for every item.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.media.model.PipTrim;

import java.util.List;


public final class PipTrimUpdateFunction implements Function {

    public final PipTrim pipTrim;

    public PipTrimUpdateFunction(PipTrim pipTrim) {
        this.pipTrim = pipTrim;
    }

    @Override
    public final Object apply(Object obj) {
        List list = (List) obj;
        StickerTrimViewModel.wrapPipTrim(pipTrim, list);
        return pipTrim;
    }
}
