/*
 * Defines the common shape of a decoration on the editing surface: its transform, scale limits,
 * category and cover-mode flag, plus copy, write-back from a GLDisplayObject and an info hash that
 * implementations provide. equalContents defaults to false, and equalTransform compares scale,
 * rotation and position.
 */
package com.quavetia.stuckyi.ui.decoration.data

import android.graphics.PointF
import androidx.annotation.Keep
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.view.DecorationType

@Keep
interface DecorationItem {
    var className: String

    var decorationType: DecorationType

    var tag: String

    var position: PointF

    var rotation: Float

    var scaleX: Float

    var scaleY: Float

    var maxScaleX: Float

    var maxScaleY: Float

    var categoryId: Long?

    var tempCenterPosition: PointF?

    var isCoverMode: Boolean

    fun copy(): DecorationItem

    fun from(glDisplayObject: GLDisplayObject, surfaceWidth: Int, surfaceHeight: Int, viewWidth: Int, viewHeight: Int)

    companion object {
        // Implementations start maxScaleX and maxScaleY from this 5x limit.
        private const val DEFAULT_MAX_SCALE = 5F

        fun getDefaultMaxScale() = DEFAULT_MAX_SCALE
    }

    fun equalContents(other: DecorationItem): Boolean {
        // Types that do not override this never match any other item's contents.
        return false
    }

    fun equalTransform(other: DecorationItem): Boolean {
        // Uses exact float equality, so even a tiny rounding difference in any component makes
        // transforms unequal.
        return scaleX == other.scaleX &&
                scaleY == other.scaleY &&
                rotation == other.rotation &&
                position.x == other.position.x &&
                position.y == other.position.y
    }

    fun getInfoHash(hasAnimation: Boolean): String
}
