/*
 * A contract for calculators that turn parameters holding a parent size into a content size and
 * position.
 */
package com.quavetia.stuckyi.data.sticker

import android.graphics.PointF
import android.util.Size
import android.util.SizeF

interface ContentSizeCalculator<T : ContentSizeCalculator.Params, R : ContentSizeCalculator.Output> {

    interface Params {

        val parentSize: Size
    }

    interface Output {

        val size: SizeF
        val position: PointF
    }

    val params: T

    fun contentPosition(): R
}
