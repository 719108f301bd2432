/*
 * Returns the stored value for index 0 and 0 for any other index; size is ignored.
 */
package com.quavetia.stuckyi.presentation.style

class FirstOrZeroFunction(private val value: Int) : (Int, Int) -> Int {

    override fun invoke(index: Int, @Suppress("UNUSED_PARAMETER") size: Int): Int {
        return if (index == 0) value else 0
    }
}
