package com.quavetia.stuckyi.presentation.effect.adjust;

import kotlin.Unit;

import unnamed.Mapper;

/**
 * Forwards each Unit event to AdjustViewHolder.forwardClick and emits target; input that is not a
 * Unit fails the cast.
 */
public final class ToneChangeFunction implements Mapper {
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
