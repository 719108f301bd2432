package com.quavetia.stuckyi.presentation.editor.template.edit;

import android.util.Size;

import kotlin.Unit;

import unnamed.Mapper;

public final class SizeUnitConsumer implements Mapper {
    public final Size size;

    public SizeUnitConsumer(Size size) {
        this.size = size;
    }

    /**
     * Passes the captured Size and the Unit input on, then returns the Size, never the input.
     */
    @Override
    public final Object apply(Object obj) {
        Size size = this.size;
        TemplateEditFragment.passSizeThrough(size, (Unit) obj);
        return size;
    }
}
