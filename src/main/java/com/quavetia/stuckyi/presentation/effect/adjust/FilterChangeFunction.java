/*
 * apply never reads or casts its argument, so any value yields the held FourButtonViewHolder and
 * no method on the holder runs.
 */
package com.quavetia.stuckyi.presentation.effect.adjust;

import io.reactivex.functions.Function;
import kotlin.Unit;


/**
 * Emits target for each Unit event.
 */
public final class FilterChangeFunction implements Function {
  public final FourButtonViewHolder target;

  public FilterChangeFunction(FourButtonViewHolder target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object value) {
    return target;
  }
}
