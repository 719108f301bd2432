package com.quavetia.stuckyi.presentation.loader;

import kotlin.Unit;

import io.reactivex.functions.Function;

// Hands each Unit event to the holder and emits the holder itself.
public final class UnitDetachFunction implements Function {
    
    public final BlankViewHolder owner;
    
    /**
     * The holder is fixed at construction and receives every event this mapper handles.
     */
    public UnitDetachFunction(BlankViewHolder blankViewHolder) {
        owner = blankViewHolder;
    }
    
    @Override
    public final Object apply(Object object) {
        BlankViewHolder blankViewHolder = owner;
        // This calls returnHolderFromUnit, not returnHolder. A non-Unit item fails the cast with
        // ClassCastException.
        BlankViewHolder.factory.returnHolderFromUnit(blankViewHolder, (Unit) object);
        // The holder is emitted downstream in place of the Unit.
        return blankViewHolder;
    }
}
