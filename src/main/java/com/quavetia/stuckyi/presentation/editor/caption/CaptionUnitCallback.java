/*
 * RxJava function that turns each Unit event into a call to MediaPlayInfoViewHolder.mapClick for
 * the held view holder, then emits that holder in place of the Unit.
 */
package com.quavetia.stuckyi.presentation.editor.caption;

import kotlin.Unit;

import io.reactivex.functions.Function;

public final class CaptionUnitCallback implements Function {
  public final MediaPlayInfoViewHolder target;

  public CaptionUnitCallback(MediaPlayInfoViewHolder supportHolder) {
    this.target = supportHolder;
  }

  @Override
  public final Object apply(Object obj) {
    MediaPlayInfoViewHolder mapClick = target;
    MediaPlayInfoViewHolder.mapClick(mapClick, (Unit) obj);
    return mapClick;
  }
}
