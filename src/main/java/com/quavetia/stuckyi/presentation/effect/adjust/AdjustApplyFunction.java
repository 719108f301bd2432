/*
 * Maps each Unit event by passing it and the held TwoButtonViewHolder to
 * TwoButtonViewHolder.mapButton2, then emits that same holder downstream.
 */
package com.quavetia.stuckyi.presentation.effect.adjust;

import io.reactivex.functions.Function;
import kotlin.Unit;


public final class AdjustApplyFunction implements Function {
  public final TwoButtonViewHolder target;

  public AdjustApplyFunction(TwoButtonViewHolder target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object value) {
    TwoButtonViewHolder.mapButton2(target, (Unit) value);
    return target;
  }
}
