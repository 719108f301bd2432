package com.quavetia.stuckyi.ui.decoration.view

import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem

/**
 * A pre-scaled item passes once its scaleX is at most the value. Otherwise the threshold is
 * multiplied by templateExtraScale, or 1 when it is null: 0.5 with extra scale 2 needs 1.0.
 */
internal class WidthFitPredicate(private val first: DecorationItem, private val second: Float) : (Float) -> Boolean {
    fun test(any: Float): Boolean {
        return if ((this.first as DecorationTextItem).textStyle.preScaled && this.first.scaleX <= any) {
            true
        } else {
            any >= second * (this.first.templateExtraScale ?: 1.0f)
        }
    }

    override fun invoke(any: Float): Boolean = test(any)
}
