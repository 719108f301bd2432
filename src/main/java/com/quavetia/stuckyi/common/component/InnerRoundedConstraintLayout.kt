package com.quavetia.stuckyi.common.component

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet

/**
 * RoundedConstraintLayout that rounds the area inside its padding rather than its whole bounds, so
 * the padding stays an unclipped frame around the rounded content.
 */
class InnerRoundedConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RoundedConstraintLayout(context, attrs, defStyleAttr) {

    override fun roundedBounds(out: RectF) {
        out.set(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            (width - paddingRight).toFloat(),
            (height - paddingBottom).toFloat()
        )
    }
}
