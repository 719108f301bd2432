package com.quavetia.stuckyi.presentation.effect.adjust;

import kotlin.Unit;

import unnamed.Mapper;

/**
 * Forwards each Unit event to ScaledAdjustViewHolder.forwardClick and emits target; input that is
 * not a Unit fails the cast.
 */
public final class ToneApplyFunction implements Mapper {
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
