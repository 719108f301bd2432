/*
 * Predicate on Long that rejects every value by always returning false.
 */
package com.quavetia.stuckyi.presentation.viewmodel

internal object AlwaysFalseLongPredicate : (Long) -> Boolean {
    override fun invoke(it: Long): Boolean = false

}
