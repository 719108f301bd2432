/*
 * Renders a mosaic decoration inside a decoration host. It decides whether the item may be
 * resized, which control layouts are shown for each editing mode, and what size it measures to.
 * Scaling checks let template mosaics through on any positive draw factor, while other mosaics
 * need a minimum size. Measuring prefers the item's stored mosaic size and otherwise fits the
 * text's aspect ratio. Every control lookup goes through findCachedView, which fills viewCache13
 * lazily, and the scale-handle bounds are written into two reused RectF fields.
 */
package com.quavetia.stuckyi.ui.decoration.view

import android.content.Context
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Size
import android.view.View
import android.view.ViewGroup
import com.quavetia.stuckyi.R
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationRectCalculator

class MosaicDecorationItemView : DecorationItemView {
    /**
     * Primary constructor. It accepts attrs and defStyle but passes neither to the base class, so
     * XML attributes have no effect here.
     */
    constructor(
        uiDecoration: DecorationHost,
        item: DecorationItem,
        parentViewSize: Point,
        preview: Boolean,
        notSelectedShow: Boolean,
        allowControlV: Boolean,
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(
        uiDecoration,
        item,
        parentViewSize,
        preview,
        notSelectedShow,
        allowControlV,
        context
    ) {
    }

    /**
     * Convenience constructor that takes context before notSelectedShow and preview and forwards
     * them in the primary order (preview, notSelectedShow). Swapping the two Booleans at a call
     * site compiles silently.
     */
    constructor(
        uiDecoration: DecorationHost,
        item: DecorationItem,
        parentViewSize: Point,
        context: Context,
        notSelectedShow: Boolean,
        preview: Boolean,
        allowControlV: Boolean
    ) : this(
        uiDecoration,
        item,
        parentViewSize,
        preview,
        notSelectedShow,
        allowControlV,
        context,
        null,
        0
    )

    /**
     * Template mosaics need only a draw factor above 0.01. Other mosaics need both the current
     * size and the scaled width to pass isAtLeast against four button sizes.
     */
    override fun canScaleX(size: Int, baseHeight: Int, baseWidth: Int, drawX: Float): Boolean {
        val mosaic = item as? DecorationMosaicItem
        if (mosaic?.isTemplate == true) {
            return drawX > 0.01f
        }
        // Stored before the width check and left unchanged for templates. Other code reading
        // availableScaleX sees the result for the last non-template call, even when this method
        // returns false.
        availableScaleX = isAtLeast(size, 4 * DecorationItemView.defaultButtonSize)
        val width = computeScaledSize(
            baseWidth,
            drawX,
            DecorationItemView.paddingDelta
        )
        // toInt truncates the scaled width, so a width of 39.9 is tested as 39.
        val widthAvailable = isAtLeast(width.toInt(), 4 * DecorationItemView.defaultButtonSize)
        return availableScaleX!! && widthAvailable
    }

    /**
     * Same rule as canScaleX for the vertical axis. Here availableScaleY is assigned after the
     * scaled height is computed, and it is likewise left untouched for template items.
     */
    override fun canScaleY(size: Int, baseHeight: Int, baseWidth: Int, drawY: Float): Boolean {
        val mosaic = item as? DecorationMosaicItem
        if (mosaic?.isTemplate == true) {
            return drawY > 0.01f
        }
        val scaled = computeScaledSize(
            baseHeight,
            drawY,
            DecorationItemView.paddingDelta
        )
        val scaledAvailable = isAtLeast(scaled.toInt(), 4 * DecorationItemView.defaultButtonSize)
        availableScaleY = isAtLeast(size, 4 * DecorationItemView.defaultButtonSize)
        return scaledAvailable && availableScaleY!!
    }

    /**
     * Hides every control. Delete and transform become INVISIBLE and keep their space in the
     * layout, while the rest become GONE and collapse.
     */
    override fun updateLayoutVisibility() {
        findCachedView(R.id.deleteLayout)!!.setInvisible()
        findCachedView(R.id.transformLayout)!!.setInvisible()
        findCachedView(R.id.copyLayout)!!.setGone()
        findCachedView(R.id.animationLayout)!!.setGone()
        findCachedView(R.id.editLayout)!!.setGone()
        findCachedView(R.id.vertical_deleteLayout)!!.setGone()
        findCachedView(R.id.vertical_transformLayout)!!.setGone()
        findCachedView(R.id.vertical_copyLayout)!!.setGone()
        findCachedView(R.id.vertical_animationLayout)!!.setGone()
        findCachedView(R.id.widthScaleLayout)!!.setGone()
        findCachedView(R.id.heightScaleLayout)!!.setGone()
    }

    /**
     * Returns the size to measure with. Unless widthSpec is already wrap_content, both sides are
     * first forced to wrap_content.
     */
    override fun measurePreSize(
        widthSpec: Int,
        heightSpec: Int,
        textWidth: Int,
        textHeight: Int,
        decorationItem: DecorationItem,
        previewMode: Boolean
    ): Size {
        var targetWidth = widthSpec
        var targetHeight = heightSpec
        // Any width other than wrap_content resets both sides to wrap_content
        if (widthSpec != ViewGroup.LayoutParams.WRAP_CONTENT) {
            targetWidth = ViewGroup.LayoutParams.WRAP_CONTENT
            targetHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        if (uiDecoration is MosaicDecorationView) {
            // The unchecked cast throws ClassCastException if a mosaic host is given an item that
            // is not a DecorationMosaicItem.
            val mosaicSizeData = (item as DecorationMosaicItem).mosaicViewSize
            if (mosaicSizeData == null) {
                // Used when no size has been stored yet. For example, text measuring 200 by 100
                // sends a ratio of 2.0 to fitSize, and the fitted rect is then scaled by
                // createScaledSize. Double division means a textHeight of 0 yields Infinity or NaN
                // instead of throwing.
                val rect = DecorationRectCalculator.fitSize(textWidth.toDouble() / textHeight)
                val data = DecorationMosaicItem.createScaledSize(rect.width, rect.height)
                targetWidth = data.width
                targetHeight = data.height
            } else {
                // A stored mosaic size overrides both specs and the text measurement.
                targetWidth = mosaicSizeData.width
                targetHeight = mosaicSizeData.height
            }
        }
        return Size(targetWidth, targetHeight)
    }

    /**
     * Returns to the idle state: the horizontal delete, transform, copy and edit controls are
     * shown, and the vertical, animation and scale-handle controls are hidden.
     */
    override fun resetEditModeLayouts() {
        editMode = DecorationLayout.EditingMode.NONE
        findCachedView(R.id.vertical_deleteLayout)!!.setGone()
        findCachedView(R.id.vertical_transformLayout)!!.setGone()
        findCachedView(R.id.vertical_copyLayout)!!.setGone()
        findCachedView(R.id.vertical_animationLayout)!!.setGone()
        findCachedView(R.id.deleteLayout)!!.show()
        findCachedView(R.id.transformLayout)!!.show()
        findCachedView(R.id.copyLayout)!!.show()
        findCachedView(R.id.editLayout)!!.show()
        findCachedView(R.id.animationLayout)!!.setGone()
        findCachedView(R.id.widthScaleLayout)!!.setGone()
        findCachedView(R.id.heightScaleLayout)!!.setGone()
        clearStrokeHighlight()
    }

    /**
     * Any non-NONE mode hides delete, copy, animation and edit. Only ONE_SIZE_TRANSFORM_ON shows
     * the width and height scale handles. Modes other than ONE_SIZE_TRANSFORM_ON, TRANSFORM_ON and
     * NONE leave transform and the scale handles as they were.
     */
    override fun applyEditMode(mode: DecorationLayout.EditingMode) {
        editMode = mode
        findCachedView(R.id.vertical_deleteLayout)!!.setGone()
        findCachedView(R.id.vertical_transformLayout)!!.setGone()
        findCachedView(R.id.vertical_copyLayout)!!.setGone()
        findCachedView(R.id.vertical_animationLayout)!!.setGone()
        if (mode != DecorationLayout.EditingMode.NONE) {
            findCachedView(R.id.deleteLayout)!!.setInvisible()
            findCachedView(R.id.copyLayout)!!.setGone()
            findCachedView(R.id.animationLayout)!!.setGone()
            findCachedView(R.id.editLayout)!!.setGone()
            if (mode == DecorationLayout.EditingMode.ONE_SIZE_TRANSFORM_ON) {
                findCachedView(R.id.transformLayout)!!.show()
                findCachedView(R.id.widthScaleLayout)!!.show()
                findCachedView(R.id.heightScaleLayout)!!.show()
            } else if (mode == DecorationLayout.EditingMode.TRANSFORM_ON) {
                findCachedView(R.id.transformLayout)!!.show()
                findCachedView(R.id.widthScaleLayout)!!.setGone()
                findCachedView(R.id.heightScaleLayout)!!.setGone()
            }
        } else {
            findCachedView(R.id.editLayout)!!.show()
            findCachedView(R.id.animationLayout)!!.setGone()
            findCachedView(R.id.deleteLayout)!!.show()
            findCachedView(R.id.transformLayout)!!.show()
            findCachedView(R.id.copyLayout)!!.show()
            findCachedView(R.id.widthScaleLayout)!!.setGone()
            findCachedView(R.id.heightScaleLayout)!!.setGone()
        }
        clearStrokeHighlight()
    }

    /**
     * Always returns the same RectF instance, rewritten on each read, so a caller holding an
     * earlier result sees it change. All -1 marks a handle that is INVISIBLE or GONE. Otherwise
     * the bounds come from getLeft/getTop/getRight/getBottom and are relative to the handle's
     * parent.
     */
    override val scaleWidthLayout: RectF get() {
        if (findCachedView(R.id.widthScaleLayout)!!.getVisibility() != View.VISIBLE) {
            mWidthScaleLayoutRect.set(-1f, -1f, -1f, -1f)
        } else {
            mWidthScaleLayoutRect.set(
                findCachedView(R.id.widthScaleLayout)!!.getLeft().toFloat(),
                findCachedView(R.id.widthScaleLayout)!!.getTop().toFloat(),
                findCachedView(R.id.widthScaleLayout)!!.getRight().toFloat(),
                findCachedView(R.id.widthScaleLayout)!!.getBottom().toFloat()
            )
        }
        return mWidthScaleLayoutRect
    }

    /**
     * Height-handle counterpart of scaleWidthLayout. It uses the same -1 marker and reuses
     * mHeightScaleLayoutRect.
     */
    override val scaleHeightLayout: RectF get() {
        if (findCachedView(R.id.heightScaleLayout)!!.getVisibility() != View.VISIBLE) {
            mHeightScaleLayoutRect.set(-1f, -1f, -1f, -1f)
        } else {
            mHeightScaleLayoutRect.set(
                findCachedView(R.id.heightScaleLayout)!!.getLeft().toFloat(),
                findCachedView(R.id.heightScaleLayout)!!.getTop().toFloat(),
                findCachedView(R.id.heightScaleLayout)!!.getRight().toFloat(),
                findCachedView(R.id.heightScaleLayout)!!.getBottom().toFloat()
            )
        }
        return mHeightScaleLayoutRect
    }

    /**
     * Same steps as applyEditMode: it records the mode, sets the same visibilities for each mode
     * and clears the stroke highlight.
     */
    override fun applyEditModeLayouts(mode: DecorationLayout.EditingMode) {
        editMode = mode
        findCachedView(R.id.vertical_deleteLayout)!!.setGone()
        findCachedView(R.id.vertical_transformLayout)!!.setGone()
        findCachedView(R.id.vertical_copyLayout)!!.setGone()
        findCachedView(R.id.vertical_animationLayout)!!.setGone()
        if (mode != DecorationLayout.EditingMode.NONE) {
            findCachedView(R.id.deleteLayout)!!.setInvisible()
            findCachedView(R.id.copyLayout)!!.setGone()
            findCachedView(R.id.animationLayout)!!.setGone()
            findCachedView(R.id.editLayout)!!.setGone()
            if (mode == DecorationLayout.EditingMode.ONE_SIZE_TRANSFORM_ON) {
                findCachedView(R.id.transformLayout)!!.show()
                findCachedView(R.id.widthScaleLayout)!!.show()
                findCachedView(R.id.heightScaleLayout)!!.show()
            } else if (mode == DecorationLayout.EditingMode.TRANSFORM_ON) {
                findCachedView(R.id.transformLayout)!!.show()
                findCachedView(R.id.widthScaleLayout)!!.setGone()
                findCachedView(R.id.heightScaleLayout)!!.setGone()
            }
        } else {
            findCachedView(R.id.editLayout)!!.show()
            findCachedView(R.id.animationLayout)!!.setGone()
            findCachedView(R.id.deleteLayout)!!.show()
            findCachedView(R.id.transformLayout)!!.show()
            findCachedView(R.id.copyLayout)!!.show()
            findCachedView(R.id.widthScaleLayout)!!.setGone()
            findCachedView(R.id.heightScaleLayout)!!.setGone()
        }
        clearStrokeHighlight()
    }

    /**
     * Allocated once and reused so the scale-layout getters create no objects on each read.
     */
    private val mWidthScaleLayoutRect = RectF()
    private val mHeightScaleLayoutRect = RectF()

    /**
     * Returns a control by id. It checks the map first and on a miss falls back to findViewById.
     * Every caller applies !!, so an id absent from the inflated layout throws
     * NullPointerException there.
     */
    private fun findCachedView(id: Int): View? {
        // viewCache13 can still be null here when the base constructor runs before this class's
        // fields exist.
        var view = viewCache13?.get(id)
        if (view == null) {
            view = findViewById<View>(id)
            // Only found views are cached, so a missing id is searched again on every call. The
            // map is created by the first successful lookup.
            if (view != null) {
                (viewCache13 ?: mutableMapOf<Int, View>().also { viewCache13 = it })[id] = view
            }
        }
        return view
    }

    // Made on first use: the base class's constructor lays out the edit mode (applyEditModeLayouts)
    // before this class's fields are set.
    var viewCache13: MutableMap<Int, View>? = null
}
