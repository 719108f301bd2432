/*
 * apply ignores its argument and does not cast it, so any upstream value is replaced by the held
 * ScaledAdjustViewHolder and nothing on the holder is called.
 */
package com.quavetia.stuckyi.presentation.effect.adjust;

import io.reactivex.functions.Function;
import kotlin.Unit;


/**
 * Emits target for each Unit event.
 */
public final class ToneApplyFunction implements Function {
  public final ScaledAdjustViewHolder target;

  public ToneApplyFunction(ScaledAdjustViewHolder target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object value) {
    return target;
  }
}
