/*
 * Holds one background made of a list of RectObject shapes and keeps derived sizing in step with
 * that list. Any change to the list that goes through replaceList or the constructor is followed
 * by calculateSize, which sets the largest width and height, offsets smaller shapes, and folds
 * shape paddings into padding and maxPadding. The change methods edit shapes in place or swap in a
 * new list. initialRectList keeps shapes that changeFillColor can restore after removeRect has
 * emptied the list. The class is parcelled as srcId, a count and then each shape.
 */
package com.quavetia.stuckyi.ui.decoration.data.bg

import android.graphics.Rect
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.quavetia.stuckyi.ui.decoration.data.DecorationConstants
import androidx.core.graphics.ColorUtils
import kotlin.math.max

@Keep
data class BGSource(
    val srcId: Int,
    var rectList: List<RectObject>
) : Parcelable {
    /**
     * Int.MIN_VALUE on each side means that no shape has been folded in yet. calculateSize only
     * raises these values; only replaceList sets them back, so repeated calculateSize calls keep
     * earlier maxima.
     */
    var padding: Rect = Rect(
        Int.MIN_VALUE,
        Int.MIN_VALUE,
        Int.MIN_VALUE,
        Int.MIN_VALUE
    )
    /**
     * Stays null while the list is empty. Otherwise it is rebuilt from Int.MIN_VALUE on every
     * calculateSize call.
     */
    var maxPadding: Rect? = null

    var maxWidth: Int = 0
    var maxHeight: Int = 0

    /**
     * This is the list that changeFillColor restores from when rectList is empty. The constructor
     * fills it with copies, so edits to rectList do not reach it.
     */
    var initialRectList: List<RectObject>

    init {
        val originList: MutableList<RectObject> = ArrayList(rectList.size)
        rectList.forEach { origin -> originList.add(origin.copy()) }

        initialRectList = originList

        calculateSize()
    }

    private fun calcMaxWidth(): Int {
        var result = 0
        rectList.forEach { rectObject -> result = max(result, rectObject.width) }
        return result
    }

    private fun calcMaxHeight(): Int {
        var result = 0
        rectList.forEach { rectObject -> result = max(result, rectObject.height) }
        return result
    }

    // Offsets smaller rects to the largest size and collects the widest paddings.
    fun calculateSize() {
        // Both values are 0 for an empty list.
        maxWidth = calcMaxWidth()
        maxHeight = calcMaxHeight()

        // The !! below is only reached inside the loop, which runs only when this value is
        // non-null.
        maxPadding =
            if (rectList.isEmpty()) null
            else Rect(Int.MIN_VALUE, Int.MIN_VALUE, Int.MIN_VALUE, Int.MIN_VALUE)
        rectList.forEach { rectObject ->
            if (rectObject.width < maxWidth) rectObject.offsetX = maxWidth - rectObject.width
            if (rectObject.height < maxHeight) rectObject.offsetY = maxHeight - rectObject.height

            maxPadding!!.let { size ->
                size.left = max(size.left, rectObject.paddingLeft)
                size.top = max(size.top, rectObject.paddingTop)
                size.right = max(size.right, rectObject.paddingRight)
                size.bottom = max(size.bottom, rectObject.paddingBottom)
            }

            padding.let { size ->
                size.left = max(rectObject.paddingLeft, size.left)
                size.top = max(rectObject.paddingTop, size.top)
                size.right = max(rectObject.paddingRight, size.right)
                size.bottom = max(rectObject.paddingBottom, size.bottom)
            }
        }
    }

    fun changeOutlineColor(color: Int) {
        rectList.forEach { it.outlineColor = color }
    }

    fun changeFillAlpha(alpha: Int) {
        rectList.forEach { rectObject ->
            val color = ColorUtils.setAlphaComponent(rectObject.fillColor, alpha)
            rectObject.fillColor = color
        }
    }

    /**
     * An empty list is refilled before the colour is applied. It gets copies of initialRectList,
     * or a default shape if that list is empty too.
     */
    fun changeFillColor(color: Int) {
        if (rectList.isEmpty()) {
            if (initialRectList.isEmpty()) {
                val defaultRect = RectObject(
                    -1,
                    createRectF(),
                    _radius = 0f
                )

                // When the list was empty, maxWidth and maxHeight are still 0 from the last
                // calculateSize, so these checks only apply if they were set to other values.
                if (defaultRect.width < maxWidth) defaultRect.offsetX = maxWidth - defaultRect.width
                if (defaultRect.height < maxHeight) defaultRect.offsetY =
                    maxHeight - defaultRect.height

                maxPadding = Rect(
                    Int.MIN_VALUE,
                    Int.MIN_VALUE,
                    Int.MIN_VALUE,
                    Int.MIN_VALUE
                )
                maxPadding?.let { rect ->
                    rect.left = max(rect.left, defaultRect.paddingLeft)
                    rect.top = max(rect.top, defaultRect.paddingTop)
                    rect.right = max(rect.right, defaultRect.paddingRight)
                    rect.bottom = max(rect.bottom, defaultRect.paddingBottom)
                }

                padding.let { rect ->
                    rect.left = max(defaultRect.paddingLeft, rect.left)
                    rect.top = max(defaultRect.paddingTop, rect.top)
                    rect.right = max(defaultRect.paddingRight, rect.right)
                    rect.bottom = max(defaultRect.paddingBottom, rect.bottom)
                }

                // initialRectList gets the same list and shape objects as rectList, so later
                // in-place edits show up in both.
                rectList = listOf(defaultRect)

                initialRectList = rectList
            } else {
                // Copies are restored so that initialRectList stays unchanged and can be restored
                // again.
                val originList: MutableList<RectObject> = ArrayList(initialRectList.size)
                initialRectList.forEach { origin -> originList.add(origin.copy()) }

                replaceList(originList)
            }
        }

        rectList.forEach { rectObject -> rectObject.fillColor = color }
    }

    fun changeRadius(radius: Float) {
        rectList.forEach { it._radius = radius }
    }

    fun changeLabelMargin(margin: Float) {
        // Only the first shape is used, and the whole list becomes that one reshaped shape.
        // Nothing happens on an empty list or when copyWithNewMargin returns null.
        rectList.firstOrNull()?.let {
            val newRect = it.copyWithNewMargin(
                marginLeft = margin + it._outlineWidth,
                marginTop = margin + it._outlineWidth,
                marginRight = margin + it._outlineWidth,
                marginBottom = margin + it._outlineWidth,
                outlineWidth = it._outlineWidth
            )

            if (newRect != null) {
                replaceList(listOf(newRect))
            }
        }
    }

    fun changeOutlineWidth(
        outlineWidth: Float,
        defaultFillBgMargin: Float,
        defaultFillRadius: Float,
        useFillColorWithOutAlpha: Boolean
    ) {
        // With no shapes, it starts from a shape inset by defaultFillBgMargin on all sides.
        val labelRect = rectList.firstOrNull() ?: RectObject(
            -1,
            RectF(
                defaultFillBgMargin,
                defaultFillBgMargin,
                defaultFillBgMargin,
                defaultFillBgMargin
            ),
            _radius = defaultFillRadius
        )

        val currentOutlineWidth = labelRect._outlineWidth

        // Each edge moves by the change in outline width. Example: left 12 with old outline 2 and
        // new outline 5 becomes 15.
        labelRect.copyWithNewMargin(
            marginLeft = labelRect.rect.left + outlineWidth - currentOutlineWidth,
            marginTop = labelRect.rect.top + outlineWidth - currentOutlineWidth,
            marginRight = labelRect.rect.right + outlineWidth - currentOutlineWidth,
            marginBottom = labelRect.rect.bottom + outlineWidth - currentOutlineWidth,
            outlineWidth = outlineWidth
        ).let {
            it.includeOutlineMargin = true
            // With the flag set, the outline takes the fill colour at full opacity (alpha 255).
            // Otherwise it takes the fill colour with its alpha unchanged.
            it.outlineColor = if (useFillColorWithOutAlpha) {
                ColorUtils.setAlphaComponent(labelRect.fillColor, 255)
            } else {
                labelRect.fillColor
            }
            replaceList(listOf(it))
        }
    }

    /**
     * Each shape is copied. Padding, sizes and initialRectList are derived again by the
     * constructor and are not carried over.
     */
    fun copy(): BGSource = BGSource(srcId, rectList.map { origin -> origin.copy() })

    fun removeRect() {
        // This keeps the current shapes themselves, not copies, so a later changeFillColor can
        // bring them back.
        initialRectList = rectList
        replaceList(listOf())
    }

    fun replaceList(rectList: List<RectObject>) {
        // Both paddings are reset here so that calculateSize measures only the new list.
        maxPadding = null
        padding = Rect(
            Int.MIN_VALUE,
            Int.MIN_VALUE,
            Int.MIN_VALUE,
            Int.MIN_VALUE
        )
        this.rectList = rectList
        calculateSize()
    }

    override fun toString(): String = rectList.toString()

    override fun describeContents(): Int = 0

    /**
     * Only srcId and rectList are compared; padding, sizes and initialRectList do not count.
     * hashCode uses the same two fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BGSource) return false

        if (srcId != other.srcId) return false
        if (rectList != other.rectList) return false

        return true
    }

    override fun hashCode(): Int {
        var result = srcId
        result = 31 * result + rectList.hashCode()
        return result
    }

    /**
     * createFromParcel reads fields in exactly this order, so the two methods must change
     * together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(srcId)
        dest.writeInt(rectList.size)
        rectList.forEach { it.writeToParcel(dest, flags) }
    }

    class ParcelCreator : Parcelable.Creator<BGSource> {
        override fun createFromParcel(dest: Parcel): BGSource {
            val srcId = dest.readInt()
            val rectListSize = dest.readInt()
            val rectList = ArrayList<RectObject>(rectListSize).apply {
                repeat(rectListSize) { add(RectObject.CREATOR.createFromParcel(dest)) }
            }

            // Building through the constructor makes initialRectList copies of the parcelled
            // shapes and derives padding again.
            return BGSource(srcId, rectList)
        }

        override fun newArray(size: Int): Array<BGSource?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BGSource> = ParcelCreator()

        /**
         * All four sides get the same inset, margin plus 4.
         */
        fun createRectF(margin: Float = DecorationConstants.MIN_SPACING): RectF {
            val marginA = margin + 4f
            return RectF(
                marginA,
                marginA,
                marginA,
                marginA
            )
        }
    }
}
