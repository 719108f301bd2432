/*
 * Predicate over Long values that rejects every input by returning false.
 */
package com.quavetia.stuckyi.presentation.viewmodel

internal object LongFalsePredicate : Function1<Long, Boolean> {
    override fun invoke(value: Long) = false
}
