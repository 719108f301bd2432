/*
 * Turns each Unit event of an RxJava stream into a pause callback on a CutoutItemViewHolder and
 * emits the holder.
 */
package com.quavetia.stuckyi.presentation.loader;

import kotlin.Unit;

import io.reactivex.functions.Function;

// Hands each Unit event to the holder and emits the holder itself.
public final class UnitPauseFunction implements Function {
    
    /**
     * The single holder this function serves, fixed when it is built.
     */
    public final CutoutItemViewHolder owner;
    
    public UnitPauseFunction(CutoutItemViewHolder cutoutItemViewHolder) {
        owner = cutoutItemViewHolder;
    }
    
    @Override
    public final Object apply(Object object) {
        CutoutItemViewHolder cutoutItemViewHolder = owner;
        // The cast requires the upstream to emit Unit; any other item throws ClassCastException
        // here.
        CutoutItemViewHolder.factory.handlePause(cutoutItemViewHolder, (Unit) object);
        return cutoutItemViewHolder;
    }
}
