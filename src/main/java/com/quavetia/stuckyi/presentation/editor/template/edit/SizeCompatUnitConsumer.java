package com.quavetia.stuckyi.presentation.editor.template.edit;

import com.quavetia.plugin.media.compat.SizeCompat;

import kotlin.Unit;

import unnamed.Mapper;

public final class SizeCompatUnitConsumer implements Mapper {
    public final SizeCompat sizeCompat;

    public SizeCompatUnitConsumer(SizeCompat sizeCompat) {
        this.sizeCompat = sizeCompat;
    }

    /**
     * Hands the SizeCompat and the Unit to TemplateCutOffMediator.toSize, then returns the
     * SizeCompat, not the input.
     */
    @Override
    public final Object apply(Object obj) {
        SizeCompat sizeCompat = this.sizeCompat;
        TemplateCutOffMediator.toSize(sizeCompat, (Unit) obj);
        return sizeCompat;
    }
}
