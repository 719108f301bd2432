/*
 * Holds an editable text decoration's text, tag and category along with its on-screen transform
 * (position, rotation, scale and scale limits), and fills that transform from a rendered GL object
 * through from().
 */
package com.quavetia.stuckyi.ui.decoration.data

import android.graphics.PointF

import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.view.DecorationType

class EditTextItem(
    @get:JvmName("textValue")
    val text: String,
    override var tag: String,
    override var categoryId: Long?
) : DecorationItem {
    override var tempCenterPosition: PointF? = null

    override var decorationType: DecorationType = DecorationType.EDIT_TEXT
    override var position: PointF = PointF(300f, 300f)
    override var rotation: Float = 0f
    override var scaleX: Float = 1f
    override var scaleY: Float = 1f
    override var className: String = EditTextItem::class.java.name
    override var maxScaleX: Float = 5f
    override var maxScaleY: Float = 5f
    override var isCoverMode: Boolean = false

    fun getText(): String {
        return text
    }

    /**
     * Only text, tag and categoryId carry over, so the copy starts again at position 300,300 with
     * no rotation and scale 1.
     */
    override fun copy(): DecorationItem {
        return EditTextItem(text, tag, categoryId)
    }

    override fun getInfoHash(hasAnimation: Boolean): String {
        // hash 되는 항목이 없는 text sticker
        return "decoration"
    }

    override fun from(glDisplayObject: GLDisplayObject, surfaceWidth: Int, surfaceHeight: Int, viewWidth: Int, viewHeight: Int) {
        // Adding half the view-minus-surface gap maps surface coordinates into a view with the
        // surface centred in it. For example, view width 1080, surface width 1000 and getPosX 200
        // give x 240.
        position.set(glDisplayObject.getPosX(surfaceWidth) + ((viewWidth - surfaceWidth) / 2f), glDisplayObject.getPosY(surfaceHeight) + ((viewHeight - surfaceHeight) / 2f))
        rotation = glDisplayObject.rotation
        scaleX = glDisplayObject.scaleX
        scaleY = glDisplayObject.scaleY
    }
}
