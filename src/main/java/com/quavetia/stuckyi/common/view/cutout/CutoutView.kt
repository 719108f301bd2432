/*
 * Reserves vertical space for a screen cutout: the measured height is CutoutHelper's notch height
 * plus an inset set through updateCutoutHeight, and the width follows the parent's spec.
 */
package com.quavetia.stuckyi.common.view.cutout

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View

open class CutoutView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) : View(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    var modeCutoutHeight = 0

    /**
     * Only mode 1 changes anything. It reads rootWindowInsets, so before the view is attached the
     * inset comes out as 0.
     */
    fun updateCutoutHeight(mode: Int) {
        if (1 == mode) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return
            }
            // The display cutout inset is only taken into account below Android R
            modeCutoutHeight = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                rootWindowInsets?.displayCutout?.safeInsetTop ?: 0
            } else {
                0
            }
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Height ignores heightMeasureSpec: an inset of 80 with a notch height of 0 measures 80 px
        // whatever the parent asks.
        setMeasuredDimension(
            View.MeasureSpec.getSize(widthMeasureSpec),
            modeCutoutHeight + CutoutHelper.notchHeight
        )
    }
}
