/*
 * BiFunction that ignores its second argument and returns the first, cast to R.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import io.reactivex.functions.BiFunction


class FirstValueSelector<T1, T2, R> : BiFunction<T1, T2, R> {
    override fun apply(t1: T1, t2: T2): R = t1 as R
}
