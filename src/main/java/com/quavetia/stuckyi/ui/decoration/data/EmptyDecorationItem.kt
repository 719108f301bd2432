/*
 * A DecorationItem of type EMPTY with fixed defaults: no rotation, unit scale, position (300,
 * 300), maximum scales of 5, and an empty tag and info hash. copy returns a fresh instance with
 * these defaults rather than the current field values, and from ignores its arguments. EMPTY is a
 * single shared instance, so any change to its var fields is seen by every user of it.
 */
package com.quavetia.stuckyi.ui.decoration.data

import android.graphics.PointF
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.view.DecorationType

class EmptyDecorationItem : DecorationItem {
    override var rotation: Float = 0f
    override var categoryId: Long? = null
    override var tempCenterPosition: PointF? = null
    override var isCoverMode: Boolean = false
    override var scaleX: Float = 1f
    override var scaleY: Float = 1f
    override var decorationType: DecorationType = DecorationType.EMPTY
    override var tag: String = ""
    override var position: PointF = PointF(300f, 300f)
    override var className: String = EmptyDecorationItem::class.java.name
    override var maxScaleX: Float = 5f
    override var maxScaleY: Float = 5f
    override fun getInfoHash(hasAnimation: Boolean): String = ""
    override fun copy(): DecorationItem = EmptyDecorationItem()

    override fun from(
        glDisplayObject: GLDisplayObject,
        canvasWidth: Int,
        canvasHeight: Int,
        rawWidth: Int,
        rawHeight: Int
    ) {
    }

    companion object {
        val EMPTY = EmptyDecorationItem()
    }
}
