package com.quavetia.stuckyi.presentation.effect.adjust;

import io.reactivex.functions.Function;
import kotlin.Unit;


/**
 * Forwards each Unit event to ScaledAdjustViewHolder.forwardClick and emits target; input that is
 * not a Unit fails the cast.
 */
public final class ToneApplyFunction implements Function {
  public final ScaledAdjustViewHolder target;

  public ToneApplyFunction(ScaledAdjustViewHolder target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object value) {
    ScaledAdjustViewHolder.forwardClick(target, (Unit) value);
    return target;
  }
}
