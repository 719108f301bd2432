/*
 * RxJava mapper from a List to the captured DecoderTrim. It first calls
 * StickerTrimViewModel.wrapDecoderTrim with the trim and the list, then returns the trim.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import io.reactivex.functions.Function;
import com.quavetia.plugin.media.model.component.impl.DecoderTrim;

import java.util.List;


public final class DecoderTrimListFunction implements Function {

    public final DecoderTrim decoderTrim;

    public DecoderTrimListFunction(DecoderTrim decoderTrim) {
        this.decoderTrim = decoderTrim;
    }

    @Override
    public final Object apply(Object obj) {
        // An item that is not a List throws ClassCastException here.
        List list = (List) obj;
        StickerTrimViewModel.wrapDecoderTrim(decoderTrim, list);
        return decoderTrim;
    }
}
