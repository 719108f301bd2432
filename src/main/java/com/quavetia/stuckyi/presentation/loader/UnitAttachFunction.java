/*
 * Adapts an RxJava stream of Unit events so that each event triggers the holder's factory callback
 * and the stream continues with the holder.
 */
package com.quavetia.stuckyi.presentation.loader;

import kotlin.Unit;

import io.reactivex.functions.Function;

// Hands each Unit event to the holder and emits the holder itself.
public final class UnitAttachFunction implements Function {
    
    /**
     * Fixed at construction; every apply call works on this one holder.
     */
    public final VideoFolderViewHolder owner;
    
    public UnitAttachFunction(VideoFolderViewHolder videoFolderViewHolder) {
        owner = videoFolderViewHolder;
    }
    
    @Override
    public final Object apply(Object object) {
        VideoFolderViewHolder videoFolderViewHolder = owner;
        // The cast throws ClassCastException if the upstream emits anything other than Unit.
        VideoFolderViewHolder.factory.returnHolder(videoFolderViewHolder, (Unit) object);
        return videoFolderViewHolder;
    }
}
