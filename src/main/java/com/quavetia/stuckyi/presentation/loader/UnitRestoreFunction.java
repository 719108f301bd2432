/*
 * Maps Unit events on an RxJava stream to a restore callback on a VideoItemViewHolder and emits
 * that holder.
 */
package com.quavetia.stuckyi.presentation.loader;

import kotlin.Unit;

import io.reactivex.functions.Function;

// Hands each Unit event to the holder and emits the holder itself.
public final class UnitRestoreFunction implements Function {
    
    /**
     * Fixed at construction; each apply call targets this holder.
     */
    public final VideoItemViewHolder owner;
    
    public UnitRestoreFunction(VideoItemViewHolder videoItemViewHolder) {
        owner = videoItemViewHolder;
    }
    
    @Override
    public final Object apply(Object object) {
        VideoItemViewHolder videoItemViewHolder = owner;
        // The factory's handleRestore runs before the holder is returned, so downstream sees the
        // holder after the callback.
        VideoItemViewHolder.factory.handleRestore(videoItemViewHolder, (Unit) object);
        return videoItemViewHolder;
    }
}
