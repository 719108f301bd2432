/*
 * True only for a pre-scaled text item whose scaleX is at most the tested value; any other item
 * type makes the cast throw.
 */
package com.quavetia.stuckyi.ui.decoration.view

import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem

internal class PreScaledWidthPredicate(private val second: DecorationItem) : (Float) -> Boolean {

    fun test(any: Float): Boolean {
        return (this.second as DecorationTextItem).textStyle.preScaled && this.second.scaleX <= any
    }

    override fun invoke(any: Float): Boolean = test(any)
}
