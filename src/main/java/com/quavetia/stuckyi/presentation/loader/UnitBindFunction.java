package com.quavetia.stuckyi.presentation.loader;

import kotlin.Unit;

import io.reactivex.functions.Function;

// Hands each Unit event to the holder and emits the holder itself.
public final class UnitBindFunction implements Function {
    
    public final BlankViewHolder owner;
    
    /**
     * The holder is fixed at construction and shared by every event passed to this mapper.
     */
    public UnitBindFunction(BlankViewHolder blankViewHolder) {
        owner = blankViewHolder;
    }
    
    @Override
    public final Object apply(Object object) {
        BlankViewHolder blankViewHolder = owner;
        // A non-Unit item throws ClassCastException here; a null item is passed on as null.
        BlankViewHolder.factory.returnHolder(blankViewHolder, (Unit) object);
        // The holder is emitted in place of the Unit event.
        return blankViewHolder;
    }
}
