package com.quavetia.stuckyi.presentation.effect.adjust;

import kotlin.Unit;

import unnamed.Mapper;

/**
 * Routes each Unit event to mapButton2 on target and emits target; input that is not a Unit fails
 * the cast.
 */
public final class AdjustApplyFunction implements Mapper {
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
