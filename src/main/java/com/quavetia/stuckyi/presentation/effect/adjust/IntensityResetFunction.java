/*
 * Passes each Unit event and the held FourButtonViewHolder to FourButtonViewHolder.withHolder2,
 * then emits the holder itself. A value that is not a Unit fails the cast.
 */
package com.quavetia.stuckyi.presentation.effect.adjust;

import io.reactivex.functions.Function;
import kotlin.Unit;


public final class IntensityResetFunction implements Function {
  public final FourButtonViewHolder target;

  public IntensityResetFunction(FourButtonViewHolder target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object value) {
    FourButtonViewHolder.withHolder2(target, (Unit) value);
    return target;
  }
}
