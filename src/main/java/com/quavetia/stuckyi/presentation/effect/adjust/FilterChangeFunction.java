package com.quavetia.stuckyi.presentation.effect.adjust;

import io.reactivex.functions.Function;
import kotlin.Unit;


/**
 * Routes each Unit event to withHolder1 on target and emits target; input that is not a Unit fails
 * the cast.
 */
public final class FilterChangeFunction implements Function {
  public final FourButtonViewHolder target;

  public FilterChangeFunction(FourButtonViewHolder target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object value) {
    FourButtonViewHolder.withHolder1(target, (Unit) value);
    return target;
  }
}
