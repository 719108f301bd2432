package com.quavetia.stuckyi.presentation.loader;

import kotlin.Unit;

import io.reactivex.functions.Function;

// Hands each Unit event to the holder and emits the holder itself.
public final class UnitSaveFunction implements Function {
    
    public final VideoItemViewHolder owner;
    
    /**
     * The holder is fixed at construction; every save event goes to it.
     */
    public UnitSaveFunction(VideoItemViewHolder videoItemViewHolder) {
        owner = videoItemViewHolder;
    }
    
    @Override
    public final Object apply(Object object) {
        VideoItemViewHolder videoItemViewHolder = owner;
        // A non-Unit item throws ClassCastException here; a null item reaches handleSave as null.
        VideoItemViewHolder.factory.handleSave(videoItemViewHolder, (Unit) object);
        // The holder is emitted downstream instead of the Unit.
        return videoItemViewHolder;
    }
}
