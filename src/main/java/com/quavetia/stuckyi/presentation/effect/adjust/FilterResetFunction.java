/*
 * Passes each Unit event and the held FourButtonViewHolder to FourButtonViewHolder.withHolder3,
 * then emits the holder itself. A value that is not a Unit fails the cast.
 */
package com.quavetia.stuckyi.presentation.effect.adjust;

import io.reactivex.functions.Function;
import kotlin.Unit;


public final class FilterResetFunction implements Function {
  public final FourButtonViewHolder target;

  public FilterResetFunction(FourButtonViewHolder target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object value) {
    FourButtonViewHolder.withHolder3(target, (Unit) value);
    return target;
  }
}
