/*
 * A ConstraintLayout that draws a stroke outline, a menu of close, replace, copy and scale
 * buttons, and four crop handles around a piece of content, and keeps those parts unstretched
 * while the whole view is scaled and rotated. setupWithSize sizes and places the view, then posts
 * the scale, rotation and the layoutReady flag; the overridden setScaleX and setScaleY check a
 * minimum size, apply the scale and counter-scale the menu and stroke. setMenuMode,
 * updateMenuVisibility and show/hideMenuItem switch visibility and keep hiddenMask in step. The
 * RectF getters report each control's touch area, or a -1 rect when it is hidden. Every child
 * lookup goes through findViewCached.
 */
package com.quavetia.stuckyi.common.view.transform

import android.content.Context
import com.quavetia.stuckyi.extension.show
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.view.StrokeShadowView
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.setGone
import com.fendezo.vitacn.R

open class TransformMenuView<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Stays false until the second runnable posted by setupWithSize runs, and resetState sets it
     * false again. While it is false, isScaleXAllowed and isScaleYAllowed accept any scale, so the
     * first scale applied after setup is never rejected.
     */
    private var layoutReady = false
    /**
     * Only setupWithSize sets this and only resetState clears it, so a non-null value means the
     * view is bound to an item.
     */
    var dataId: Int? = null
        private set

    /**
     * showMenuItem ORs an action's flag into this mask and hideMenuItem clears it. A set bit
     * therefore marks an item that is shown.
     */
    private var hiddenMask: Int = 0

    val viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * getOrPut stores only found views. When findViewById returns null, the non-local return
     * leaves this method with null and caches nothing, so a later call looks again. Callers cast
     * with a non-null `as`, so an id missing from the layout fails at that cast.
     */
    fun findViewCached(id: Int): View? {
        return viewCache.getOrPut(id) {
            findViewById<View?>(id) ?: return null
        }
    }

    /**
     * Padding in px on each side of the stroke. setScaleX, setScaleY and the contents setters add
     * it twice to the stroke's width or height, and applyStrokeStyle replaces it.
     */
    private var borderPx = 4f.dpToPx(context).toInt()

    /**
     * Translations that move the crop handles inward: left and top move by a positive amount and
     * right and bottom by a negative one. applyStrokeStyle shifts all four when the border
     * changes.
     */
    private var cropTopOffset = 5f.dpToPx(context)
    private var cropLeftOffset = 5f.dpToPx(context)
    private var cropRightOffset = 5.5f.dpToPx(context)
    private var cropBottomOffset = 5.5f.dpToPx(context)

    /**
     * Border color used by highlightStroke. resetStrokeColor puts back defaultBorderColor.
     */
    private val highlightColor = Color.parseColor("#6effe4")
    /**
     * Color that resetStrokeColor restores. applyStrokeStyle overwrites it with the item's stroke
     * color.
     */
    private var defaultBorderColor = Color.WHITE

    /**
     * How far each crop touch area reaches toward the content, as a fraction of the handle's width
     * (X) or height (Y). updateCropRatios sets each one to either 0.5 or cropDefaultRatio.
     */
    private var cropRatioX = 0.5f
    private var cropRatioY = 0.5f
    private var cropDefaultRatio = 0.5f

    /**
     * Inflating with this view as root makes the layout's children children of this view.
     * clipChildren = false lets the stroke, which is borderPx wider on each side, and the offset
     * handles draw past this view's bounds.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_transform_menu_container, this)
        clipChildren = false
    }

    /**
     * Returns a Float; callers cut it to Int with toInt().
     */
    private fun scaleByFactor(base: Int, scale: Float) = base * scale
    private fun isAtLeast(value: Int, min: Int) = value >= min
    /**
     * Before layoutReady it accepts anything. After that, both the new width and the base height
     * scaled by the same factor must be at least twice handleSize. For example, with base 200×100,
     * factor 0.2 and handleSize 24, the width is 40, which is below 48, so the scale is refused.
     * As a side effect it records the width result in horizontalFit.
     */
    private fun isScaleXAllowed(
        currentWidth: Int,
        baseWidth: Int,
        baseHeight: Int,
        scaleFactor: Float
    ): Boolean {
        if (!layoutReady) return true

        // The field has just been assigned, so the `!!` below always finds a value.
        horizontalFit = isAtLeast(currentWidth, handleSize * 2)
        val verticalFit = isAtLeast(
            scaleByFactor(baseHeight, scaleFactor).toInt(),
            handleSize * 2
        )

        return horizontalFit!! && verticalFit
    }

    /**
     * Mirror of isScaleXAllowed for height: it checks the scaled height and the base width scaled
     * by the same factor, and records the height result in verticalFit.
     */
    private fun isScaleYAllowed(
        currentHeight: Int,
        baseWidth: Int,
        baseHeight: Int,
        scaleFactor: Float
    ): Boolean {
        if (!layoutReady) return true

        val horizontalFit = isAtLeast(
            scaleByFactor(baseWidth, scaleFactor).toInt(),
            handleSize * 2
        )
        this.verticalFit = isAtLeast(currentHeight, handleSize * 2)

        return horizontalFit && this.verticalFit!!
    }
    
    /**
     * Scale goes through the overridden setters, so the menu and stroke get counter-scaled as
     * well. It runs from the first post in setupWithSize, while layoutReady is still false, so the
     * size checks are skipped.
     */
    private fun applyScaleAndRotation(
        layout: TransformMenuView<*>,
        scaleX: Float,
        scaleY: Float,
        rotation: Float
    ) {
        layout.scaleX = scaleX
        layout.scaleY = scaleY
        layout.rotation = rotation

        // The overridden setters changed the layout params of the menu and stroke, so a new layout
        // pass is needed before show.
        layout.requestLayout()
        layout.show()
    }

    /**
     * Infinities become ±Float.MAX_VALUE and NaN becomes null, which makes both scale setters
     * return without changing anything. No finite Float lies beyond ±MAX_VALUE, so only the
     * infinity tests can match.
     */
    private fun clampFloat(value: Float): Float? = when {
        value < -Float.MAX_VALUE || value == Float.NEGATIVE_INFINITY -> -Float.MAX_VALUE
        value > Float.MAX_VALUE || value == Float.POSITIVE_INFINITY -> Float.MAX_VALUE
        value.isNaN() -> null
        else -> value
    }

    /**
     * Content size on screen is the layout size times the current scale. If either crop rect on an
     * axis already spans half of that size, the axis falls back to 0.5. For example, a 40px handle
     * at ratio 1.0 gives a left rect 20+40+40 = 100 wide, so 200px of content drops it to 0.5.
     * Hidden handles report a zero-width -1 rect and never trigger this.
     */
    fun updateCropRatios() {
        val widthPx = layoutParams.width * scaleX
        val heightPx = layoutParams.height * scaleY

        if (cropLeftRectF.width() >= widthPx / 2 || cropRightRectF.width() >= widthPx / 2) {
            cropRatioX = 0.5f
        } else {
            cropRatioX = cropDefaultRatio
        }

        if (cropBottomRectF.height() >= heightPx / 2 || cropTopRectF.height() >= heightPx / 2) {
            cropRatioY = 0.5f
        } else {
            cropRatioY = cropDefaultRatio
        }
    }

    /**
     * The color is written and a redraw posted only when it differs, so repeated calls cost
     * nothing.
     */
    fun highlightStroke() {
        if ((findViewCached(ViewIds.strokeView) as StrokeShadowView).borderColor != highlightColor) {
            (findViewCached(ViewIds.strokeView) as StrokeShadowView).borderColor = highlightColor
            (findViewCached(ViewIds.strokeView) as StrokeShadowView).postInvalidate()
        }
    }

    /**
     * Does nothing while the stroke is not visible. Unlike setMenuMode, it leaves hiddenMask and
     * the stroke alone. In ONLY_CROP it hides the four button layouts only while showing a hidden
     * menu; a menu that is already visible keeps its buttons as they are.
     */
    fun updateMenuVisibility(menuMode: TransformMode) {
        if ((findViewCached(ViewIds.strokeView) as StrokeShadowView).visibility != View.VISIBLE) return

        when (menuMode) {
            TransformMode.FOCUS, TransformMode.FOCUS_EDITABLE, TransformMode.NOT_FOCUS_CLICKABLE -> {
                if ((findViewCached(ViewIds.menu_layout) as ConstraintLayout).visibility == View.VISIBLE) {
                    (findViewCached(ViewIds.menu_layout) as ConstraintLayout).setGone()
                }
            }

            TransformMode.EDIT -> {
                if ((findViewCached(ViewIds.menu_layout) as ConstraintLayout).visibility != View.VISIBLE) {
                    (findViewCached(ViewIds.menu_layout) as ConstraintLayout).show()
                }
            }

            TransformMode.ONLY_CROP -> {
                if ((findViewCached(ViewIds.menu_layout) as ConstraintLayout).visibility != View.VISIBLE) {
                    (findViewCached(ViewIds.menu_layout) as ConstraintLayout).show()
                    (findViewCached(ViewIds.close_layout) as ConstraintLayout).setGone()
                    (findViewCached(ViewIds.replace_layout) as ConstraintLayout).setGone()
                    (findViewCached(ViewIds.copy_layout) as ConstraintLayout).setGone()
                    (findViewCached(ViewIds.scale_layout) as ConstraintLayout).setGone()
                }
            }
        }
    }

    /**
     * Same guard as highlightStroke: the stroke is written and redrawn only when its color is not
     * already the default.
     */
    fun resetStrokeColor() {
        if ((findViewCached(ViewIds.strokeView) as StrokeShadowView).borderColor != defaultBorderColor) {
            (findViewCached(ViewIds.strokeView) as StrokeShadowView).borderColor = defaultBorderColor
            (findViewCached(ViewIds.strokeView) as StrokeShadowView).postInvalidate()
        }
    }

    /**
     * At 0.4 alpha copyRectF, which requires alpha exactly 1f, reports the -1 rect, so a dimmed
     * copy button takes no touches. showCopyButton restores 1f.
     */
    fun dimCopyButton() {
        (findViewCached(ViewIds.copy) as ImageView).alpha = 0.4f
    }

    /**
     * Clears the action's flag and hides its view. Crop is the only action tied to four views, one
     * per handle.
     */
    fun hideMenuItem(type: TransformAction) {
        hiddenMask = hiddenMask and type.flag.inv()

        when (type) {
            TransformAction.Close -> (findViewCached(ViewIds.close_layout) as ConstraintLayout).setGone()
            TransformAction.Replace -> (findViewCached(ViewIds.replace_layout) as ConstraintLayout).setGone()
            TransformAction.Copy -> (findViewCached(ViewIds.copy_layout) as ConstraintLayout).setGone()
            TransformAction.ScaleAndRotate -> (findViewCached(ViewIds.scale_layout) as ConstraintLayout).setGone()

            TransformAction.Crop -> {
                (findViewCached(ViewIds.crop_left) as ImageView).setGone()
                (findViewCached(ViewIds.crop_top) as ImageView).setGone()
                (findViewCached(ViewIds.crop_bottom) as ImageView).setGone()
                (findViewCached(ViewIds.crop_right) as ImageView).setGone()
            }
        }
    }

    /**
     * Every action flag ends up cleared. The menu and the stroke are hidden too, but this view
     * itself stays visible.
     */
    fun hideAllItems() {
        TransformAction.values().forEach(::hideMenuItem)
        (findViewCached(ViewIds.menu_layout) as ConstraintLayout).setGone()
        (findViewCached(ViewIds.strokeView) as StrokeShadowView).setGone()
    }

    fun showCopyButton() {
        (findViewCached(ViewIds.copy) as ImageView).alpha = 1f
    }

    /**
     * Sets the action's flag and shows its view. Views stay hidden if menu_layout is gone, and
     * every RectF getter also requires the menu to be visible.
     */
    fun showMenuItem(type: TransformAction) {
        hiddenMask = hiddenMask or type.flag

        when (type) {
            TransformAction.Close -> (findViewCached(ViewIds.close_layout) as ConstraintLayout).show()
            TransformAction.Replace -> (findViewCached(ViewIds.replace_layout) as ConstraintLayout).show()
            TransformAction.Copy -> (findViewCached(ViewIds.copy_layout) as ConstraintLayout).show()
            TransformAction.ScaleAndRotate -> (findViewCached(ViewIds.scale_layout) as ConstraintLayout).show()

            TransformAction.Crop -> {
                (findViewCached(ViewIds.crop_left) as ImageView).show()
                (findViewCached(ViewIds.crop_top) as ImageView).show()
                (findViewCached(ViewIds.crop_bottom) as ImageView).show()
                (findViewCached(ViewIds.crop_right) as ImageView).show()
            }
        }
    }

    /**
     * FOCUS modes show only the stroke, and NOT_FOCUS_CLICKABLE hides the menu and the stroke.
     * ONLY_CROP changes just the items and leaves menu_layout and the stroke as they were, so the
     * crop rects stay at -1 until the menu is visible.
     */
    fun setMenuMode(menuMode: TransformMode) {
        when (menuMode) {
            TransformMode.FOCUS, TransformMode.FOCUS_EDITABLE -> {
                (findViewCached(ViewIds.menu_layout) as ConstraintLayout).setGone()
                (findViewCached(ViewIds.strokeView) as StrokeShadowView).show()
            }

            TransformMode.NOT_FOCUS_CLICKABLE -> {
                (findViewCached(ViewIds.menu_layout) as ConstraintLayout).setGone()
                (findViewCached(ViewIds.strokeView) as StrokeShadowView).setGone()
            }

            TransformMode.EDIT -> {
                // 메뉴 보이기
                (findViewCached(ViewIds.menu_layout) as ConstraintLayout).show()
                // 핸들 보이기
                (findViewCached(ViewIds.strokeView) as StrokeShadowView).show()

                // EDIT shows every action, crop handles included, and sets all flags in
                // hiddenMask.
                TransformAction.values().forEach(::showMenuItem)
            }

            TransformMode.ONLY_CROP -> {
                showMenuItem(TransformAction.Crop)

                hideMenuItem(TransformAction.Replace)
                hideMenuItem(TransformAction.ScaleAndRotate)
                hideMenuItem(TransformAction.Copy)
                hideMenuItem(TransformAction.Close)
            }
        }
    }

    /**
     * Scale is applied to this whole view, then menu_layout and the stroke get scaleX = 1/scale
     * and a layout width equal to the scaled content width. With base 200 and scale 2, the menu is
     * laid out 400 wide at scale 0.5, so after the parent's ×2 it is 400 wide on screen while its
     * buttons draw at natural size. The stroke gets 400 + 2·borderPx.
     */
    override fun setScaleX(scaleX: Float) {
        // A NaN scale leaves the view unchanged.
        val clampedScaleX = clampFloat(scaleX) ?: return
        // Holds the reciprocal of the X scale, used as the counter-scale. A scale of 0 gives 1/0 =
        // +Infinity, which is clamped to Float.MAX_VALUE.
        val clampedScaleY = clampFloat(1f / clampedScaleX) ?: return
        // Base size is the layout params size, which setupWithSize and
        // contentsWidth/contentsHeight set.
        val baseWidth = layoutParams.width
        val baseHeight = layoutParams.height

        // A refused scale returns before super, so the view quietly keeps its previous scale.
        if (!isScaleXAllowed(
                scaleByFactor(baseWidth, clampedScaleX).toInt(),
                baseWidth,
                baseHeight,
                clampedScaleX
            )
        ) return

        // The button layouts and handles below are set to scale 1, while the handles get the crop
        // offsets as translation, so each new scale puts them back in place.
        super.setScaleX(clampedScaleX)

        (findViewCached(ViewIds.close_layout) as ConstraintLayout).scaleX = 1f
        (findViewCached(ViewIds.replace_layout) as ConstraintLayout).scaleX = 1f
        (findViewCached(ViewIds.copy_layout) as ConstraintLayout).scaleX = 1f
        (findViewCached(ViewIds.scale_layout) as ConstraintLayout).scaleX = 1f
        (findViewCached(ViewIds.crop_left) as ImageView).scaleX = 1f
        (findViewCached(ViewIds.crop_right) as ImageView).scaleX = 1f
        (findViewCached(ViewIds.crop_top) as ImageView).scaleX = 1f
        (findViewCached(ViewIds.crop_bottom) as ImageView).scaleX = 1f

        (findViewCached(ViewIds.menu_layout) as ConstraintLayout).scaleX = clampedScaleY
        (findViewCached(ViewIds.menu_layout) as ConstraintLayout).layoutParams.width =
            scaleByFactor(baseWidth, clampedScaleX).toInt()
        (findViewCached(ViewIds.menu_layout) as ConstraintLayout).requestLayout()
        (findViewCached(ViewIds.strokeView) as StrokeShadowView).scaleX = clampedScaleY
        (findViewCached(ViewIds.strokeView) as StrokeShadowView).layoutParams.width =
            (baseWidth * clampedScaleX + borderPx * 2).toInt()
        (findViewCached(ViewIds.strokeView) as StrokeShadowView).requestLayout()

        (findViewCached(ViewIds.crop_left) as ImageView).translationX = cropLeftOffset
        (findViewCached(ViewIds.crop_right) as ImageView).translationX = -cropRightOffset
    }

    /**
     * Written by isScaleXAllowed and isScaleYAllowed as a side effect and null until the first
     * check after layoutReady.
     */
    private var horizontalFit: Boolean? = null
    private var verticalFit: Boolean? = null
    /**
     * Minimum size checks compare against twice this value; at its initial 0, any non-negative
     * size passes.
     */
    private var handleSize: Int = 0
    /**
     * Mirror of setScaleX for the vertical axis: menu and stroke heights follow the scaled content
     * height, and the top and bottom handles get their offsets back.
     */
    override fun setScaleY(scaleY: Float) {
        val clampedScaleY = clampFloat(scaleY) ?: return
        val clampedScaleX = clampFloat(1f / clampedScaleY) ?: return
        val baseWidth = layoutParams.width
        val baseHeight = layoutParams.height

        if (!isScaleYAllowed(
                scaleByFactor(baseHeight, clampedScaleY).toInt(),
                baseWidth,
                baseHeight,
                clampedScaleY
            )
        ) return

        super.setScaleY(clampedScaleY)

        (findViewCached(ViewIds.close_layout) as ConstraintLayout).scaleY = 1f
        (findViewCached(ViewIds.replace_layout) as ConstraintLayout).scaleY = 1f
        (findViewCached(ViewIds.copy_layout) as ConstraintLayout).scaleY = 1f
        (findViewCached(ViewIds.scale_layout) as ConstraintLayout).scaleY = 1f
        (findViewCached(ViewIds.crop_left) as ImageView).scaleY = 1f
        (findViewCached(ViewIds.crop_right) as ImageView).scaleY = 1f
        (findViewCached(ViewIds.crop_top) as ImageView).scaleY = 1f
        (findViewCached(ViewIds.crop_bottom) as ImageView).scaleY = 1f

        (findViewCached(ViewIds.menu_layout) as ConstraintLayout).scaleY = clampedScaleX
        (findViewCached(ViewIds.menu_layout) as ConstraintLayout).layoutParams.height =
            scaleByFactor(baseHeight, clampedScaleY).toInt()
        (findViewCached(ViewIds.menu_layout) as ConstraintLayout).requestLayout()
        (findViewCached(ViewIds.strokeView) as StrokeShadowView).scaleY = clampedScaleX
        (findViewCached(ViewIds.strokeView) as StrokeShadowView).layoutParams.height =
            (baseHeight * clampedScaleY + borderPx * 2).toInt()
        (findViewCached(ViewIds.strokeView) as StrokeShadowView).requestLayout()

        (findViewCached(ViewIds.crop_top) as ImageView).translationY = cropTopOffset
        (findViewCached(ViewIds.crop_bottom) as ImageView).translationY = -cropBottomOffset
    }

    /**
     * Getters refill and return these same instances, so a caller that keeps a rect across calls
     * must copy it.
     */
    private val closeBounds = RectF()
    private val replaceBounds = RectF()
    private val copyBounds = RectF()
    private val scaleBounds = RectF()

    private val cropLeftBounds = RectF()
    private val cropRightBounds = RectF()
    private val cropTopBounds = RectF()
    private val cropBottomBounds = RectF()

    /**
     * Scratch matrix reused by mapPoints, so no matrix is allocated per call.
     */
    private val tempMatrix = Matrix()

    /**
     * Changing the base height reapplies the sizing from setScaleY using the current scaleY, but
     * without the minimum size check.
     */
    var contentsHeight: Int
        get() = layoutParams.height
        set(value) {
            layoutParams.height = value
            requestLayout()

            (findViewCached(ViewIds.menu_layout) as ConstraintLayout).scaleY = 1f / scaleY
            (findViewCached(ViewIds.menu_layout) as ConstraintLayout).layoutParams.height =
                (layoutParams.height * scaleY).toInt()
            (findViewCached(
                ViewIds.menu_layout
            ) as ConstraintLayout).requestLayout()
            (findViewCached(
                ViewIds.menu_layout
            ) as ConstraintLayout).invalidate()

            (findViewCached(ViewIds.strokeView) as StrokeShadowView).scaleY =
                1f / scaleY 
            (findViewCached(ViewIds.strokeView) as StrokeShadowView).layoutParams.height =
                (layoutParams.height * scaleY + borderPx * 2).toInt()
            (findViewCached(ViewIds.strokeView) as StrokeShadowView).requestLayout()

            (findViewCached(ViewIds.crop_top) as ImageView).translationY = cropTopOffset
            (findViewCached(ViewIds.crop_bottom) as ImageView).translationY = -cropBottomOffset
        }

    /**
     * Width counterpart of contentsHeight: it reapplies setScaleX's sizing with the current
     * scaleX, also without a size check.
     */
    var contentsWidth: Int
        get() = layoutParams.width
        set(value) {
            layoutParams.width = value
            requestLayout()

            (findViewCached(ViewIds.menu_layout) as ConstraintLayout).scaleX = 1f / scaleX
            (findViewCached(ViewIds.menu_layout) as ConstraintLayout).layoutParams.width =
                (layoutParams.width * scaleX).toInt()
            (findViewCached(
                ViewIds.menu_layout
            ) as ConstraintLayout).requestLayout()
            (findViewCached(
                ViewIds.menu_layout
            ) as ConstraintLayout).invalidate()

            (findViewCached(ViewIds.strokeView) as StrokeShadowView).scaleX =
                1f / scaleX 
            (findViewCached(ViewIds.strokeView) as StrokeShadowView).layoutParams.width =
                (layoutParams.width * scaleX + borderPx * 2).toInt()
            (findViewCached(ViewIds.strokeView) as StrokeShadowView).requestLayout()

            (findViewCached(ViewIds.crop_left) as ImageView).translationX = cropLeftOffset
            (findViewCached(ViewIds.crop_right) as ImageView).translationX = -cropRightOffset
        }

    /**
     * 33dp converted to px once, using the context's density at construction.
     */
    val minMenuWidth: Float = 33f.dpToPx(context)
    val minMenuHeight: Float = 33f.dpToPx(context)

    /**
     * Close's touch area is enlarged by half its width on every side, vertically too, using
     * integer division: width 41 pads by 20. It is in the coordinates of close_layout's parent,
     * and a -1 rect is reported unless both close_layout and menu_layout are visible.
     */
    val closeRectF: RectF
        get() {
            if ((findViewCached(ViewIds.close_layout) as ConstraintLayout).visibility == View.VISIBLE && (findViewCached(ViewIds.menu_layout) as ConstraintLayout).visibility == View.VISIBLE) {
                closeBounds.set(
                    (findViewCached(ViewIds.close_layout) as ConstraintLayout).left.toFloat() - (findViewCached(ViewIds.close_layout) as ConstraintLayout).width / 2,
                    (findViewCached(ViewIds.close_layout) as ConstraintLayout).top.toFloat() - (findViewCached(ViewIds.close_layout) as ConstraintLayout).width / 2,
                    (findViewCached(ViewIds.close_layout) as ConstraintLayout).right.toFloat() + (findViewCached(ViewIds.close_layout) as ConstraintLayout).width / 2,
                    (findViewCached(ViewIds.close_layout) as ConstraintLayout).bottom.toFloat() + (findViewCached(ViewIds.close_layout) as ConstraintLayout).width / 2,
                )
            } else {
                // Same -1 rect the crop handles use to drop out of the touch map; it has zero
                // width and height.
                closeBounds.set(-1f, -1f, -1f, -1f)
            }
            return closeBounds
        }

    /**
     * Replace uses its exact bounds with no padding.
     */
    val replaceRectF: RectF
        get() {
            if ((findViewCached(ViewIds.replace_layout) as ConstraintLayout).visibility == View.VISIBLE && (findViewCached(ViewIds.menu_layout) as ConstraintLayout).visibility == View.VISIBLE) {
                replaceBounds.set(
                    (findViewCached(ViewIds.replace_layout) as ConstraintLayout).left.toFloat(),
                    (findViewCached(ViewIds.replace_layout) as ConstraintLayout).top.toFloat(),
                    (findViewCached(ViewIds.replace_layout) as ConstraintLayout).right.toFloat(),
                    (findViewCached(ViewIds.replace_layout) as ConstraintLayout).bottom.toFloat(),
                )
            } else {
                replaceBounds.set(-1f, -1f, -1f, -1f)
            }
            return replaceBounds
        }

    /**
     * Besides both layouts being visible, the copy icon's alpha must be exactly 1f, so
     * dimCopyButton also turns off touches.
     */
    val copyRectF: RectF
        get() {
            if ((findViewCached(ViewIds.copy_layout) as ConstraintLayout).visibility == View.VISIBLE && (findViewCached(ViewIds.copy) as ImageView).alpha == 1f && (findViewCached(
                    ViewIds.menu_layout
                ) as ConstraintLayout).visibility == View.VISIBLE
            ) {
                copyBounds.set(
                    (findViewCached(ViewIds.copy_layout) as ConstraintLayout).left.toFloat(),
                    (findViewCached(ViewIds.copy_layout) as ConstraintLayout).top.toFloat(),
                    (findViewCached(ViewIds.copy_layout) as ConstraintLayout).right.toFloat(),
                    (findViewCached(ViewIds.copy_layout) as ConstraintLayout).bottom.toFloat(),
                )
            } else {
                copyBounds.set(-1f, -1f, -1f, -1f)
            }
            return copyBounds
        }

    /**
     * Scale uses its exact bounds, under the same visibility rule as replace.
     */
    val scaleRectF: RectF
        get() {
            if ((findViewCached(ViewIds.scale_layout) as ConstraintLayout).visibility == View.VISIBLE && (findViewCached(ViewIds.menu_layout) as ConstraintLayout).visibility == View.VISIBLE) {
                scaleBounds.set(
                    (findViewCached(ViewIds.scale_layout) as ConstraintLayout).left.toFloat(),
                    (findViewCached(ViewIds.scale_layout) as ConstraintLayout).top.toFloat(),
                    (findViewCached(ViewIds.scale_layout) as ConstraintLayout).right.toFloat(),
                    (findViewCached(ViewIds.scale_layout) as ConstraintLayout).bottom.toFloat(),
                )
            } else {
                scaleBounds.set(-1f, -1f, -1f, -1f)
            }
            return scaleBounds
        }

    /**
     * The rect is padded by half the handle on its outer, top and bottom sides, and reaches inward
     * by cropRatioX × width. A 40px handle at ratio 0.5 spans 20 + 40 + 20 = 80px horizontally.
     */
    val cropLeftRectF: RectF
        get() {
            if ((findViewCached(ViewIds.crop_left) as ImageView).visibility == View.VISIBLE && (findViewCached(
                    ViewIds.menu_layout
                ) as ConstraintLayout).visibility == View.VISIBLE
            ) {
                cropLeftBounds.set(
                    (findViewCached(ViewIds.crop_left) as ImageView).left - (findViewCached(
                        ViewIds.crop_left
                    ) as ImageView).width / 2f,
                    (findViewCached(ViewIds.crop_left) as ImageView).top - (findViewCached(
                        ViewIds.crop_left
                    ) as ImageView).height / 2f,
                    (findViewCached(ViewIds.crop_left) as ImageView).right + (findViewCached(ViewIds.crop_left) as ImageView).width * cropRatioX,
                    (findViewCached(ViewIds.crop_left) as ImageView).bottom + (findViewCached(
                        ViewIds.crop_left
                    ) as ImageView).height / 2f,
                )
            } else {
                /** -1,-1,-1,-1 : 히트맵에서 제외 **/
                cropLeftBounds.set(-1f, -1f, -1f, -1f)
            }
            return cropLeftBounds
        }

    /**
     * Mirror of cropLeftRectF: the inward reach is on the left, by cropRatioX × width.
     */
    val cropRightRectF: RectF
        get() {
            if ((findViewCached(ViewIds.crop_right) as ImageView).visibility == View.VISIBLE && (findViewCached(
                    ViewIds.menu_layout
                ) as ConstraintLayout).visibility == View.VISIBLE
            ) {
                cropRightBounds.set(
                    (findViewCached(ViewIds.crop_right) as ImageView).left - (findViewCached(
                        ViewIds.crop_right
                    ) as ImageView).width * cropRatioX,
                    (findViewCached(ViewIds.crop_right) as ImageView).top - (findViewCached(
                        ViewIds.crop_right
                    ) as ImageView).height / 2f,
                    (findViewCached(ViewIds.crop_right) as ImageView).right + (findViewCached(
                        ViewIds.crop_right
                    ) as ImageView).width / 2f,
                    (findViewCached(ViewIds.crop_right) as ImageView).bottom + (findViewCached(
                        ViewIds.crop_right
                    ) as ImageView).height / 2f,
                )
            } else {
                cropRightBounds.set(-1f, -1f, -1f, -1f)
            }
            return cropRightBounds
        }

    /**
     * The top handle reaches downward toward the content by cropRatioY × height, with half-size
     * padding on its other three sides.
     */
    val cropTopRectF: RectF
        get() {
            if ((findViewCached(ViewIds.crop_top) as ImageView).visibility == View.VISIBLE && (findViewCached(
                    ViewIds.menu_layout
                ) as ConstraintLayout).visibility == View.VISIBLE
            ) {
                cropTopBounds.set(
                    (findViewCached(ViewIds.crop_top) as ImageView).left - (findViewCached(
                        ViewIds.crop_top
                    ) as ImageView).width / 2f,
                    (findViewCached(ViewIds.crop_top) as ImageView).top - (findViewCached(
                        ViewIds.crop_top
                    ) as ImageView).height / 2f,
                    (findViewCached(ViewIds.crop_top) as ImageView).right + (findViewCached(
                        ViewIds.crop_top
                    ) as ImageView).width / 2f,
                    (findViewCached(ViewIds.crop_top) as ImageView).bottom + (findViewCached(
                        ViewIds.crop_top
                    ) as ImageView).height * cropRatioY,
                )
            } else {
                cropTopBounds.set(-1f, -1f, -1f, -1f)
            }
            return cropTopBounds
        }

    /**
     * The bottom handle reaches upward by cropRatioY × height, with half-size padding on its other
     * three sides.
     */
    val cropBottomRectF: RectF
        get() {
            if ((findViewCached(ViewIds.crop_bottom) as ImageView).visibility == View.VISIBLE && (findViewCached(
                    ViewIds.menu_layout
                ) as ConstraintLayout).visibility == View.VISIBLE
            ) {
                cropBottomBounds.set(
                    (findViewCached(ViewIds.crop_bottom) as ImageView).left - (findViewCached(
                        ViewIds.crop_bottom
                    ) as ImageView).width / 2f,
                    (findViewCached(ViewIds.crop_bottom) as ImageView).top - (findViewCached(
                        ViewIds.crop_bottom
                    ) as ImageView).height * cropRatioY,
                    (findViewCached(ViewIds.crop_bottom) as ImageView).right + (findViewCached(
                        ViewIds.crop_bottom
                    ) as ImageView).width / 2f,
                    (findViewCached(ViewIds.crop_bottom) as ImageView).bottom + (findViewCached(
                        ViewIds.crop_bottom
                    ) as ImageView).height / 2f,
                )
            } else {
                cropBottomBounds.set(-1f, -1f, -1f, -1f)
            }
            return cropBottomBounds
        }

    /**
     * Once inflation of this view from XML finishes, the menu and stroke start hidden until a mode
     * is set.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        (findViewCached(ViewIds.menu_layout) as ConstraintLayout).setGone()
        (findViewCached(ViewIds.strokeView) as StrokeShadowView).setGone()
    }

    /**
     * mapFn gets the same array twice: first with this view's transform plus its left/top, then
     * with menu_layout's transform plus its left/top. Each combined matrix maps a point from that
     * view's local coordinates into its parent's. A caller may pass, for example,
     * Matrix::mapPoints.
     */
    fun mapPoints(p: FloatArray, mapFn: (Matrix, FloatArray) -> Unit) {
        tempMatrix.set(matrix)
        tempMatrix.postTranslate(left.toFloat(), top.toFloat())
        mapFn(tempMatrix, p)

        tempMatrix.set((findViewCached(ViewIds.menu_layout) as ConstraintLayout).matrix)
        tempMatrix.postTranslate(
            (findViewCached(ViewIds.menu_layout) as ConstraintLayout).left.toFloat(),
            (findViewCached(ViewIds.menu_layout) as ConstraintLayout).top.toFloat()
        )
        mapFn(tempMatrix, p)
    }

    /**
     * layoutReady is cleared first so the scale setters below skip the size check; they also
     * shrink the menu width to 0 and the stroke to 2·borderPx. Calling this before setupWithSize
     * on a reused view makes that setup's posted scale unrefusable again.
     */
    fun resetState() {
        layoutReady = false
        dataId = null
        layoutParams.width = 0
        layoutParams.height = 0
        this.scaleX = 1f
        this.scaleY = 1f
        this.rotation = 0f
        this.x = 0f
        this.y = 0f
        requestLayout()

        this.setGone()
        resetStrokeColor()
    }

    /**
     * The size and position are applied right away. The two posted runnables run later on the UI
     * thread in posting order, so the scale and rotation are applied while layoutReady is still
     * false and only then is it set true. dataId is set before anything else.
     */
    fun setupWithSize(
        scaleX: Float,
        scaleY: Float,
        rotation: Float,
        offsetX: Float,
        offsetY: Float,
        widthPx: Int,
        heightPx: Int,
        dataId: Int
    ) {
        this.dataId = dataId

        layoutParams.width = widthPx
        layoutParams.height = heightPx

        this.x = offsetX
        this.y = offsetY

        requestLayout()

        post { applyScaleAndRotation(this, scaleX, scaleY, rotation) }
        post { layoutReady = true }
    }

    /**
     * Copies the item's stroke color, width and corner radius to the stroke and makes that color
     * the new default. The border padding and crop offsets change here, but they reach the views
     * only when setScaleX/Y or contentsWidth/Height next run.
     */
    fun applyStrokeStyle(prevStrokeUIData: TransformMenuUI) {
        defaultBorderColor = prevStrokeUIData.strokeColor
        (findViewCached(ViewIds.strokeView) as StrokeShadowView).borderColor =
            prevStrokeUIData.strokeColor
        (findViewCached(ViewIds.strokeView) as StrokeShadowView).setStrokeWidth(prevStrokeUIData.strokeWidthDp)
        (findViewCached(ViewIds.strokeView) as StrokeShadowView).setCornerRadius(prevStrokeUIData.strokeRoundDp)

        // The stroke padding, converted from dp to whole px, becomes the new borderPx.
        val targetPx = prevStrokeUIData.strokePaddingDp.dpToPx(context).toInt()

        // Each offset moves by the change in border. For example, going from 8px to 12px subtracts
        // 4px, so the handles move outward as the border grows.
        cropTopOffset += borderPx - targetPx
        cropLeftOffset += (borderPx - targetPx).toFloat()
        cropRightOffset += (borderPx - targetPx).toFloat()
        cropBottomOffset += (borderPx - targetPx).toFloat()

        borderPx = targetPx

        // The new default ratio is tested against the current crop rects, so it may be replaced by
        // 0.5 right away.
        cropDefaultRatio = prevStrokeUIData.cropRectSize
        updateCropRatios()
    }
}
