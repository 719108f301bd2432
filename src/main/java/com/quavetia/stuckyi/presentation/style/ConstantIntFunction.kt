/*
 * Index-and-size function that ignores both arguments and always returns the value given at
 * construction.
 */
package com.quavetia.stuckyi.presentation.style

class ConstantIntFunction(private val value: Int) : (Int, Int) -> Int {

    override fun invoke(@Suppress("UNUSED_PARAMETER") index: Int, @Suppress("UNUSED_PARAMETER") size: Int): Int {
        return value
    }
}
