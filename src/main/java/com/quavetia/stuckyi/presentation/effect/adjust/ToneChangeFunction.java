/*
 * Passes each Unit event and the held AdjustViewHolder to AdjustViewHolder.forwardClick, then
 * emits that holder. A value that is not a Unit throws ClassCastException at the cast.
 */
package com.quavetia.stuckyi.presentation.effect.adjust;

import io.reactivex.functions.Function;
import kotlin.Unit;


public final class ToneChangeFunction implements Function {
  public final AdjustViewHolder target;

  public ToneChangeFunction(AdjustViewHolder target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object value) {
    AdjustViewHolder.forwardClick(target, (Unit) value);
    return target;
  }
}
