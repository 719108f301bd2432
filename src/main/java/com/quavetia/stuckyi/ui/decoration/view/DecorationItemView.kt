/*
 * Wraps one decoration view (editable text, image or styled text) in a layout that adds a menu of
 * edit buttons around it: delete, transform, copy, animation and edit. Construction inflates a
 * layout chosen from the template flag and the decoration type. setupDecoration then binds the
 * item to the host view and adds the host view and a sequence image view to the view container,
 * and updateItem later rebinds them and reorders them only when needed. The scale setters are
 * gated by canScaleX/canScaleY and counter-scale the menu. The mode methods toggle horizontal or
 * vertical button groups from editMode and verticalLayout, and the get*LayoutRect methods report
 * their bounds for hit testing. Child lookups all go through findChildView.
 */
package com.quavetia.stuckyi.ui.decoration.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.view.StrokeShadowView
import com.quavetia.stuckyi.data.sticker.CaptionSticker
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.ui.decoration.DecorationTextRenderer.CaptionProperty
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.EditTextItem
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import com.quavetia.stuckyi.ui.decoration.data.bg.BGSource
import com.fendezo.vitacn.R

import kotlin.math.min

import unnamed.CaptionTextMeasurer
import unnamed.DensityUtils

/**
 * Base view for one placed decoration; subclasses are chosen by create and supply measurePreSize
 * and the scale rects. The item must match the host type: setupDecoration and updateItem cast it
 * to EditTextItem, DecorationImageItem or DecorationTextItem by host type and throw
 * ClassCastException on a mismatch. Changing template after construction does not re-inflate the
 * layout; it only affects later calls to updateLayoutsForMode.
 */
