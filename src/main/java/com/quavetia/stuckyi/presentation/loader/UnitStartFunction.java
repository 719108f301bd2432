package com.quavetia.stuckyi.presentation.loader;

import kotlin.Unit;

import io.reactivex.functions.Function;

// Hands each Unit event to the holder and emits the holder itself.
public final class UnitStartFunction implements Function {
    
    public final VideoItemViewHolder owner;
    
    /**
     * The holder is fixed at construction; every start event goes to it.
     */
    public UnitStartFunction(VideoItemViewHolder videoItemViewHolder) {
        owner = videoItemViewHolder;
    }
    
    @Override
    public final Object apply(Object object) {
        VideoItemViewHolder videoItemViewHolder = owner;
        // A non-Unit item throws ClassCastException here; a null item reaches handleStart as null.
        VideoItemViewHolder.factory.handleStart(videoItemViewHolder, (Unit) object);
        // The holder is emitted so later operators receive it instead of the Unit.
        return videoItemViewHolder;
    }
}
