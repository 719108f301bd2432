/*
 * Binds a transform overlay to whichever media item the EditAdapter reports as current. It
 * converts between pixel positions on the capture surface and the normalized translate, scale,
 * rotation and crop values stored in that item's transform. Gesture callbacks from TransformView
 * write into item.transform, rebuild the drawn contents with setContentsFromData, and report
 * through invalidateEditor and onItemEdited, while onGestureEnd sends notifyItemChanged. The last*
 * getters run the reverse mapping so each gesture starts from the stored values. The base* getters
 * only return real values after createContentsData has filled baseState, and a null capture view
 * clears it again.
 */
package com.quavetia.stuckyi.common.view.transform

import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.util.AttributeSet
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import kotlin.math.max

class MediaOutlineLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyle: Int = 0
) : TransformView<MediaPlayInfo>(context, attributeSet, defStyle) {

    /**
     * Turns an item's transform and the surface size into the position, size, scale and rotation
     * used by buildLayoutBounds.
     */
    private val transformCalculator = PlayInfoTransform()
    /**
     * Size and crop captured when contents were last created; null until createContentsData runs
     * or after the capture view is removed.
     */
    private var baseState: TransformState? = null

    /**
     * Source of the edited item and sink for edit notifications; with no adapter set, every
     * callback below returns early or falls back to a default value.
     */
    interface EditAdapter {
        fun getCurrentItem(): MediaPlayInfo?
        fun getItemAt(itemId: Int): MediaPlayInfo?
        fun onItemEdited(action: EditAction, item: MediaPlayInfo)
        fun notifyItemChanged(item: MediaPlayInfo, immediate: Boolean)
        fun invalidateEditor()
        fun getCurrentMenu(): EditorMenuType?
    }

    var adapter: EditAdapter? = null

    enum class EditAction {
        TRANSFORM,
        ROTATEANDSCALE,
        CROP
    }

    /**
     * Read fresh on each access, so createContentsData picks crop or focus mode from the menu open
     * at that moment.
     */
    private val currentEditMenu: EditorMenuType?
        get() = adapter?.getCurrentMenu()

    /** MediaPlayInfo의 transform 값으로 캡처 뷰 영역 계산 */
    private fun buildLayoutBounds(item: MediaPlayInfo): ContentsData {
        val captureWidth = surfaceWidth
        val captureHeight = surfaceHeight
        // The matrix is computed for the full surface size, and originalRect below spans that same
        // surface.
        val matrix =
            transformCalculator.computeTransform(item, SizeCompat(captureWidth, captureHeight))
        val rotation = item.transform.userRotationF
        val originalRect = RectF(0f, 0f, captureWidth.toFloat(), captureHeight.toFloat())
        val position = transformCalculator.calculatePosition(rotation, originalRect, matrix)
        // calculatePosition works relative to the surface, so its translation is shifted by the
        // capture view's left and top offset into this view's coordinates.
        return ContentsData(
            width = position.width,
            height = position.height,
            tx = captureViewLeft + position.translateX,
            ty = captureViewTop + position.translateY,
            scaleX = position.scaleX,
            scaleY = position.scaleY,
            rotation = position.rotation
        )
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    override fun onCaptureChanged(captureView: TransformMenuView<MediaPlayInfo>?) {
        if (captureView == null) {
            baseState = null
        }
    }

    override fun onActionChanged(action: TransformTarget) {
    }

    /**
     * When the left edge is cropped, the content center moves right by half the removed span,
     * scaled by the item's scale; the same pixel-to-normalized formula as applyTranslateX then
     * stores it. Requires captureView to be non-null, because the !! throws otherwise.
     */
    override fun onCropLeftChanged(amount: Float) {
        val item = adapter?.getCurrentItem() ?: return
        // The delta is taken against the stored left crop before cropLeft(amount) is applied.
        // Example: stored 0.1, amount 0.3 gives a delta of 0.2.
        val cropLeftDelta = amount - item.transform.cropTransLeft
        item.cropLeft(amount)
        val width = captureView!!.contentsWidth
        val canvasAspectRatio = this.surfaceWidth.toFloat() / this.surfaceHeight
        // Example: width 400, delta 0.2, scale 1 moves the center 40 px to the right.
        val translateXPixels =
            lastTranslateX + width * cropLeftDelta * 0.5f * item.transform.scale
        item.transform.translateX =
            (((translateXPixels - captureViewLeft) / this.surfaceWidth + 0.5f) * 2f - 1f) * canvasAspectRatio
        setContentsFromData(item, true)
        adapter?.invalidateEditor()
        adapter?.onItemEdited(EditAction.CROP, item)
    }

    override fun onCropRightChanged(amount: Float) {
        val item = adapter?.getCurrentItem() ?: return
        // Mirror of onCropLeftChanged: cropping the right edge moves the center left by half the
        // removed span.
        val cropRightDelta = amount - item.transform.cropTransRight
        item.cropRight(amount)
        val contentWidth = captureView!!.contentsWidth
        val canvasAspectRatio = this.surfaceWidth.toFloat() / this.surfaceHeight
        val translateXPixels =
            lastTranslateX - contentWidth * cropRightDelta * 0.5f * item.transform.scale
        item.transform.translateX =
            (((translateXPixels - captureViewLeft) / this.surfaceWidth + 0.5f) * 2f - 1f) * canvasAspectRatio
        setContentsFromData(item, true)
        adapter?.invalidateEditor()
        adapter?.onItemEdited(EditAction.CROP, item)
    }

    override fun onCropBottomChanged(amount: Float) {
        val item = adapter?.getCurrentItem() ?: return
        // Vertical version of the crop handling: cropping the bottom moves the center up in
        // pixels, and cropping the top moves it down.
        val cropBottomDelta = amount - item.transform.cropTransBottom
        item.cropBottom(amount)
        val contentHeight = captureView!!.contentsHeight
        val translateYPixels =
            lastTranslateY - contentHeight * cropBottomDelta * 0.5f * item.transform.scale
        val translateYNormalized =
            (((translateYPixels - captureViewTop) / this.surfaceHeight + 0.5f) * 2f - 1f)
        // The sign is flipped so the stored translateY grows upward, while pixel y grows downward;
        // lastTranslateY flips it back.
        item.transform.translateY = translateYNormalized * -1f
        setContentsFromData(item, true)
        adapter?.invalidateEditor()
        adapter?.onItemEdited(EditAction.CROP, item)
    }

    override fun onCropTopChanged(amount: Float) {
        val item = adapter?.getCurrentItem() ?: return
        val cropTopDelta = amount - item.transform.cropTransTop
        item.cropTop(amount)
        val contentHeight = captureView!!.contentsHeight
        val translateYPixels =
            lastTranslateY + contentHeight * cropTopDelta * 0.5f * item.transform.scale
        val translateYNormalized =
            (((translateYPixels - captureViewTop) / this.surfaceHeight + 0.5f) * 2f - 1f)
        item.transform.translateY = translateYNormalized * -1f
        setContentsFromData(item, true)
        adapter?.invalidateEditor()
        adapter?.onItemEdited(EditAction.CROP, item)
    }

    /**
     * Re-reads the item's current crop into baseState, so later base crop values start from the
     * crop as it stands now rather than from when contents were created. Nothing happens if
     * baseState is null.
     */
    override fun showOptions() {
        super.showOptions()
        val item = adapter?.getCurrentItem()
        val state = baseState
        if (item != null && state != null) {
            val rect = item.transform.cropNormalizedRectF
            state.baseCrop.set(rect.left, rect.top, rect.right, rect.bottom)
        }
    }

    override fun applyTranslateX(amount: Float) {
        val item = adapter?.getCurrentItem() ?: return
        val canvasAspectRatio = this.surfaceWidth.toFloat() / this.surfaceHeight
        // This reduces to 2*(px - captureViewLeft)/surfaceWidth, multiplied by the width/height
        // ratio. Example: surfaceWidth 1000, surfaceHeight 500, captureViewLeft 100, amount 600
        // gives (0.5 + 0.5)*2 - 1 = 1, times 2 = 2.
        item.transform.translateX =
            (((amount - captureViewLeft) / this.surfaceWidth + 0.5f) * 2f - 1f) * canvasAspectRatio
        adapter?.invalidateEditor()
        setContentsFromData(item, true)
        adapter?.onItemEdited(EditAction.TRANSFORM, item)
    }

    override fun applyTranslateY(amount: Float) {
        val item = adapter?.getCurrentItem() ?: return
        // This equals 2*(py - captureViewTop)/surfaceHeight with no aspect factor. Example: height
        // 800, top 0, amount 200 gives 0.5, which is stored as -0.5.
        val normalized = (((amount - captureViewTop) / this.surfaceHeight + 0.5f) * 2f - 1f)
        item.transform.translateY = normalized * -1f
        adapter?.invalidateEditor()
        setContentsFromData(item, true)
        adapter?.onItemEdited(EditAction.TRANSFORM, item)
    }

    /**
     * Stores the angle as given; no clamping or wrapping happens here.
     */
    override fun applyRotation(angle: Float) {
        val item = adapter?.getCurrentItem() ?: return
        item.transform.userRotationF = angle
        adapter?.invalidateEditor()
        setContentsFromData(item, true)
        adapter?.onItemEdited(EditAction.ROTATEANDSCALE, item)
    }

    /**
     * Only a single uniform scale is stored, which is why lastScaleX and lastScaleY both read it
     * back.
     */
    override fun applyScale(scaleX: Float, scaleY: Float) {
        val item = adapter?.getCurrentItem() ?: return
        item.transform.apply {
            this.scale = scaleX
            // scaleY 무시
        }
        adapter?.invalidateEditor()
        setContentsFromData(item, true)
        adapter?.onItemEdited(EditAction.ROTATEANDSCALE, item)
    }

    /**
     * Rebuilds the contents from the stored transform, then passes isFromKeyboard to the adapter
     * as the immediate flag.
     */
    override fun onGestureEnd(isFromKeyboard: Boolean, mode: TransformMode) {
        val item = adapter?.getCurrentItem() ?: return
        setContentsFromData(item, true)
        adapter?.notifyItemChanged(item, isFromKeyboard)
    }

    /**
     * Both branches apply the same TransformMenuUI. Only crop mode turns on snapping, sizes the
     * hit guide to the surface and uses ONLY_CROP; otherwise snapping is off and the mode is
     * FOCUS.
     */
    fun setCropMode(enabled: Boolean) {
        if (enabled) {
            setSnapEnabled(true)
            setHitGuideSize(surfaceWidth, surfaceHeight)
            setMode(TransformMode.ONLY_CROP)
            setContentParams(
                TransformMenuUI(
                    cropRectSize = 0.5f,
                    strokeColor = Color.parseColor("#6effe4"),
                    strokePaddingDp = 0f,
                    strokeRoundDp = 0f,
                    strokeWidthDp = 3f
                )
            )
        } else {
            setSnapEnabled(false)
            setMode(TransformMode.FOCUS)
            setContentParams(
                TransformMenuUI(
                    cropRectSize = 0.5f,
                    strokeColor = Color.parseColor("#6effe4"),
                    strokePaddingDp = 0f,
                    strokeRoundDp = 0f,
                    strokeWidthDp = 3f
                )
            )
        }
    }

    /**
     * Inverse of applyTranslateX: it divides by the aspect ratio and maps back to pixels. Example:
     * translateX 2 with ratio 2 gives 1, then 0.5*1000 + 100 = 600. Returns 0f when there is no
     * current item.
     */
    override val lastTranslateX: Float
        get() {
            val item = adapter?.getCurrentItem() ?: return 0f
            val translateX = item.transform.translateX
            val canvasAspectRatio = this.surfaceWidth.toFloat() / this.surfaceHeight
            // For a zero translateX the result is 0 either way; only non-zero values are divided.
            val normalized = if (translateX != 0f) (translateX / canvasAspectRatio) else translateX
            return ((normalized + 1f) / 2f - 0.5f) * this.surfaceWidth + captureViewLeft
        }

    /**
     * Inverse of applyTranslateY: the sign flip is undone first, then the value maps to
     * (n/2)*surfaceHeight + captureViewTop.
     */
    override val lastTranslateY: Float
        get() {
            val item = adapter?.getCurrentItem() ?: return 0f
            val translateY = item.transform.translateY * -1f
            return ((translateY + 1f) / 2f - 0.5f) * this.surfaceHeight + captureViewTop
        }

    override val lastScaleX: Float
        get() = adapter?.getCurrentItem()?.transform?.scale ?: 1f

    override val lastScaleY: Float
        get() = adapter?.getCurrentItem()?.transform?.scale ?: 1f

    override val lastRotation: Float
        get() = adapter?.getCurrentItem()?.transform?.userRotationF ?: 0f

    /**
     * Keeps the clip's horizontal center inside the surface span. Example: view width 1080,
     * surface 800, clip 200 gives a range of 40 to 840, so the center runs from 140 to 940.
     * Width/2 and surfaceWidth/2 use integer division.
     */
    override fun clampTranslateX(current: TransformMenuView<MediaPlayInfo>, amount: Float): Float {
        val mediaLayoutLeftInsetInTransformCoordinate = (width / 2) - (this.surfaceWidth / 2)
        val adjustForClipWidth = 0.5f * current.width

        val leftBound =
            (mediaLayoutLeftInsetInTransformCoordinate - adjustForClipWidth).toFloat()
        val rightBound =
            ((width / 2) + (this.surfaceWidth / 2) - adjustForClipWidth).toFloat()
        return amount.coerceIn(leftBound, rightBound)
    }

    /**
     * Same bound as clampTranslateX on the vertical axis, using the view height, the surface
     * height and the clip height.
     */
    override fun clampTranslateY(current: TransformMenuView<MediaPlayInfo>, amount: Float): Float {
        val mediaLayoutTopInsetInTransformCoordinate = (height / 2) - (this.surfaceHeight / 2)
        val adjustForClipHeight = 0.5f * current.height

        val topBound =
            (mediaLayoutTopInsetInTransformCoordinate - adjustForClipHeight).toFloat()
        val bottomBound =
            ((height / 2) + (this.surfaceHeight / 2) - adjustForClipHeight).toFloat()
        return amount.coerceIn(topBound, bottomBound)
    }

    /**
     * Only sets a floor: the scaled width can't fall below MIN_CROP_SIZE pixels. Example: a 40 px
     * minimum on a 200 px clip gives a minimum scale of 0.2.
     */
    override fun clampScaleX(current: TransformMenuView<MediaPlayInfo>, amount: Float): Float {
        return max(amount, MIN_CROP_SIZE / current.width)
    }

    /**
     * The vertical floor comes from PipTransformLayout.getMinCaptureSize() rather than
     * MIN_CROP_SIZE.
     */
    override fun clampScaleY(current: TransformMenuView<MediaPlayInfo>, amount: Float): Float {
        return max(amount, PipTransformLayout.getMinCaptureSize() / current.height)
    }

    /**
     * Each base value falls back to 0f, or null for the sizes, when baseState is not set.
     */
    override val baseCropBottom: Float get() {
        return baseState?.baseCrop?.bottom ?: 0f
    }

    override val baseCropLeft: Float get() {
        return baseState?.baseCrop?.left ?: 0f
    }

    override val baseCropRight: Float get() {
        return baseState?.baseCrop?.right ?: 0f
    }

    override val baseCropTop: Float get() {
        return baseState?.baseCrop?.top ?: 0f
    }

    override val baseHeight: Int? get() {
        return baseState?.baseHeight
    }

    override val baseWidth: Int? get() {
        return baseState?.baseWidth
    }

    /**
     * Each crop edge is read live from the current item and falls back to 0f when there is no
     * item.
     */
    override val cropBottom: Float get() {
        val item = adapter?.getCurrentItem() ?: return 0f
        return item.transform?.cropNormalizedRectF?.bottom ?: 0f
    }

    override val cropLeft: Float get() {
        val item = adapter?.getCurrentItem() ?: return 0f
        return item.transform?.cropNormalizedRectF?.left ?: 0f
    }

    override val cropRight: Float get() {
        val item = adapter?.getCurrentItem() ?: return 0f
        return item.transform?.cropNormalizedRectF?.right ?: 0f
    }

    override val cropTop: Float get() {
        val item = adapter?.getCurrentItem() ?: return 0f
        return item.transform?.cropNormalizedRectF?.top ?: 0f
    }

    /**
     * Recovers the uncropped height by dividing by the remaining fraction 1 - (top + bottom); it
     * returns -1 with no item. Example: height 300 with crops 0.2 and 0.3 gives 600.
     */
    override val originContentHeight: Int get() {
        val item = adapter?.getCurrentItem() ?: return -1
        val height = captureView!!.contentsHeight
        val area = item.transform.cropNormalizedRectF
        // This exact-equality guard avoids dividing by zero when the crops sum to 1; it returns
        // the current height unchanged.
        return if ((area.top + area.bottom) == 1f) {
            height
        } else {
            (height / (1f - (area.top + area.bottom))).toInt()
        }
    }

    /**
     * Same recovery for the width using left + right. Example: width 300 with crops 0.25 and 0.25
     * gives 600.
     */
    override val originContentWidth: Int get() {
        val item = adapter?.getCurrentItem() ?: return -1
        val width = captureView!!.contentsWidth
        val area = item.transform.cropNormalizedRectF
        return if ((area.left + area.right) == 1f) {
            width
        } else {
            (width / (1f - (area.left + area.right))).toInt()
        }
    }

    /**
     * The touch coordinates are ignored, so any hit resolves to the current item.
     */
    override fun findItemAt(x: Float, y: Float): MediaPlayInfo? {
        return adapter?.getCurrentItem()
    }

    /**
     * Unlike buildContentsData, this also switches the crop/focus mode and replaces baseState with
     * the fresh size and crop, so it has side effects on each call.
     */
    override fun createContentsData(item: MediaPlayInfo): ContentsData {
        val isEdit =
            currentEditMenu == EditorMenuType.MEDIA_TRIM ||
                    currentEditMenu == EditorMenuType.CANVAS_SCALE ||
                    currentEditMenu == EditorMenuType.CANVAS_ROTATE
        setCropMode(isEdit)
        val data = buildLayoutBounds(item)
        baseState = TransformState(data.width, data.height)
        baseState?.baseCrop?.apply {
            val area = item.transform.cropNormalizedRectF
            set(area.left, area.top, area.right, area.bottom)
        }
        return data
    }

    /**
     * Recomputes the bounds only; baseState and the mode stay as they are.
     */
    override fun buildContentsData(item: MediaPlayInfo): ContentsData {
        return buildLayoutBounds(item)
    }

    override fun findItemById(itemId: Int): MediaPlayInfo? {
        return adapter?.getItemAt(itemId)
    }

    /**
     * The item's hash is the id that findItemById passes to adapter.getItemAt.
     */
    override fun getItemId(item: MediaPlayInfo): Int {
        return item.hash
    }

    /**
     * Equality and hashCode use only the two sizes; the mutable baseCrop is left out, so states
     * with different crops compare equal.
     */
    class TransformState(
        val baseWidth: Int,
        val baseHeight: Int
    ) {
        val baseCrop: RectF = RectF(0f, 0f, 0f, 0f)

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TransformState) return false
            return baseWidth == other.baseWidth && baseHeight == other.baseHeight
        }

        override fun hashCode(): Int {
            return 31 * baseWidth + baseHeight
        }

        override fun toString(): String {
            return "TransformState(baseWidth=$baseWidth, baseHeight=$baseHeight)"
        }
    }

    companion object {
        /**
         * Converted from dp to pixels once, when the companion object is initialized.
         */
        private val MIN_CROP_SIZE = DisplayUtil.dipToPx(40f)
    }

    /** Lets the outline take touches (edit mode), or ignore them (focus mode). */
    fun setTouchEnabled(enabled: Boolean) {
        setMode(if (enabled) TransformMode.EDIT else TransformMode.FOCUS)
    }
}
