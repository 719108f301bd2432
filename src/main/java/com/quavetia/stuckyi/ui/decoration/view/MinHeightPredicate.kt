/*
 * Accepts a value at or above the fixed minimum, the boundary included.
 */
package com.quavetia.stuckyi.ui.decoration.view

internal class MinHeightPredicate(private val second: Float) : (Float) -> Boolean {

    fun test(any: Float): Boolean {
        return any >= second
    }

    override fun invoke(any: Float): Boolean = test(any)
}
