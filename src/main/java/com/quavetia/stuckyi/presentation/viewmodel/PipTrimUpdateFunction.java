package com.quavetia.stuckyi.presentation.viewmodel;

import com.quavetia.stuckyi.media.model.PipTrim;

import java.util.List;

import unnamed.Mapper;

public final class PipTrimUpdateFunction implements Mapper {

    public final PipTrim pipTrim;

    public PipTrimUpdateFunction(PipTrim pipTrim) {
        this.pipTrim = pipTrim;
    }

    @Override
    public final Object apply(Object obj) {
        // Input must be a List. The mapper emits the captured pipTrim, not the list.
        List list = (List) obj;
        StickerTrimViewModel.wrapPipTrim(pipTrim, list);
        return pipTrim;
    }
}
