package com.quavetia.stuckyi.presentation.loader;

import kotlin.Unit;

import io.reactivex.functions.Function;

// Hands each Unit event to the holder and emits the holder itself.
public final class UnitStopFunction implements Function {
    
    public final VideoItemViewHolder owner;
    
    /**
     * The holder is fixed at construction; every stop event goes to it.
     */
    public UnitStopFunction(VideoItemViewHolder videoItemViewHolder) {
        owner = videoItemViewHolder;
    }
    
    @Override
    public final Object apply(Object object) {
        VideoItemViewHolder videoItemViewHolder = owner;
        // A non-Unit item fails this cast with ClassCastException; a null item is passed on as
        // null.
        VideoItemViewHolder.factory.handleStop(videoItemViewHolder, (Unit) object);
        // The holder is emitted downstream in place of the Unit event.
        return videoItemViewHolder;
    }
}
