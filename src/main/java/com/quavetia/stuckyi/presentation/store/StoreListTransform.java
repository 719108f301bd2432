/*
 * Stateless RxJava BiFunction, shared through INSTANCE, that passes a List and a Boolean to
 * StoreFragment.applyFlag and returns that same list. Arguments of any other type throw
 * ClassCastException.
 */
package com.quavetia.stuckyi.presentation.store;

import java.util.List;

import io.reactivex.functions.BiFunction;

public final class StoreListTransform implements BiFunction {
  public static final StoreListTransform INSTANCE = new StoreListTransform();

  private StoreListTransform() {
  }

  @Override
  public final Object apply(Object t, Object u) {
    List list = (List) t;
    StoreFragment.applyFlag(list, (Boolean) u);
    return list;
  }
}
