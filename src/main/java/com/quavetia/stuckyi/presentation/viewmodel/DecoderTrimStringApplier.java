package com.quavetia.stuckyi.presentation.viewmodel;

import com.quavetia.plugin.media.model.component.impl.DecoderTrim;

import unnamed.Mapper;

public final class DecoderTrimStringApplier implements Mapper {
    public final DecoderTrim decoderTrim;

    public DecoderTrimStringApplier(DecoderTrim decoderTrim) {
        this.decoderTrim = decoderTrim;
    }

    @Override
    public final Object apply(Object obj) {
        DecoderTrim decoderTrim = this.decoderTrim;
        BackgroundViewModel.withSourceName(decoderTrim, (String) obj);
        return decoderTrim;
    }
}
