/*
 * RxJava function that turns each Unit event into a call to StickerViewHolder.forwardHolder for
 * the held holder, then emits the holder instead of the Unit.
 */
package com.quavetia.stuckyi.presentation.editor.motion;

import kotlin.Unit;

import io.reactivex.functions.Function;

public final class MotionUnitCallback implements Function {
  public final StickerViewHolder target;

  public MotionUnitCallback(StickerViewHolder supportHolder) {
    this.target = supportHolder;
  }

  @Override
  public final Object apply(Object obj) {
    StickerViewHolder forwardHolder = target;
    StickerViewHolder.forwardHolder(forwardHolder, (Unit) obj);
    return forwardHolder;
  }
}
