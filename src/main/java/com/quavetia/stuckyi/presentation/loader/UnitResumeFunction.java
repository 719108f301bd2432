/*
 * Turns each Unit event of an RxJava stream into a resume callback on a CutoutItemViewHolder and
 * emits the holder.
 */
package com.quavetia.stuckyi.presentation.loader;

import kotlin.Unit;

import io.reactivex.functions.Function;

// Hands each Unit event to the holder and emits the holder itself.
public final class UnitResumeFunction implements Function {
    
    /**
     * The single holder this function serves, fixed when it is built.
     */
    public final CutoutItemViewHolder owner;
    
    public UnitResumeFunction(CutoutItemViewHolder cutoutItemViewHolder) {
        owner = cutoutItemViewHolder;
    }
    
    @Override
    public final Object apply(Object object) {
        CutoutItemViewHolder cutoutItemViewHolder = owner;
        // The callback runs before the return, so downstream operators receive the holder only
        // after handleResume has finished.
        CutoutItemViewHolder.factory.handleResume(cutoutItemViewHolder, (Unit) object);
        return cutoutItemViewHolder;
    }
}