abstract class DecorationItemView(
    val uiDecoration: DecorationHost,
    var item: DecorationItem,
    var parentViewSize: Point,
    val fromTool: Boolean = false,
    var onSurfaceChanged: Boolean = false,
    private var template: Boolean = false,
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    // findChildView 결과 캐시
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Factor between the item's own scale and this view's scale, read from whichever item is
     * current at the time of the call. Every other item type uses 1, so view scale and item scale
     * are equal for them. For example, a factor of 2 with a view scaleX of 3 gives an item scale
     * of 1.5 in getItemScaleX.
     */
    private val surfaceScaleFromDecorationBase: Float
        get() {
            return when (val item = item) {
                is DecorationTextItem -> item.surfaceScaleFromDecorationBase
                is DecorationImageItem -> item.surfaceScaleFromDecorationBase
                is DecorationMosaicItem -> item.surfaceScaleFromDecorationBase
                else -> 1f
            }
        }

    /**
     * Created lazily by updateBgView at index 0 of the view container and set back to null when
     * that method removes it. Null means no background view is attached.
     */
    var bgView: BgView? = null
    /**
     * Reset to null each time an item is bound in setupDecoration or updateItem, so a bitmap kept
     * from an earlier binding never outlives a rebind.
     */
    var lastExtractedBitmap: Bitmap? = null
    /**
     * Selects the vertical_* button groups instead of the plain ones. It is false for
     * TextDecoration and ImageDecorationView hosts and taken from item.needVerticalLayout for
     * DecorationTextView hosts.
     */
    private var verticalLayout: Boolean = false
    /**
     * Fallback checks used when the minimum size test fails. canScaleX consults scaleYValidator
     * and canScaleY consults scaleXValidator. When the matching validator is null, that fallback
     * refuses the scale.
     */
    private var scaleXValidator: ((Float) -> Boolean)? = null
    private var scaleYValidator: ((Float) -> Boolean)? = null
    /**
     * The last mode given to applyEditMode, applyEditModeLayouts or resetEditModeLayouts.
     * updateLayoutsForMode applies it again after each bind.
     */
    var editMode: DecorationLayout.EditingMode = DecorationLayout.EditingMode.NONE

    /**
     * Scratch matrix reused by each mapMatrixPoints call, so hit testing allocates nothing. Its
     * contents are overwritten on every use.
     */
    private val matrix: Matrix = Matrix().apply { reset() }
    private val hitRect: RectF = RectF()

    /**
     * Initialized in declaration order ahead of the init block, so the instance already exists
     * when setupDecoration adds it to the container.
     */
    private val sequenceImageView = this.createSequenceImageView()

    /**
     * Results of the last minimum size checks in canScaleX and canScaleY. They stay null until the
     * first check runs.
     */
    protected var availableScaleX: Boolean? = null
    protected var availableScaleY: Boolean? = null

    /**
     * Wrap-content FrameLayout params match the view container, which is a FrameLayout.
     */
    private fun createSequenceImageView(): SequenceImageView {
        return SequenceImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block can
     * use only the members declared above it. The rect fields and the host snapshots below are
     * still unset while it runs. Any subclass override of an open method called from here runs
     * before that subclass's own fields are initialized.
     */
    init {
        // Children are not clipped to this view's bounds.
        clipChildren = false
        // Must precede setupDecoration, which looks up the view container in the inflated layout.
        inflateDecorationView()
        setupDecoration(uiDecoration, item)
        // The menu starts invisible until showMenuLayout is called.
        hideMenuLayout()
    }

    /**
     * Each of these rects is returned by its get*LayoutRect method and overwritten on the next
     * call, so callers share one instance and must copy it if they keep it.
     */
    private val animationLayoutRect: RectF = RectF()
    private val deleteLayoutRect: RectF = RectF()
    private val transformLayoutRect: RectF = RectF()
    private val copyLayoutRect: RectF = RectF()
    private val editLayoutRect: RectF = RectF()

    /**
     * Values read from the host once, at construction. Assigning new values to the host's
     * properties later does not change these fields.
     */
    var mIsTrackingMode: Boolean = uiDecoration.mIsTrackingMode
    var mView: View = uiDecoration.mView
    var source: DecorationSource = uiDecoration.source

    /**
     * Templates hide all four button groups in both orientations. editLayout is left as it is.
     * Otherwise the current editMode is applied again with the rules of applyEditModeLayouts.
     */
    private fun updateLayoutsForMode() {
        if (template) {
            // 템플릿에서는 편집 UI 모두 제거
            findChildView<RelativeLayout>(ViewIds.deleteLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.animationLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.transformLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.copyLayout).setGone()

            findChildView<RelativeLayout>(ViewIds.vertical_deleteLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.vertical_animationLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.vertical_transformLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.vertical_copyLayout).setGone()
        } else {
            applyEditModeLayouts(editMode)
        }
    }

    /**
     * Copies text and pixel font size back into the item only when the host is Transformable and
     * its transform data is DecorationTextView.TransformData. In every other case the item is left
     * as it was.
     */
    private fun syncTextFromTransformData(item: DecorationItem) {
        if (item is DecorationTextItem) {
            val transformData = (uiDecoration as? Transformable<*>)?.transformData
            (transformData as? DecorationTextView.TransformData)?.also {
                item.text = it.text
                item.textStyle.pixelFontSize = it.pixelFontSize
            }
        }
    }

    /**
     * Binds the item to the host according to the host's concrete type, sets verticalLayout, and
     * adds the children to the container in drawing order. The last view added is drawn on top. By
     * default the host view is above the sequence image; isSequenceFront reverses that.
     */
    protected fun setupDecoration(
        uiDecoration: DecorationHost,
        item: DecorationItem
    ) {
        lastExtractedBitmap = null
        // The host view fills the view container. applyTextStyle then moves it with x, y, rotation
        // and scale rather than with layout params.
        uiDecoration.mView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        val viewList = mutableListOf<View>(sequenceImageView, uiDecoration.mView)

        when (uiDecoration) {
            is TextDecoration -> {
                item as EditTextItem
                // Inserts at offset 0 of the host text; if the host text is null, nothing is
                // inserted.
                uiDecoration.text?.insert(0, item.text)
                verticalLayout = false
            }

            is ImageDecorationView -> {
                item as DecorationImageItem
                // For template images the starting item scale is the floor. The validators divide
                // the proposed view scale by the surface factor before comparing. For example, a
                // start scale of 0.8 with a factor of 2 rejects a view scale of 1.5, because 1.5 /
                // 2 = 0.75 is below 0.8.
                if (item.isTemplate) {
                    // 템플릿 모드일 경우, 시작 스케일이 곧 최소 스케일임.
                    var startScaleX = item.scaleX
                    var startScaleY = item.scaleY
                    this.scaleXValidator = { scale -> scale / item.surfaceScaleFromDecorationBase >= startScaleX }
                    this.scaleYValidator = { scale -> scale / item.surfaceScaleFromDecorationBase >= startScaleY }
                }
                uiDecoration.setImageResId(item.resId)
                verticalLayout = false
            }

            is DecorationTextView -> {
                item as DecorationTextItem
                // onSurfaceChanged is passed only here; updateItem calls bindTextItem without it.
                uiDecoration.bindTextItem(item, onSurfaceChanged)
                // Sized from the host's text size and from the style's helper, so it runs after
                // bindTextItem has applied the item.
                updateBgView(
                    decorationTextView = uiDecoration,
                    source = item.textStyle.bgSource,
                    item = item
                )
                sequenceImageView.bindTextStyle(item.textStyle, parentViewSize)
                // Deferred through post because applyTextStyle reads the widths and heights of the
                // container and the host. Running later on the UI thread gives layout a chance to
                // measure them first.
                uiDecoration.post {
                    applyTextStyle(item)
                }
                // Puts the sequence image view above the host view.
                if (item.isSequenceFront()) {
                    viewList.clear()
                    viewList.add(uiDecoration.mView)
                    viewList.add(sequenceImageView)
                }
                verticalLayout = item.needVerticalLayout

                // Only this path sets the validators for text items. updateItem does not call it
                // again, so the validators keep the item and start scales captured here.
                updateFitPredicates(item)
            }
        }

        viewList.forEach {
            findChildView<FrameLayout>(ViewIds.viewContainer).addView(it)
        }

        // Runs last because it depends on the verticalLayout value chosen above.
        updateLayoutsForMode()
    }

    /**
     * For templates the starting item scale is the floor, as with images. Otherwise the proposed
     * view scale must reach the surface factor, which means an item scale of at least 1. For
     * example, with a factor of 1.5 a view scale of 1.4 is rejected and 1.6 is accepted.
     */
    private fun updateFitPredicates(
        item: DecorationTextItem
    ) {
        if (item.isTemplate) {
            // 템플릿 모드일 경우, 시작 스케일이 곧 최소 스케일임.
            val startScaleX = item.scaleX
            val startScaleY = item.scaleY

            this.scaleXValidator = { scale -> scale / item.surfaceScaleFromDecorationBase >= startScaleX }
            this.scaleYValidator = { scale -> scale / item.surfaceScaleFromDecorationBase >= startScaleY }
        } else {
            this.scaleXValidator = { scale -> scale >= item.surfaceScaleFromDecorationBase }
            this.scaleYValidator = { scale -> scale >= item.surfaceScaleFromDecorationBase }
        }
    }

    /**
     * Changes only the alpha; isAnimationButtonVisible reads it back by comparing with 1. Touch
     * handling is not changed here.
     */
    fun setAnimationButtonEnabled(enabled: Boolean) {
        if (enabled) {
            findChildView<ImageView>(ViewIds.animation_btn).alpha = 1f
        } else {
            findChildView<ImageView>(ViewIds.animation_btn).alpha = 0.4f
        }
    }

    /**
     * Changes only the alpha, which isCopyButtonVisible reads back. Touch handling is not changed
     * here.
     */
    fun setCopyButtonEnabled(enabled: Boolean) {
        if (enabled) {
            findChildView<ImageView>(ViewIds.copy_btn).alpha = 1f
        } else {
            findChildView<ImageView>(ViewIds.copy_btn).alpha = 0.4f
        }
    }

    /**
     * Snow styles place the host view from the first location of each render item. Each item
     * overwrites the previous one, so the last item that has a location decides the final
     * position, rotation and scale. Every other style recenters the host view in the container and
     * clears its rotation and scale.
     */
    protected fun applyTextStyle(textItem: DecorationTextItem) {
        val textStyle = textItem.textStyle
        val decoration = uiDecoration
        // 상태값생성이 스노우 스타일일때만 가져오기
        if (textStyle is SnowTextStyle) {
            val snowTextStyle = textStyle
            snowTextStyle.textSticker.items.forEach { textRenderItem ->
                textRenderItem.locations.firstOrNull()?.let { location ->
                    val rotation = location.rotation
                    val scale = location.scale

                    // With parent size 1080x1920, measuredWidth 540 and a background, the portrait
                    // branch gives 540 / 1080 * 1 = 0.5. A 1920x1080 parent takes the landscape
                    // branch: 540 / 1920 * 1920 / 1080 = 0.5. A parent width or height of zero
                    // makes these float divisions give infinity or NaN.
                    val scaleFactor = if (sequenceImageView.getBackgroundWidth(textStyle, parentViewSize) > 0) {
                        if (parentViewSize.x <= parentViewSize.y) {
                            (snowTextStyle.measuredWidth.toFloat() / parentViewSize.x) * (parentViewSize.x.toFloat() / parentViewSize.x)
                        } else {
                            snowTextStyle.measuredWidth.toFloat() / parentViewSize.x * parentViewSize.x / parentViewSize.y
                        }
                    } else {
                        snowTextStyle.measuredWidth.toFloat() / parentViewSize.x
                    }
                    // The location position is a fraction of the parent size scaled by
                    // scaleFactor. For example, position (0.25, 0.5) on 1080x1920 with a factor of
                    // 0.5 gives 135 and 480 before the left/top offset is added.
                    val x = parentViewSize.x * location.position.x * scaleFactor
                    val y = parentViewSize.y * location.position.y * scaleFactor

                    // View.x is left plus translationX, so the layout left and top are added to
                    // place the view at that offset from its own layout position.
                    decoration.mView.x = x + decoration.mView.left
                    decoration.mView.y = y + decoration.mView.top
                    decoration.mView.rotation = rotation
                    decoration.mView.scaleX = scale
                    decoration.mView.scaleY = scale
                }
            }
        } else {
            // 나머지는 다 원복해버리기
            decoration.mView.x = findChildView<FrameLayout>(ViewIds.viewContainer).width / 2f - decoration.mView.width / 2f
            // The centering uses measured sizes. For example, a container height of 300 and a view
            // height of 100 give y = 100.
            decoration.mView.y = findChildView<FrameLayout>(ViewIds.viewContainer).height / 2f - decoration.mView.height / 2f
            decoration.mView.rotation = 0f
            decoration.mView.scaleX = 1f
            decoration.mView.scaleY = 1f
        }
    }

    /**
     * Sets and redraws only when the color differs, so repeated calls during a gesture do not keep
     * invalidating. postInvalidate can also be called off the UI thread.
     */
    fun highlightStroke() {
        if (findChildView<StrokeShadowView>(ViewIds.strokeView).borderColor != highlightColor) {
            findChildView<StrokeShadowView>(ViewIds.strokeView).borderColor = highlightColor
            findChildView<StrokeShadowView>(ViewIds.strokeView).postInvalidate()
        }
    }

    /**
     * White is the unhighlighted border color. applyEditMode, applyEditModeLayouts and
     * resetEditModeLayouts each end with this call.
     */
    fun clearStrokeHighlight() {
        if (findChildView<StrokeShadowView>(ViewIds.strokeView).borderColor != Color.WHITE) {
            findChildView<StrokeShadowView>(ViewIds.strokeView).borderColor = Color.WHITE
            findChildView<StrokeShadowView>(ViewIds.strokeView).postInvalidate()
        }
    }

    /**
     * The minimum is twice the button size for vertical transform text and half of it otherwise.
     * For example, with an 84 px button the minimum is 168 or 42. The check passes when both the
     * proposed scaled width and the scaled height meet it; otherwise scaleYValidator decides. As a
     * side effect it records the width result in availableScaleX.
     */
    open fun canScaleX(
        scaledWidth: Int,
        width: Int,
        height: Int,
        scale: Float
    ): Boolean {
        val minimumSize: Int = if (isVerticalTransformMode()) defaultButtonSize * 2 else defaultButtonSize / 2
        availableScaleX = isAtLeast(scaledWidth, minimumSize)
        // The height is scaled with the same padding-aware formula as the width.
        val availableScaledHeight = isAtLeast(
            computeScaledSize(height, scale, paddingDelta).toInt(), minimumSize
        )

        // XY 모두 허락이 된다.
        return if (availableScaleX == true && availableScaledHeight) {
            true
        } else {
            // A null validator yields false, so the scale is refused.
            scaleYValidator?.invoke(scale) == true
        }
    }

    /**
     * Mirror of canScaleX: the width is derived from the scale and the given height is checked,
     * with scaleXValidator as the fallback. As a side effect it records the height result in
     * availableScaleY.
     */
    open fun canScaleY(
        scaledHeight: Int,
        width: Int,
        height: Int,
        scale: Float
    ): Boolean {
        val minimumSize: Int = if (isVerticalTransformMode()) defaultButtonSize * 2 else defaultButtonSize / 2
        val availableScaledWidth = isAtLeast(
            computeScaledSize(width, scale, paddingDelta).toInt(), minimumSize
        )
        availableScaleY = isAtLeast(scaledHeight, minimumSize)

        return if (availableScaledWidth && availableScaleY == true) {
            true
        } else {
            // A null validator yields false, so the scale is refused.
            scaleXValidator?.invoke(scale) == true
        }
    }

    /**
     * Hands p to mapMatrixPoints, which runs mapFn twice, then tests the result against a rect
     * anchored at 0,0. The rect takes the menu layout's size, or this view's layout params while
     * the menu still has zero size. The caller's mapFn decides the direction of each mapping, and
     * if it writes into p, the caller's array holds the mapped point afterwards.
     */
    fun containsPoint(p: FloatArray, mapFn: (Matrix, FloatArray) -> Unit): Boolean {
        mapMatrixPoints(p, mapFn)

        val width = if (findChildView<ConstraintLayout>(ViewIds.menuLayout).width != 0)
            findChildView<ConstraintLayout>(ViewIds.menuLayout).width
        else
            layoutParams.width
        val height = if (findChildView<ConstraintLayout>(ViewIds.menuLayout).height != 0)
            findChildView<ConstraintLayout>(ViewIds.menuLayout).height
        else
            layoutParams.height
        hitRect.set(0f, 0f, width.toFloat(), height.toFloat())
        return hitRect.contains(p[0], p[1])
    }

    /**
     * Delete and transform become invisible, so they keep their space; the others become gone.
     * editLayout is hidden only for cover mode items.
     */
    open fun updateLayoutVisibility() {
        findChildView<RelativeLayout>(ViewIds.deleteLayout).setInvisible()
        findChildView<RelativeLayout>(ViewIds.transformLayout).setInvisible()
        findChildView<RelativeLayout>(ViewIds.copyLayout).setGone()
        findChildView<RelativeLayout>(ViewIds.animationLayout).setGone()
        if (item.isCoverMode) {
            findChildView<RelativeLayout>(ViewIds.editLayout).setGone()
        }
        findChildView<RelativeLayout>(ViewIds.vertical_deleteLayout).setGone()
        findChildView<RelativeLayout>(ViewIds.vertical_transformLayout).setGone()
        findChildView<RelativeLayout>(ViewIds.vertical_copyLayout).setGone()
        findChildView<RelativeLayout>(ViewIds.vertical_animationLayout).setGone()
    }

    open fun hideMenuLayout() {
        findChildView<ConstraintLayout>(ViewIds.menuLayout).setInvisible()
    }

    fun hideViewContainer() {
        findChildView<FrameLayout>(ViewIds.viewContainer).setInvisible()
    }

    /**
     * Chooses the template layout, the mosaic layout or the default layout. Inflating with this
     * view as root but attachToRoot false makes the inflated root receive layout params generated
     * by this parent; it is then added explicitly.
     */
    fun inflateDecorationView() {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            if (template) {
                R.layout.view_decoration_template
            } else {
                if (item.decorationType == DecorationType.MOSAIC) {
                    R.layout.view_decoration_mosaic
                } else {
                    R.layout.view_decoration
                }
            },
            this,
            false
        ).also {
            addView(it)
        }
    }

    /**
     * Compares alpha, not visibility, so it pairs with setAnimationButtonEnabled.
     */
    fun isAnimationButtonVisible(): Boolean {
        return findChildView<ImageView>(ViewIds.animation_btn).alpha == 1f
    }

    fun isCopyButtonVisible(): Boolean {
        return findChildView<ImageView>(ViewIds.copy_btn).alpha == 1f
    }

    fun isTemplate(): Boolean {
        return template
    }

    /**
     * Changes only the flag; the inflated layout stays as it is until the item is bound again.
     */
    fun setTemplate(template: Boolean) {
        this.template = template
    }

    fun isVerticalLayout(): Boolean {
        return verticalLayout
    }

    fun setVerticalLayout(verticalLayout: Boolean) {
        this.verticalLayout = verticalLayout
    }

    /**
     * Applies this view's own transform translated by its left/top, then the menu layout's
     * transform translated by its left/top. The order matters: swapping the two steps maps the
     * point through the frames in reverse.
     */
    fun mapMatrixPoints(p: FloatArray, mapFn: (Matrix, FloatArray) -> Unit) {
        matrix.set(getMatrix())
        matrix.postTranslate(left.toFloat(), top.toFloat())
        mapFn(matrix, p)
        matrix.set(findChildView<ConstraintLayout>(ViewIds.menuLayout).matrix)
        matrix.postTranslate(
            findChildView<ConstraintLayout>(ViewIds.menuLayout).left.toFloat(),
            findChildView<ConstraintLayout>(ViewIds.menuLayout).top.toFloat()
        )
        mapFn(matrix, p)
    }

    /**
     * Sets editMode to NONE and shows the full menu. In vertical layout all four vertical groups
     * are shown. In horizontal layout delete, transform and copy are shown, plus editLayout for
     * editable hosts or cover mode items and animationLayout otherwise. Unlike
     * applyEditModeLayouts(NONE), the vertical branch leaves editLayout as it was.
     */
    open fun resetEditModeLayouts() {
        editMode = DecorationLayout.EditingMode.NONE
        if (verticalLayout) {
            findChildView<RelativeLayout>(ViewIds.deleteLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.transformLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.copyLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.animationLayout).setGone()

            findChildView<RelativeLayout>(ViewIds.vertical_animationLayout).show()
            findChildView<RelativeLayout>(ViewIds.vertical_deleteLayout).show()
            findChildView<RelativeLayout>(ViewIds.vertical_transformLayout).show()
            findChildView<RelativeLayout>(ViewIds.vertical_copyLayout).show()
        } else {
            findChildView<RelativeLayout>(ViewIds.vertical_deleteLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.vertical_transformLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.vertical_copyLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.vertical_animationLayout).setGone()

            findChildView<RelativeLayout>(ViewIds.deleteLayout).show()
            findChildView<RelativeLayout>(ViewIds.transformLayout).show()
            findChildView<RelativeLayout>(ViewIds.copyLayout).show()

            if (uiDecoration is EditableDecoration) {
                findChildView<RelativeLayout>(ViewIds.editLayout).show()
                findChildView<RelativeLayout>(ViewIds.animationLayout).setGone()
            } else if (item.isCoverMode) {
                findChildView<RelativeLayout>(ViewIds.editLayout).show()
                findChildView<RelativeLayout>(ViewIds.animationLayout).setGone()
            } else {
                findChildView<RelativeLayout>(ViewIds.animationLayout).show()
                findChildView<RelativeLayout>(ViewIds.editLayout).setGone()
            }
        }
        clearStrokeHighlight()
    }

    /**
     * DELETE_TRANSFORM_ON shows delete and transform. TRANSFORM_ON keeps delete invisible, so the
     * transform group does not shift. Any other mode leaves those two groups as they were. Copy
     * and animation are hidden in both orientations, and editLayout is hidden only for cover mode
     * items.
     */
    open fun applyEditMode(mode: DecorationLayout.EditingMode) {
        editMode = mode

        if (verticalLayout) {
            findChildView<RelativeLayout>(ViewIds.deleteLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.transformLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.copyLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.animationLayout).setGone()

            when (mode) {
                DecorationLayout.EditingMode.DELETE_TRANSFORM_ON -> {
                    findChildView<RelativeLayout>(ViewIds.vertical_deleteLayout).show()
                    findChildView<RelativeLayout>(ViewIds.vertical_transformLayout).show()
                }
                DecorationLayout.EditingMode.TRANSFORM_ON -> {
                    findChildView<RelativeLayout>(ViewIds.vertical_deleteLayout).setInvisible()
                    findChildView<RelativeLayout>(ViewIds.vertical_transformLayout).show()
                }
                else -> Unit
            }
            findChildView<RelativeLayout>(ViewIds.vertical_copyLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.vertical_animationLayout).setGone()
        } else {
            findChildView<RelativeLayout>(ViewIds.vertical_deleteLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.vertical_transformLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.vertical_copyLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.vertical_animationLayout).setGone()

            when (mode) {
                DecorationLayout.EditingMode.DELETE_TRANSFORM_ON -> {
                    findChildView<RelativeLayout>(ViewIds.deleteLayout).show()
                    findChildView<RelativeLayout>(ViewIds.transformLayout).show()
                }
                DecorationLayout.EditingMode.TRANSFORM_ON -> {
                    findChildView<RelativeLayout>(ViewIds.deleteLayout).setInvisible()
                    findChildView<RelativeLayout>(ViewIds.transformLayout).show()
                }
                else -> Unit
            }
            findChildView<RelativeLayout>(ViewIds.copyLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.animationLayout).setGone()

            if (item.isCoverMode) {
                findChildView<RelativeLayout>(ViewIds.editLayout).setGone()
            }
        }
        clearStrokeHighlight()
    }

    /**
     * Returns the group's bounds relative to its own parent, or -1 on every side when the group is
     * invisible or gone. The result is never null and is the same shared instance on every call.
     */
    fun getAnimationLayoutRect(): RectF? {
        if (verticalLayout) {
            if (findChildView<RelativeLayout>(ViewIds.vertical_animationLayout).visibility == View.VISIBLE) {
                animationLayoutRect.set(
                    findChildView<RelativeLayout>(ViewIds.vertical_animationLayout).left.toFloat(),
                    findChildView<RelativeLayout>(ViewIds.vertical_animationLayout).top.toFloat(),
                    findChildView<RelativeLayout>(ViewIds.vertical_animationLayout).right.toFloat(),
                    findChildView<RelativeLayout>(ViewIds.vertical_animationLayout).bottom.toFloat()
                )
            } else {
                animationLayoutRect.set(-1f, -1f, -1f, -1f)
            }
        } else {
            if (findChildView<RelativeLayout>(ViewIds.animationLayout).visibility == View.VISIBLE) {
                animationLayoutRect.set(
                    findChildView<RelativeLayout>(ViewIds.animationLayout).left.toFloat(),
                    findChildView<RelativeLayout>(ViewIds.animationLayout).top.toFloat(),
                    findChildView<RelativeLayout>(ViewIds.animationLayout).right.toFloat(),
                    findChildView<RelativeLayout>(ViewIds.animationLayout).bottom.toFloat()
                )
            } else {
                animationLayoutRect.set(-1f, -1f, -1f, -1f)
            }
        }
        return animationLayoutRect
    }

    fun getBgSource(): BGSource? {
        return bgView?.getBgSource()
    }

    /**
     * Null when the item is not a text item or the host is not a DecorationTextView.
     */
    fun getCaptionProperty(): CaptionProperty? {
        val textStyle = (item as? DecorationTextItem)?.textStyle ?: return null
        return (uiDecoration as? DecorationTextView)?.resolveCaptionProperty(textStyle)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Transformable.TransformData> getChildTransformData(): T? {
        // Unchecked: a mismatched T fails where the result is used. Null when the host is not a
        // Transformable.
        return (uiDecoration as? Transformable<*>)?.transformData as T?
    }

    /**
     * Same contract as getAnimationLayoutRect, applied to the copy group.
     */
    fun getCopyLayoutRect(): RectF? {
        if (verticalLayout) {
            if (findChildView<RelativeLayout>(ViewIds.vertical_copyLayout).visibility == View.VISIBLE) {
                copyLayoutRect.set(
                    findChildView<RelativeLayout>(ViewIds.vertical_copyLayout).left.toFloat(),
                    findChildView<RelativeLayout>(ViewIds.vertical_copyLayout).top.toFloat(),
                    findChildView<RelativeLayout>(ViewIds.vertical_copyLayout).right.toFloat(),
                    findChildView<RelativeLayout>(ViewIds.vertical_copyLayout).bottom.toFloat()
                )
            } else {
                copyLayoutRect.set(-1f, -1f, -1f, -1f)
            }
        } else {
            if (findChildView<RelativeLayout>(ViewIds.copyLayout).visibility == View.VISIBLE) {
                copyLayoutRect.set(
                    findChildView<RelativeLayout>(ViewIds.copyLayout).left.toFloat(),
                    findChildView<RelativeLayout>(ViewIds.copyLayout).top.toFloat(),
                    findChildView<RelativeLayout>(ViewIds.copyLayout).right.toFloat(),
                    findChildView<RelativeLayout>(ViewIds.copyLayout).bottom.toFloat()
                )
            } else {
                copyLayoutRect.set(-1f, -1f, -1f, -1f)
            }
        }
        return copyLayoutRect
    }

    /**
     * Same contract as getAnimationLayoutRect, applied to the delete group.
     */
    fun getDeleteLayoutRect(): RectF? {
        if (verticalLayout) {
            if (findChildView<RelativeLayout>(ViewIds.vertical_deleteLayout).visibility == View.VISIBLE) {
                deleteLayoutRect.set(
                    findChildView<RelativeLayout>(ViewIds.vertical_deleteLayout).left.toFloat(),
                    findChildView<RelativeLayout>(ViewIds.vertical_deleteLayout).top.toFloat(),
                    findChildView<RelativeLayout>(ViewIds.vertical_deleteLayout).right.toFloat(),
                    findChildView<RelativeLayout>(ViewIds.vertical_deleteLayout).bottom.toFloat()
                )
            } else {
                deleteLayoutRect.set(-1f, -1f, -1f, -1f)
            }
        } else {
            if (findChildView<RelativeLayout>(ViewIds.deleteLayout).visibility == View.VISIBLE) {
                deleteLayoutRect.set(
                    findChildView<RelativeLayout>(ViewIds.deleteLayout).left.toFloat(),
                    findChildView<RelativeLayout>(ViewIds.deleteLayout).top.toFloat(),
                    findChildView<RelativeLayout>(ViewIds.deleteLayout).right.toFloat(),
                    findChildView<RelativeLayout>(ViewIds.deleteLayout).bottom.toFloat()
                )
            } else {
                deleteLayoutRect.set(-1f, -1f, -1f, -1f)
            }
        }
        return deleteLayoutRect
    }

    /**
     * There is no vertical edit group, so only the horizontal one is checked.
     */
    fun getEditLayoutRect(): RectF? {
        if (findChildView<RelativeLayout>(ViewIds.editLayout).visibility == View.VISIBLE) {
            editLayoutRect.set(
                findChildView<RelativeLayout>(ViewIds.editLayout).left.toFloat(),
                findChildView<RelativeLayout>(ViewIds.editLayout).top.toFloat(),
                findChildView<RelativeLayout>(ViewIds.editLayout).right.toFloat(),
                findChildView<RelativeLayout>(ViewIds.editLayout).bottom.toFloat()
            )
        } else {
            editLayoutRect.set(-1f, -1f, -1f, -1f)
        }
        return editLayoutRect
    }

    /**
     * Converts the view scale to item units; for example, a view scaleX of 3 with a factor of 2
     * gives 1.5.
     */
    fun getItemScaleX(): Float {
        return scaleX / surfaceScaleFromDecorationBase
    }

    fun getItemScaleY(): Float {
        return scaleY / surfaceScaleFromDecorationBase
    }

    /**
     * In horizontal layout the vertical transform group's bounds are preferred when both groups
     * are visible. Otherwise the result follows the same -1 convention as the other rect getters.
     */
    fun getTransformLayoutRect(): RectF? {
        if (verticalLayout) {
            if (findChildView<RelativeLayout>(ViewIds.vertical_transformLayout).visibility == View.VISIBLE) {
                transformLayoutRect.set(
                    findChildView<RelativeLayout>(ViewIds.vertical_transformLayout).left.toFloat(),
                    findChildView<RelativeLayout>(ViewIds.vertical_transformLayout).top.toFloat(),
                    findChildView<RelativeLayout>(ViewIds.vertical_transformLayout).right.toFloat(),
                    findChildView<RelativeLayout>(ViewIds.vertical_transformLayout).bottom.toFloat()
                )
            } else {
                transformLayoutRect.set(-1f, -1f, -1f, -1f)
            }
        } else {
            if (findChildView<RelativeLayout>(ViewIds.transformLayout).visibility == View.VISIBLE) {
                if (findChildView<RelativeLayout>(ViewIds.vertical_transformLayout).visibility == View.VISIBLE) {
                    transformLayoutRect.set(
                        findChildView<RelativeLayout>(ViewIds.vertical_transformLayout).left.toFloat(),
                        findChildView<RelativeLayout>(ViewIds.vertical_transformLayout).top.toFloat(),
                        findChildView<RelativeLayout>(ViewIds.vertical_transformLayout).right.toFloat(),
                        findChildView<RelativeLayout>(ViewIds.vertical_transformLayout).bottom.toFloat()
                    )
                } else {
                    transformLayoutRect.set(
                        findChildView<RelativeLayout>(ViewIds.transformLayout).left.toFloat(),
                        findChildView<RelativeLayout>(ViewIds.transformLayout).top.toFloat(),
                        findChildView<RelativeLayout>(ViewIds.transformLayout).right.toFloat(),
                        findChildView<RelativeLayout>(ViewIds.transformLayout).bottom.toFloat()
                    )
                }
            } else {
                transformLayoutRect.set(-1f, -1f, -1f, -1f)
            }
        }
        return transformLayoutRect
    }

    fun getType(): DecorationType {
        return uiDecoration.type
    }

    /**
     * Writes the view's current x, y, item-unit scales and rotation into the existing item object
     * and returns that same object. Text items also take the host's current text and font size.
     */
    fun getUpdatedItem(): DecorationItem {
        item.position.set(x, y)
        item.scaleX = getItemScaleX()
        item.scaleY = getItemScaleY()
        item.rotation = rotation
        this.syncTextFromTransformData(item)
        return item
    }

    fun getViewScaleX(): Float {
        return scaleX
    }

    fun getViewScaleY(): Float {
        return scaleY
    }

    /**
     * Unlike applyEditMode, NONE here shows the full menu, with the same choice between edit and
     * animation as resetEditModeLayouts. Any other mode hides copy, animation and edit, including
     * editLayout in horizontal layout. updateLayoutsForMode uses this method for non-template
     * views.
     */
    open fun applyEditModeLayouts(mode: DecorationLayout.EditingMode) {
        editMode = mode

        if (verticalLayout) {
            findChildView<RelativeLayout>(ViewIds.deleteLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.transformLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.copyLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.animationLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.editLayout).setGone()

            if (mode != DecorationLayout.EditingMode.NONE) {
                when (mode) {
                    DecorationLayout.EditingMode.DELETE_TRANSFORM_ON -> {
                        findChildView<RelativeLayout>(ViewIds.vertical_deleteLayout).show()
                        findChildView<RelativeLayout>(ViewIds.vertical_transformLayout).show()
                    }
                    DecorationLayout.EditingMode.TRANSFORM_ON -> {
                        findChildView<RelativeLayout>(ViewIds.vertical_deleteLayout).setInvisible()
                        findChildView<RelativeLayout>(ViewIds.vertical_transformLayout).show()
                    }
                    else -> Unit
                }
                findChildView<RelativeLayout>(ViewIds.vertical_copyLayout).setGone()
                findChildView<RelativeLayout>(ViewIds.vertical_animationLayout).setGone()
            } else {
                findChildView<RelativeLayout>(ViewIds.vertical_animationLayout).show()
                findChildView<RelativeLayout>(ViewIds.vertical_deleteLayout).show()
                findChildView<RelativeLayout>(ViewIds.vertical_transformLayout).show()
                findChildView<RelativeLayout>(ViewIds.vertical_copyLayout).show()
            }
        } else {
            findChildView<RelativeLayout>(ViewIds.vertical_deleteLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.vertical_transformLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.vertical_copyLayout).setGone()
            findChildView<RelativeLayout>(ViewIds.vertical_animationLayout).setGone()

            if (mode != DecorationLayout.EditingMode.NONE) {
                when (mode) {
                    DecorationLayout.EditingMode.DELETE_TRANSFORM_ON -> {
                        findChildView<RelativeLayout>(ViewIds.deleteLayout).show()
                        findChildView<RelativeLayout>(ViewIds.transformLayout).show()
                    }
                    DecorationLayout.EditingMode.TRANSFORM_ON -> {
                        findChildView<RelativeLayout>(ViewIds.deleteLayout).setInvisible()
                        findChildView<RelativeLayout>(ViewIds.transformLayout).show()
                    }
                    else -> Unit
                }
                findChildView<RelativeLayout>(ViewIds.copyLayout).setGone()
                findChildView<RelativeLayout>(ViewIds.animationLayout).setGone()
                findChildView<RelativeLayout>(ViewIds.editLayout).setGone()
            } else {
                if (uiDecoration is EditableDecoration) {
                    findChildView<RelativeLayout>(ViewIds.editLayout).show()
                    findChildView<RelativeLayout>(ViewIds.animationLayout).setGone()
                } else if (item.isCoverMode) {
                    findChildView<RelativeLayout>(ViewIds.editLayout).show()
                    findChildView<RelativeLayout>(ViewIds.animationLayout).setGone()
                } else {
                    findChildView<RelativeLayout>(ViewIds.animationLayout).show()
                    findChildView<RelativeLayout>(ViewIds.editLayout).setGone()
                }
                findChildView<RelativeLayout>(ViewIds.deleteLayout).show()
                findChildView<RelativeLayout>(ViewIds.transformLayout).show()
                findChildView<RelativeLayout>(ViewIds.copyLayout).show()
            }
        }

        clearStrokeHighlight()
    }

    open fun showMenuLayout() {
        findChildView<ConstraintLayout>(ViewIds.menuLayout).show()
    }

    fun showViewContainer() {
        findChildView<FrameLayout>(ViewIds.viewContainer).show()
    }

    /**
     * Starts by assuming the background view should be removed. With a source, removal happens
     * only for a caption style whose sticker has no fill box and is not CaptionSticker.EMPTY. A
     * null source always removes an existing background view. When a source is present, a view
     * removed here is created again below, otherwise the existing view is resized and
     * repositioned.
     */
    protected fun updateBgView(
        decorationTextView: DecorationTextView,
        source: BGSource?,
        item: DecorationTextItem
    ) {
        var removeBgView = true
        source?.let {
            val style = item.textStyle as? CaptionTextStyle
            val captionSticker = style?.captionSticker
            removeBgView = style != null &&
                    captionSticker?.hasFillBox == false &&
                    (item.textStyle as? CaptionTextStyle)?.captionSticker != CaptionSticker.EMPTY
        }
        if (removeBgView && bgView != null) {
            findChildView<FrameLayout>(ViewIds.viewContainer).removeView(bgView)
            bgView = null
        }
        val textSize = decorationTextView.getTextSize()
        if (source != null) {
            var bgWidth = textSize.width + source.maxWidth
            var bgHeight = textSize.height + source.maxHeight
            var bgX: Float? = null
            var bgY: Float? = null
            var gravity = Gravity.CENTER
            // Caption and custom styles place the background from the style's helper, with the
            // top-left gravity that their explicit x and y need. Other styles size it to the text
            // plus the source's maximum extra size and center it.
            when (item.textStyle) {
                is CaptionTextStyle -> {
                    val helper = (item.textStyle as CaptionTextStyle).captionSticker.owner.decorationHelper
                    // Half of the text width offset is trimmed on each side. For example, a helper
                    // x of 10, an offset of 20 and a view width of 200 give left 20 and a
                    // background width of 180.
                    val left = helper.viewPositionRelativeContainer.x + helper.textWidthOffset / 2
                    val top = helper.viewPositionRelativeContainer.y
                    val bounds = RectF(
                        left,
                        top,
                        left + helper.viewSize.width - helper.textWidthOffset,
                        top + helper.viewSize.height
                    )
                    bgWidth = bounds.width().toInt()
                    bgHeight = bounds.height().toInt()
                    bgX = left
                    bgY = top
                    gravity = Gravity.LEFT or Gravity.TOP
                }

                is CustomTextStyle -> {
                    val helper = (item.textStyle as CustomTextStyle).decorationHelper
                    val left = helper.viewPositionRelativeContainer.x + helper.textWidthOffset / 2
                    val top = helper.viewPositionRelativeContainer.y
                    val bounds = RectF(
                        left,
                        top,
                        left + helper.viewSize.width - helper.textWidthOffset,
                        top + helper.viewSize.height
                    )
                    bgWidth = bounds.width().toInt()
                    bgHeight = bounds.height().toInt()
                    bgX = left
                    bgY = top
                    gravity = Gravity.LEFT or Gravity.TOP
                }

                else -> {
                    bgWidth = textSize.width + source.maxWidth
                    bgHeight = textSize.height + source.maxHeight
                    bgX = null
                    bgY = null
                    gravity = Gravity.CENTER
                }
            }
            // Index 0 keeps the background under the host view and the sequence image view.
            if (bgView == null) {
                bgView = BgView(context).apply {
                    id = View.generateViewId()
                    bgX?.let { setX(it) }
                    bgY?.let { setY(it) }
                }
                val params = FrameLayout.LayoutParams(bgWidth, bgHeight)
                params.gravity = gravity
                findChildView<FrameLayout>(ViewIds.viewContainer).addView(bgView, 0, params)
                // width bonus
                val bonus =
                    CaptionTextMeasurer.getFontWidthBonus(item.textStyle.font).toInt()
                // The font width bonus is truncated to an Int before being passed.
                bgView!!.setBackgroundSource(source, item.textStyle.preScaledValue, bonus)
            } else {
                // Reuses the existing view and changes only its size, its position and its source.
                val lp = bgView!!.layoutParams as FrameLayout.LayoutParams
                lp.width = bgWidth
                lp.height = bgHeight
                bgX?.let { bgView!!.setX(it) }
                bgY?.let { bgView!!.setY(it) }
                bgView!!.layoutParams = lp
                bgView!!.requestLayout()
                // width bonus
                val bonus =
                    CaptionTextMeasurer.getFontWidthBonus(item.textStyle.font).toInt()
                bgView!!.setBackgroundSource(source, item.textStyle.preScaledValue, bonus)
            }
        }
    }

    /**
     * Rebinds like setupDecoration but skips work that would not change anything. The text is
     * rewritten only when it differs, and the image only when the resource id changes. The
     * validators are not recomputed.
     */
    fun updateItem(item: DecorationItem) {
        lastExtractedBitmap = null
        val viewList = mutableListOf<View>(sequenceImageView, uiDecoration.mView)
        when (uiDecoration) {
            is TextDecoration -> {
                item as EditTextItem
                // Cleared first because insertion at offset 0 would otherwise keep the old text
                // after the new one.
                if (uiDecoration.text.toString() != item.text) {
                    uiDecoration.text?.clear()
                    uiDecoration.text?.insert(0, item.text)
                }
                verticalLayout = false
            }

            is ImageDecorationView -> {
                item as DecorationImageItem
                if (uiDecoration.resId != item.resId) {
                    uiDecoration.setImageResId(item.resId)
                }
                verticalLayout = false
            }

            is DecorationTextView -> {
                item as DecorationTextItem

                uiDecoration.bindTextItem(item)
                updateBgView(
                    decorationTextView = uiDecoration,
                    source = item.textStyle.bgSource,
                    item = item
                )
                sequenceImageView.bindTextStyle(item.textStyle, parentViewSize)
                uiDecoration.post {
                    applyTextStyle(item)
                }

                if (item.isSequenceFront()) {
                    viewList.clear()
                    viewList.add(uiDecoration.mView)
                    viewList.add(sequenceImageView)
                }
                verticalLayout = item.needVerticalLayout
            }

        }
        // Assigned only after binding, so surfaceScaleFromDecorationBase and other readers of item
        // still see the previous item inside the block above.
        this.item = item
        // Children are re-added only when the hosted view's order relative to the sequence image
        // no longer matches viewList. Both are removed first so neither is added twice.
        if ((findChildView<FrameLayout>(ViewIds.viewContainer).indexOfChild(uiDecoration.mView) > findChildView<FrameLayout>(ViewIds.viewContainer).indexOfChild(sequenceImageView)) != (viewList.indexOf(uiDecoration.mView) > viewList.indexOf(sequenceImageView))) {
            findChildView<FrameLayout>(ViewIds.viewContainer)
                .removeView(uiDecoration.mView)

            findChildView<FrameLayout>(ViewIds.viewContainer)
                .removeView(sequenceImageView)

            viewList.forEach {
                findChildView<FrameLayout>(ViewIds.viewContainer).addView(it)
            }
        }
        // Applies the template or edit mode layout again, because verticalLayout may have changed.
        updateLayoutsForMode()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    protected fun isAtLeast(a: Int, b: Int): Boolean {
        return a >= b
    }

    /**
     * Only text items can be in vertical transform mode; their style decides.
     */
    fun isVerticalTransformMode() : Boolean {
        if (item is DecorationTextItem) {
            val textItem = item as DecorationTextItem
            val textStyle = textItem.textStyle
            return textStyle.verticalTransformMode()
        }
        return false
    }

    /**
     * Every assignment to scaleX, including setViewScaleX, passes through here, and a value that
     * canScaleX refuses is dropped, so the view keeps its previous scale. The check uses the
     * padding-aware scaled width, and in vertical transform mode it uses the current scaleY as the
     * scale.
     */
    override fun setScaleX(scaleX: Float) {
        val originWidth = layoutParams.width
        val originHeight = layoutParams.height

        if (canScaleX(
                computeScaledSize(
                    originWidth,
                    scaleX,
                    paddingDelta
                ).toInt(),
                originWidth,
                originHeight,
                if (isVerticalTransformMode()) scaleY else scaleX
            )
        ) {
            super.setScaleX(scaleX)
            findChildView<RelativeLayout>(ViewIds.deleteLayout).setScaleX(1f)
            findChildView<RelativeLayout>(ViewIds.transformLayout).setScaleX(1f)
            findChildView<RelativeLayout>(ViewIds.copyLayout).setScaleX(1f)
            // The inverse scale cancels this view's scale for the menu, and the width is set to
            // the padding-aware size. For example, a width of 300 at scale 2 with a paddingDelta
            // of 24 gives a menu width of 552, drawn 552 px wide on screen.
            findChildView<ConstraintLayout>(ViewIds.menuLayout).setScaleX(1f / scaleX)
            findChildView<ConstraintLayout>(ViewIds.menuLayout).layoutParams.width = computeScaledSize(originWidth, scaleX, paddingDelta).toInt()

            findChildView<ConstraintLayout>(ViewIds.menuLayout).requestLayout()
            findChildView<ConstraintLayout>(ViewIds.menuLayout).invalidate()
        }
    }

    override fun setScaleY(scaleY: Float) {
        val originWidth = layoutParams.width
        val originHeight = layoutParams.height
        if (canScaleY(
                computeScaledSize(
                    originHeight,
                    scaleY,
                    paddingDelta
                ).toInt(),
                originWidth,
                originHeight,
                if (isVerticalTransformMode()) scaleX else scaleY
            )
        ) {
            // Read before super.setScaleY so a change can be detected afterwards.
            val prevScaleY = this.scaleY
            super.setScaleY(scaleY)
            findChildView<RelativeLayout>(ViewIds.deleteLayout).setScaleY(1f)
            findChildView<RelativeLayout>(ViewIds.transformLayout).setScaleY(1f)
            findChildView<RelativeLayout>(ViewIds.copyLayout).setScaleY(1f)
            findChildView<ConstraintLayout>(ViewIds.menuLayout).setScaleY(1f / scaleY)
            findChildView<ConstraintLayout>(ViewIds.menuLayout).layoutParams.height = computeScaledSize(originHeight, scaleY, paddingDelta).toInt()

            findChildView<ConstraintLayout>(ViewIds.menuLayout).requestLayout()
            findChildView<ConstraintLayout>(ViewIds.menuLayout).invalidate()

            // Vertical transform text also forwards the new Y scale to a Transformable host, but
            // only when it actually changed.
            if (isVerticalTransformMode() && prevScaleY != scaleY) {
                (uiDecoration as? Transformable<*>)?.setChildScale(scaleY)
            }
        }
    }

    /**
     * Converts an item scale to a view scale. For example, 1.5 with a factor of 2 requests 3, and
     * canScaleX may still refuse it.
     */
    fun setViewScaleX(value: Float) {
        scaleX = value * surfaceScaleFromDecorationBase
    }

    fun setViewScaleY(value: Float) {
        scaleY = value * surfaceScaleFromDecorationBase
    }

    // 찾지 못한 뷰는 캐시하지 않음
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findChildView(id: Int): T {
        // A lookup that finds nothing returns null and is tried again on the next call. The cast
        // to T is unchecked, so a wrong type or a missing id fails where the result is used rather
        // than here.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }

    abstract val scaleWidthLayout: RectF?
    abstract val scaleHeightLayout: RectF?

    protected fun computeScaledSize(
        originalSize: Int,
        scale: Float,
        paddingDelta: Float
    ): Float {
        // Scales the content but keeps paddingDelta on each side at its original size. For
        // example, 300 at scale 2 with a paddingDelta of 24 gives 600 + 24 * (1 - 2) * 2 = 552.
        return originalSize * scale + paddingDelta * (1 - scale) * 2
    }

    companion object {
        /**
         * Border color that highlightStroke applies and clearStrokeHighlight replaces with white.
         */
        private val highlightColor = Color.parseColor("#6effe4")
        /**
         * Converted from dp once, when the class loads; their difference is paddingDelta.
         */
        val smallSize: Float = DensityUtils.dpToPx(4f)
        val largeSize: Float = DensityUtils.dpToPx(28f)

        init {
            DensityUtils.dpToPx(5f)
        }

        /**
         * Basis of the minimum sizes in canScaleX and canScaleY, and of the target size in
         * computeScaleX/computeScaleY.
         */
        val defaultButtonSize: Int = DensityUtils.dpToPxInt(28f)
        val buttonTouchSize: Int
            get() = defaultButtonSize * 4
        val paddingDelta: Float
            get() = largeSize - smallSize

        /**
         * Solves computeScaledSize(w, s) = 2 * defaultButtonSize for s, using the smaller of width
         * and parent width. For example, a button of 28, a paddingDelta of 24 and a width of 248
         * give (56 - 48) / (248 - 48) = 0.04. A size equal to twice paddingDelta makes the divisor
         * zero.
         */
        fun computeScaleX(width: Float, parentWidth: Float): Float {
            return (defaultButtonSize * 2 - paddingDelta * 2) /
                    (min(width, parentWidth) - paddingDelta * 2)
        }

        /**
         * Same solution as computeScaleX for heights given as Int. The min is taken on the Ints
         * before the float subtraction.
         */
        fun computeScaleY(height: Int, parentHeight: Int): Float {
            return (defaultButtonSize * 2f - paddingDelta * 2f) /
                    (min(height, parentHeight) - paddingDelta * 2)
        }

        /**
         * Template views are built from the host, item, parent size and context only, so fromTool
         * and trackingMode reach only the mosaic and editor views. The type check matches the
         * layout choice in inflateDecorationView.
         */
        fun create(
            uiDecoration: DecorationHost,
            item: DecorationItem,
            parentViewSize: Point,
            context: Context,
            fromTool: Boolean = false,
            template: Boolean = false,
            trackingMode: Boolean = false
        ): DecorationItemView {
            return if (template) {
                TemplateDecorationItemView(
                    uiDecoration,
                    item,
                    parentViewSize,
                    context
                )
            } else {
                if (item.decorationType == DecorationType.MOSAIC) {
                    MosaicDecorationItemView(
                        uiDecoration,
                        item,
                        parentViewSize,
                        context,
                        fromTool,
                        false,
                        trackingMode
                    )
                } else {
                    EditorDecorationItemView(
                        uiDecoration,
                        item,
                        parentViewSize,
                        context,
                        fromTool,
                        false,
                        trackingMode
                    )
                }
            }
        }
    }

    /**
     * Subclasses return a Size computed from apw, aph, the parent dimensions and the item;
     * fromTool defaults to false.
     */
    abstract fun measurePreSize(
        apw: Int,
        aph: Int,
        parentWidth: Int,
        parentHeight: Int,
        item: DecorationItem,
        fromTool: Boolean = false
    ): Size
}
