package com.quavetia.stuckyi.presentation.viewmodel;

import com.quavetia.plugin.media.model.component.impl.DecoderTrim;

import java.util.List;

import unnamed.Mapper;

public final class DecoderTrimListFunction implements Mapper {

    public final DecoderTrim decoderTrim;

    public DecoderTrimListFunction(DecoderTrim decoderTrim) {
        this.decoderTrim = decoderTrim;
    }

    @Override
    public final Object apply(Object obj) {
        // Input must be a List. The mapper emits the captured decoderTrim, not the list.
        List list = (List) obj;
        StickerTrimViewModel.wrapDecoderTrim(decoderTrim, list);
        return decoderTrim;
    }
}
