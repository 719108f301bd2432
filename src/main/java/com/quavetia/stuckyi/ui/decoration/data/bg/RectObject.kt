/*
 * Describes a rectangular background shape whose colors, outline width, corner radius and rect
 * edges are kept in dp, and derives pixel sizes and margins from the rect. The constructor's init
 * runs calculateMargin, which sets width, height and all four margins. Setting offsetX or offsetY
 * later recomputes only that axis's margins. Parcelling writes just the seven constructor values
 * and reads them back in the same order, so offsets start again at 0 and init rebuilds the derived
 * fields on the receiving side.
 */
package com.quavetia.stuckyi.ui.decoration.data.bg

import android.graphics.Color
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import androidx.annotation.Keep
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.component.util.dp
import kotlin.math.max

@Keep
data class RectObject(
    @ColorInt
    var fillColor: Int,
    val rect: RectF,
    @ColorInt
    var outlineColor: Int = Color.TRANSPARENT,
    var _outlineWidth: Float = 0.0f,
    var _radius: Float = 0.0f,
    val editable: Boolean = true,
    var includeOutlineMargin: Boolean = false
) : Parcelable {

    companion object {
        @Suppress("UNUSED")
        @JvmField
        val CREATOR: Parcelable.Creator<RectObject> = Creator()
    }

    /**
     * On each axis the edge with the smaller inset gets the difference as extra margin, plus half
     * the offset. For example, top 4 and bottom 10 give a top margin of dipToPx(6) plus offsetY /
     * 2 and a bottom margin of offsetY / 2. Integer division drops odd remainders, so an offsetY
     * of 5 gives 2 on each side.
     */
    private fun getTopMargin(): Int {
        return if (rect.top >= rect.bottom) {
            offsetY / 2
        } else {
            DisplayUtil.dipToPx(rect.bottom - rect.top).toInt() + (offsetY / 2)
        }
    }

    private fun getBottomMargin(): Int {
        return if (rect.bottom >= rect.top) {
            offsetY / 2
        } else {
            DisplayUtil.dipToPx(rect.top - rect.bottom).toInt() + (offsetY / 2)
        }
    }

    private fun getLeftMargin(): Int {
        return if (rect.left >= rect.right) {
            offsetX / 2
        } else {
            DisplayUtil.dipToPx(rect.right - rect.left).toInt() + (offsetX / 2)
        }
    }

    private fun getRightMargin(): Int {
        return if (rect.right >= rect.left) {
            offsetX / 2
        } else {
            DisplayUtil.dipToPx(rect.left - rect.right).toInt() + (offsetX / 2)
        }
    }

    /**
     * Each setter stores the value first because the margin getters read this field.
     */
    var offsetX = 0
        set(value) {
            field = value
            marginLeft = getLeftMargin()
            marginRight = getRightMargin()
        }
    var offsetY = 0
        set(value) {
            field = value
            marginTop = getTopMargin()
            marginBottom = getBottomMargin()
        }

    val outlineWidth
        get() = _outlineWidth.dp

    val radius
        get() = _radius.dp

    val paddingLeft
        get() = DisplayUtil.dipToPx(rect.left).toInt()

    val paddingTop
        get() = DisplayUtil.dipToPx(rect.top).toInt()

    val paddingRight
        get() = DisplayUtil.dipToPx(rect.right).toInt()

    val paddingBottom
        get() = DisplayUtil.dipToPx(rect.bottom).toInt()

    var width = 0
    var height = 0

    var marginTop = 0
    var marginBottom = 0
    var marginLeft = 0
    var marginRight = 0

    /**
     * Must stay below the width, height and margin declarations, because property initializers and
     * init blocks run in source order; placed above them, their zero defaults would overwrite the
     * computed values.
     */
    init {
        calculateMargin()
    }

    fun calculateMargin() {
        // Each size is twice the larger inset on its axis; for example, left 4 and right 10 give
        // dipToPx(20).
        width = DisplayUtil.dipToPx(max(rect.left, rect.right) * 2).toInt()
        height = DisplayUtil.dipToPx(max(rect.top, rect.bottom) * 2).toInt()
        marginTop = getTopMargin()
        marginBottom = getBottomMargin()
        marginLeft = getLeftMargin()
        marginRight = getRightMargin()
    }

    /**
     * Passes the same RectF instance, so the original and the copy share it, and the copy's
     * offsets start at 0.
     */
    fun copy(): RectObject {
        return RectObject(fillColor, rect, outlineColor, _outlineWidth, _radius, editable, includeOutlineMargin)
    }

    /**
     * The four values become the edges of a fresh rect. outlineWidth replaces _outlineWidth, so
     * leaving it out gives 0.
     */
    fun copyWithNewMargin(marginLeft: Float, marginTop: Float, marginRight: Float, marginBottom: Float, outlineWidth: Float = 0f): RectObject {
        return RectObject(fillColor, RectF(marginLeft, marginTop, marginRight, marginBottom), outlineColor, outlineWidth, _radius, editable, includeOutlineMargin)
    }

    override fun toString(): String {
        return "fillcolor : $fillColor / outlineColor : $outlineColor"
    }

    override fun describeContents(): Int = 0

    /**
     * The field order here must match the reads in Creator.createFromParcel; booleans are written
     * as 1 or 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(fillColor)
        out.writeParcelable(rect, flags)
        out.writeInt(outlineColor)
        out.writeFloat(_outlineWidth)
        out.writeFloat(_radius)
        out.writeInt(if (editable) 1 else 0)
        out.writeInt(if(includeOutlineMargin) 1 else 0)
    }

    class Creator : Parcelable.Creator<RectObject> {
        /**
         * A null rect in the parcel makes the !! throw a NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): RectObject {
            return RectObject(
                parcel.readInt(),
                parcel.readParcelable(RectObject::class.java.classLoader)!!,
                parcel.readInt(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<RectObject?> {
            return arrayOfNulls(size)
        }
    }
}
