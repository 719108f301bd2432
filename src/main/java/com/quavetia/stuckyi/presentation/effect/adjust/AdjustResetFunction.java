/*
 * Maps each Unit event by passing it and the held TwoButtonViewHolder to
 * TwoButtonViewHolder.mapButton1, then emits that same holder downstream.
 */
package com.quavetia.stuckyi.presentation.effect.adjust;

import io.reactivex.functions.Function;
import kotlin.Unit;


public final class AdjustResetFunction implements Function {
  public final TwoButtonViewHolder target;

  public AdjustResetFunction(TwoButtonViewHolder target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object value) {
    TwoButtonViewHolder.mapButton1(target, (Unit) value);
    return target;
  }
}
