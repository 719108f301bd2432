/*
 * Maps Unit events on an RxJava stream to a close callback on a VideoViewHolder, then passes the
 * holder downstream.
 */
package com.quavetia.stuckyi.presentation.loader;

import kotlin.Unit;

import io.reactivex.functions.Function;

// Hands each Unit event to the holder and emits the holder itself.
public final class UnitCloseFunction implements Function {
    
    /**
     * Set once in the constructor, so every event is routed to the same holder.
     */
    public final VideoLoaderFragment.VideoViewHolder owner;
    
    public UnitCloseFunction(VideoLoaderFragment.VideoViewHolder videoViewHolder) {
        owner = videoViewHolder;
    }
    
    @Override
    public final Object apply(Object object) {
        VideoLoaderFragment.VideoViewHolder videoViewHolder = owner;
        // Calls the static handleClose on the nested holder class; a non-Unit item fails the cast
        // with ClassCastException.
        VideoLoaderFragment.VideoViewHolder.handleClose(videoViewHolder, (Unit) object);
        return videoViewHolder;
    }
}
