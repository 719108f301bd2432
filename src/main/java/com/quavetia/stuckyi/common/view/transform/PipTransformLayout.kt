/*
 * Edits picture-in-picture trims on screen. The TransformView base drives gestures on a captured
 * trim's box, and each override here writes the result into that trim's pipTransform, converting
 * between view pixels and a normalized range. When a trim has keyframes, every edit also stores a
 * keyframe at the playhead time relative to the trim's start. computeTrimLayout reads keyframes
 * back before laying the box out. The Adapter supplies trims and the current time, and the
 * Listener is told of each change. baseState holds the size and crop snapshotted when contents are
 * created, and touch hit testing reuses one probe child view.
 */
package com.quavetia.stuckyi.common.view.transform

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.common.component.util.dp
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import kotlin.math.max

class PipTransformLayout(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : TransformView<PipTrim>(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Computes a trim's render matrix and the on-screen box derived from it; every layout pass,
     * including hit testing, goes through this one instance.
     */
    private val pipTrimTransform = PipTrimTransform()

    /**
     * Scratch objects reused by every findItemAt call; the array holds the touch x and y while
     * they are mapped into a trim's local space.
     */
    private val tempPoints by lazy { FloatArray(2) }

    private val tempRectF by lazy { RectF() }

    private val tempMatrix by lazy { Matrix() }

    /**
     * Probe view used only for hit testing: zero-sized and constrained to the parent on all four
     * sides (ConstraintLayout's parent id is 0). findItemAt resizes and repositions it for each
     * candidate trim.
     */
    private val tempView by lazy {
        View(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
                startToStart = 0
                endToEnd = 0
                topToTop = 0
                bottomToBottom = 0
            }

            // Only its geometry and matrix are read by this class.
            setInvisible()
        }
    }

    /**
     * Snapshot made in createContentsData of the laid-out width and height plus the crop
     * rectangle. Only baseWidth and baseHeight take part in equals and hashCode, because
     * baseCropRect is declared in the body.
     */
    data class TransformState(val baseWidth: Int, val baseHeight: Int) {
        /**
         * Mutated in place by onCropCommitted, so the base crop follows each committed crop while
         * the base size stays fixed.
         */
        var baseCropRect: RectF = RectF(0f, 0f, 0f, 0f)
    }

    /**
     * Null while nothing is captured; the base* getters then fall back to 0 or null.
     */
    private var baseState: TransformState? = null

    /**
     * Source of trims and the playhead time; without it most handlers return early and
     * getCurrentTime reports -1.
     */
    var adapter: Adapter? = null

    /**
     * Every call goes through a safe call, so a null listener only silences notifications.
     */
    var listener: Listener? = null

    interface Listener {
        /**
         * Receives the captured view's data id, or null once capture is released.
         */
        fun onCaptureChanged(trimId: Int?)

        /**
         * cropRect is the trim's live cropNormalizedRectF, passed without a copy.
         */
        fun onCropChanged(trimId: Int, cropRect: RectF)

        /**
         * Sent after each transform write and before the box is rebuilt from the data.
         */
        fun onTrimUpdated(trimId: Int)

        /**
         * hasKeyframe is read after any crop commit that onGestureEnd performs.
         */
        fun onMenuModeChanged(trimId: Int, menuMode: TransformMode, hasKeyframe: Boolean)

        fun onLayerEvent(event: TransformTarget)

        companion object {
            // Shared do-nothing instance for callers that need a non-null Listener.
            private val NO_OP = object : Listener {
                override fun onCaptureChanged(trimId: Int?) {
                    /**
                     * Do nothing.
                     */
                }

                override fun onCropChanged(trimId: Int, cropRect: RectF) {
                    /**
                     * Do nothing.
                     */
                }

                override fun onTrimUpdated(trimId: Int) {
                    /**
                     * Do nothing.
                     */
                }

                override fun onMenuModeChanged(trimId: Int, menuMode: TransformMode, hasKeyframe: Boolean) {
                    /**
                     * Do nothing.
                     */
                }

                override fun onLayerEvent(event: TransformTarget) {
                    /**
                     * Do nothing.
                     */
                }
            }

            fun getNoOp(): Listener = NO_OP
        }
    }

    interface Adapter {
        /**
         * Must use the same time units as the trims' anchors, since the result is passed to
         * anchor.contains and has startPresentationTimeUsInWorld subtracted from it.
         */
        fun getCurrentTime(): Long

        fun getTrim(trimId: Int): PipTrim?

        fun getTrims(): List<PipTrim>
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // addView appends, so the probe sits after every inflated child.
        addView(tempView)
    }

    /**
     * Releasing capture clears baseState, so the base crop getters return 0 and
     * baseWidth/baseHeight return null until the next createContentsData.
     */
    override fun onCaptureChanged(captureView: TransformMenuView<PipTrim>?) {
        if (captureView == null) {
            baseState = null
        }

        listener?.onCaptureChanged(captureView?.dataId)
    }

    /**
     * Left crop edge drag. The old cropTransLeft is read before cropLeft(left) runs, because the
     * diff must measure the change this call makes.
     */
    override fun onCropLeftChanged(left: Float) {
        val currentTrim = getCurrentTrim() ?: return
        val adapter = this.adapter ?: return

        val currentTime = adapter.getCurrentTime()

        val transLeftDiff = left - currentTrim.source.pipTransform.cropTransLeft

        currentTrim.source.cropLeft(left)

        if (currentTrim.hasKeyframe()) {
            // Stores the keyframe at the playhead time local to the trim: with the playhead at
            // 5,000,000 and a start of 2,000,000 it lands at 3,000,000. The crop rect is copied so
            // later in-place edits to cropNormalizedRectF leave the stored keyframe unchanged.
            currentTrim.source.keyFrameModel?.addKeyFrame(
                currentTime - currentTrim.anchor.startPresentationTimeUsInWorld,
                GLDisplayObject.Transform(
                    normalizedCenterX = currentTrim.source.pipTransform.translateX,
                    normalizedCenterY = currentTrim.source.pipTransform.translateY,
                    rotation = currentTrim.source.pipTransform.userRotationF,
                    scaleX = currentTrim.source.pipTransform.scaleX,
                    scaleY = currentTrim.source.pipTransform.scaleY,
                    cropInfo = RectF(currentTrim.source.pipTransform.cropNormalizedRectF)
                )
            )
        }

        // Legacy crop only refreshes the box from data. The other path shifts the center so that
        // the box follows the moved edge.
        if (currentTrim.source.useLegacyCrop == true) {
            listener?.onTrimUpdated(currentTrim.id)

            setContentsFromData(currentTrim, true)
        } else {
            // getCurrentTrim found a trim only through captureView's dataId, so captureView is
            // non-null at this point.
            val targetView = captureView!!

            // Half of the crop change in on-screen pixels, because moving one edge moves the
            // center by half as much. With contentsWidth 600, a diff of 0.1 and both scale factors
            // at 1, deltaWidth is 30 and the center moves 30 px right.
            val deltaWidth = targetView.contentsWidth * transLeftDiff * 0.5f *
                currentTrim.source.pipTransform.scaleX *
                currentTrim.source.cropAdjustedScaleX(SizeCompat(surfaceWidth, surfaceHeight))
            // applyTranslateX stores its own keyframe, notifies the listener and refreshes the
            // box, so this branch needs no separate refresh.
            applyTranslateX(
                translateX = lastTranslateX + deltaWidth
            )
        }
    }

    /**
     * Mirror of onCropLeftChanged: a larger right crop moves the center left, hence the
     * subtraction below.
     */
    override fun onCropRightChanged(right: Float) {
        val currentTrim = getCurrentTrim() ?: return
        val adapter = this.adapter ?: return

        val currentTime = adapter.getCurrentTime()

        val transRightDiff = right - currentTrim.source.pipTransform.cropTransRight

        currentTrim.source.cropRight(right)

        if (currentTrim.hasKeyframe()) {
            currentTrim.source.keyFrameModel?.addKeyFrame(
                currentTime - currentTrim.anchor.startPresentationTimeUsInWorld,
                GLDisplayObject.Transform(
                    normalizedCenterX = currentTrim.source.pipTransform.translateX,
                    normalizedCenterY = currentTrim.source.pipTransform.translateY,
                    rotation = currentTrim.source.pipTransform.userRotationF,
                    scaleX = currentTrim.source.pipTransform.scaleX,
                    scaleY = currentTrim.source.pipTransform.scaleY,
                    cropInfo = RectF(currentTrim.source.pipTransform.cropNormalizedRectF)
                )
            )
        }

        if (currentTrim.source.useLegacyCrop == true) {
            listener?.onTrimUpdated(currentTrim.id)

            setContentsFromData(currentTrim, true)
        } else {
            val targetView = captureView!!

            val deltaWidth = targetView.contentsWidth * transRightDiff * 0.5f *
                currentTrim.source.pipTransform.scaleX *
                currentTrim.source.cropAdjustedScaleX(SizeCompat(surfaceWidth, surfaceHeight))
            applyTranslateX(
                translateX = lastTranslateX - deltaWidth
            )
        }
    }

    /**
     * Same flow on the vertical axis, using contentsHeight, scaleY and cropAdjustedScaleY; a
     * larger top crop moves the center down.
     */
    override fun onCropTopChanged(top: Float) {
        val currentTrim = getCurrentTrim() ?: return
        val adapter = this.adapter ?: return

        val currentTime = adapter.getCurrentTime()

        val transTopDiff = top - currentTrim.source.pipTransform.cropTransTop

        currentTrim.source.cropTop(top)

        if (currentTrim.hasKeyframe()) {
            currentTrim.source.keyFrameModel?.addKeyFrame(
                currentTime - currentTrim.anchor.startPresentationTimeUsInWorld,
                GLDisplayObject.Transform(
                    normalizedCenterX = currentTrim.source.pipTransform.translateX,
                    normalizedCenterY = currentTrim.source.pipTransform.translateY,
                    rotation = currentTrim.source.pipTransform.userRotationF,
                    scaleX = currentTrim.source.pipTransform.scaleX,
                    scaleY = currentTrim.source.pipTransform.scaleY,
                    cropInfo = RectF(currentTrim.source.pipTransform.cropNormalizedRectF)
                )
            )
        }

        if (currentTrim.source.useLegacyCrop == true) {
            listener?.onTrimUpdated(currentTrim.id)

            setContentsFromData(currentTrim, true)
        } else {
            val targetView = captureView!!

            val deltaHeight = targetView.contentsHeight * transTopDiff * 0.5f *
                currentTrim.source.pipTransform.scaleY *
                currentTrim.source.cropAdjustedScaleY(SizeCompat(surfaceWidth, surfaceHeight))
            applyTranslateY(
                translateY = lastTranslateY + deltaHeight,
            )
        }
    }

    /**
     * Vertical mirror of onCropRightChanged: the center moves up by half the bottom crop change.
     */
    override fun onCropBottomChanged(bottom: Float) {
        val currentTrim = getCurrentTrim() ?: return
        val adapter = this.adapter ?: return

        val currentTime = adapter.getCurrentTime()

        val transBottomDiff = bottom - currentTrim.source.pipTransform.cropTransBottom

        currentTrim.source.cropBottom(bottom)

        if (currentTrim.hasKeyframe()) {
            currentTrim.source.keyFrameModel?.addKeyFrame(
                currentTime - currentTrim.anchor.startPresentationTimeUsInWorld,
                GLDisplayObject.Transform(
                    normalizedCenterX = currentTrim.source.pipTransform.translateX,
                    normalizedCenterY = currentTrim.source.pipTransform.translateY,
                    rotation = currentTrim.source.pipTransform.userRotationF,
                    scaleX = currentTrim.source.pipTransform.scaleX,
                    scaleY = currentTrim.source.pipTransform.scaleY,
                    cropInfo = RectF(currentTrim.source.pipTransform.cropNormalizedRectF)
                )
            )
        }

        if (currentTrim.source.useLegacyCrop == true) {
            listener?.onTrimUpdated(currentTrim.id)

            setContentsFromData(currentTrim, true)
        } else {
            val targetView = captureView!!

            val deltaHeight = targetView.contentsHeight * transBottomDiff * 0.5f *
                currentTrim.source.pipTransform.scaleY *
                currentTrim.source.cropAdjustedScaleY(SizeCompat(surfaceWidth, surfaceHeight))
            applyTranslateY(
                translateY = lastTranslateY - deltaHeight
            )
        }
    }

    /**
     * Runs the base commit first, then records the current crop as the base crop for the next
     * gesture. Without baseState (no contents created since capture), the keyframe below is
     * skipped as well.
     */
    override fun onCropCommitted() {
        super.onCropCommitted()

        val currentTrim = getCurrentTrim() ?: return
        val adapter = this.adapter ?: return

        val currentTime = adapter.getCurrentTime()

        val state = baseState ?: return

        state.baseCropRect.set(currentTrim.source.pipTransform.cropNormalizedRectF)

        if (currentTrim.hasKeyframe()) {
            currentTrim.source.keyFrameModel?.addKeyFrame(
                currentTime - currentTrim.anchor.startPresentationTimeUsInWorld,
                GLDisplayObject.Transform(
                    normalizedCenterX = currentTrim.source.pipTransform.translateX,
                    normalizedCenterY = currentTrim.source.pipTransform.translateY,
                    rotation = currentTrim.source.pipTransform.userRotationF,
                    scaleX = currentTrim.source.pipTransform.scaleX,
                    scaleY = currentTrim.source.pipTransform.scaleY,
                    cropInfo = RectF(currentTrim.source.pipTransform.cropNormalizedRectF)
                )
            )
        }
    }

    /**
     * Rotation, scale and translation handlers share one order: write the value, store a keyframe
     * if the trim has any, notify, then rebuild the box.
     */
    override fun applyRotation(rotation: Float) {
        val currentTrim = getCurrentTrim() ?: return
        val adapter = this.adapter ?: return

        val currentTime = adapter.getCurrentTime()

        currentTrim.source.pipTransform.userRotationF = rotation

        if (currentTrim.hasKeyframe()) {
            currentTrim.source.keyFrameModel?.addKeyFrame(
                currentTime - currentTrim.anchor.startPresentationTimeUsInWorld,
                GLDisplayObject.Transform(
                    normalizedCenterX = currentTrim.source.pipTransform.translateX,
                    normalizedCenterY = currentTrim.source.pipTransform.translateY,
                    rotation = currentTrim.source.pipTransform.userRotationF,
                    scaleX = currentTrim.source.pipTransform.scaleX,
                    scaleY = currentTrim.source.pipTransform.scaleY,
                    cropInfo = RectF(currentTrim.source.pipTransform.cropNormalizedRectF)
                )
            )
        }

        listener?.onTrimUpdated(currentTrim.id)

        // Runs last so the box is laid out from the values just written.
        setContentsFromData(currentTrim, true)
    }

    /**
     * Both axes are written before the keyframe, so a single keyframe captures the pair.
     */
    override fun applyScale(scaleX: Float, scaleY: Float) {
        val currentTrim = getCurrentTrim() ?: return
        val adapter = this.adapter ?: return

        val currentTime = adapter.getCurrentTime()

        currentTrim.source.pipTransform.scaleX = scaleX
        currentTrim.source.pipTransform.scaleY = scaleY

        if (currentTrim.hasKeyframe()) {
            currentTrim.source.keyFrameModel?.addKeyFrame(
                currentTime - currentTrim.anchor.startPresentationTimeUsInWorld,
                GLDisplayObject.Transform(
                    normalizedCenterX = currentTrim.source.pipTransform.translateX,
                    normalizedCenterY = currentTrim.source.pipTransform.translateY,
                    rotation = currentTrim.source.pipTransform.userRotationF,
                    scaleX = currentTrim.source.pipTransform.scaleX,
                    scaleY = currentTrim.source.pipTransform.scaleY,
                    cropInfo = RectF(currentTrim.source.pipTransform.cropNormalizedRectF)
                )
            )
        }

        listener?.onTrimUpdated(currentTrim.id)

        setContentsFromData(currentTrim, true)
    }

    /**
     * The crop is committed first so that baseState and keyframes are current before the listener
     * receives the crop and the keyframe flag.
     */
    override fun onGestureEnd(cropChanged: Boolean, menuMode: TransformMode) {
        if (cropChanged) onCropCommitted()
        val currentTrim = getCurrentTrim() ?: return

        // The box is refreshed on every gesture end, even when the crop is unchanged.
        setContentsFromData(currentTrim, true)

        listener?.run {
            if (cropChanged) {
                onCropChanged(currentTrim.id, currentTrim.source.pipTransform.cropNormalizedRectF)
            }

            onMenuModeChanged(currentTrim.id, menuMode, currentTrim.hasKeyframe())
        }
    }

    /**
     * The stored value equals 2 × (translateX − captureViewLeft) / surfaceWidth. With
     * captureViewLeft 40 and surfaceWidth 1000, an x of 40 stores 0 and 540 stores 1.
     */
    override fun applyTranslateX(translateX: Float) {
        val currentTrim = getCurrentTrim() ?: return
        val adapter = this.adapter ?: return

        val currentTime = adapter.getCurrentTime()

        // Convert the view position into the normalized [-1, 1] range
        currentTrim.source.pipTransform.translateX =
            ((translateX - captureViewLeft) / surfaceWidth + 0.5f) * 2 - 1f

        if (currentTrim.hasKeyframe()) {
            currentTrim.source.keyFrameModel?.addKeyFrame(
                currentTime - currentTrim.anchor.startPresentationTimeUsInWorld,
                GLDisplayObject.Transform(
                    normalizedCenterX = currentTrim.source.pipTransform.translateX,
                    normalizedCenterY = currentTrim.source.pipTransform.translateY,
                    rotation = currentTrim.source.pipTransform.userRotationF,
                    scaleX = currentTrim.source.pipTransform.scaleX,
                    scaleY = currentTrim.source.pipTransform.scaleY,
                    cropInfo = RectF(currentTrim.source.pipTransform.cropNormalizedRectF)
                )
            )
        }

        listener?.onTrimUpdated(currentTrim.id)

        setContentsFromData(currentTrim, true)
    }

    override fun applyTranslateY(translateY: Float) {
        val currentTrim = getCurrentTrim() ?: return
        val adapter = this.adapter ?: return

        val currentTime = adapter.getCurrentTime()

        // Same mapping on the vertical axis: with captureViewTop 20 and surfaceHeight 800, a y of
        // 220 stores 0.5.
        currentTrim.source.pipTransform.translateY =
            ((translateY - captureViewTop) / surfaceHeight + 0.5f) * 2 - 1f

        if (currentTrim.hasKeyframe()) {
            currentTrim.source.keyFrameModel?.addKeyFrame(
                currentTime - currentTrim.anchor.startPresentationTimeUsInWorld,
                GLDisplayObject.Transform(
                    normalizedCenterX = currentTrim.source.pipTransform.translateX,
                    normalizedCenterY = currentTrim.source.pipTransform.translateY,
                    rotation = currentTrim.source.pipTransform.userRotationF,
                    scaleX = currentTrim.source.pipTransform.scaleX,
                    scaleY = currentTrim.source.pipTransform.scaleY,
                    cropInfo = RectF(currentTrim.source.pipTransform.cropNormalizedRectF)
                )
            )
        }

        listener?.onTrimUpdated(currentTrim.id)

        setContentsFromData(currentTrim, true)
    }

    override fun onActionChanged(event: TransformTarget) {
        // EmptyTarget events are dropped, so the listener only hears actions that carry a target.
        if (event is TransformTarget.EmptyTarget) return

        listener?.onLayerEvent(event)
    }

    /**
     * Uncropped content width, scaled up from the cropped contentsWidth; -1 when nothing is
     * captured. With contentsWidth 300 and left + right of 0.3, it is 300 / 0.7 ≈ 428 after
     * truncation. The equality test avoids dividing by zero when the crops sum to exactly 1.
     */
    override val originContentWidth: Int
        get() {
            val currentTrim = getCurrentTrim() ?: return -1

            val contentWidth = captureView!!.contentsWidth

            return currentTrim.source.pipTransform.cropNormalizedRectF.run {
                if (left + right == 1f) {
                    contentWidth
                } else {
                    (contentWidth / (1 - (left + right))).toInt()
                }
            }
        }

    /**
     * Vertical counterpart, using top + bottom and contentsHeight.
     */
    override val originContentHeight: Int
        get() {
            val currentTrim = getCurrentTrim() ?: return -1

            val contentHeight = captureView!!.contentsHeight

            return currentTrim.source.pipTransform.cropNormalizedRectF.run {
                if (top + bottom == 1f) {
                    contentHeight
                } else {
                    (contentHeight / (1 - (top + bottom))).toInt()
                }
            }
        }

    override val lastTranslateX: Float
        get() {
            val currentTrim = getCurrentTrim() ?: return 0f

            // Inverse of applyTranslateX. A translateX of 0.5 with surfaceWidth 1000 and
            // captureViewLeft 40 gives back 290.
            return ((currentTrim.source.pipTransform.translateX + 1) / 2 - 0.5f) *
                surfaceWidth + captureViewLeft
        }

    override val lastTranslateY: Float
        get() {
            val currentTrim = getCurrentTrim() ?: return 0f

            // Inverse of applyTranslateY, using surfaceHeight and captureViewTop.
            return ((currentTrim.source.pipTransform.translateY + 1) / 2 - 0.5f) *
                surfaceHeight + captureViewTop
        }

    /**
     * With nothing captured, these getters describe an untransformed, uncropped box: 0 for
     * translation, rotation and crop, and 1 for scale.
     */
    override val lastRotation: Float
        get() {
            val currentTrim = getCurrentTrim() ?: return 0f

            return currentTrim.source.pipTransform.userRotationF
        }

    override val lastScaleX: Float
        get() {
            val currentTrim = getCurrentTrim() ?: return 1f

            return currentTrim.source.pipTransform.scaleX
        }

    override val lastScaleY: Float
        get() {
            val currentTrim = getCurrentTrim() ?: return 1f

            return currentTrim.source.pipTransform.scaleY
        }

    override val cropLeft: Float
        get() {
            val currentTrim = getCurrentTrim() ?: return 0f

            return currentTrim.source.pipTransform.cropNormalizedRectF.left
        }

    override val cropRight: Float
        get() {
            val currentTrim = getCurrentTrim() ?: return 0f

            return currentTrim.source.pipTransform.cropNormalizedRectF.right
        }

    override val cropTop: Float
        get() {
            val currentTrim = getCurrentTrim() ?: return 0f

            return currentTrim.source.pipTransform.cropNormalizedRectF.top
        }

    override val cropBottom: Float
        get() {
            val currentTrim = getCurrentTrim() ?: return 0f

            return currentTrim.source.pipTransform.cropNormalizedRectF.bottom
        }

    /**
     * Read from the snapshot rather than the live trim, so these stay at the last committed crop
     * while a drag is in progress.
     */
    override val baseCropLeft: Float
        get() {
            return baseState?.baseCropRect?.left ?: 0f
        }

    override val baseCropRight: Float
        get() {
            return baseState?.baseCropRect?.right ?: 0f
        }

    override val baseCropTop: Float
        get() {
            return baseState?.baseCropRect?.top ?: 0f
        }

    override val baseCropBottom: Float
        get() {
            return baseState?.baseCropRect?.bottom ?: 0f
        }

    /**
     * Null until createContentsData runs after a capture.
     */
    override val baseWidth: Int?
        get() {
            return baseState?.baseWidth
        }

    override val baseHeight: Int?
        get() {
            return baseState?.baseHeight
        }

    /**
     * Delegates straight to the adapter; null when no adapter is set.
     */
    override fun findItemById(trimId: Int): PipTrim? {
        return adapter?.getTrim(trimId)
    }

    override fun getItemId(data: PipTrim): Int {
        return data.id
    }

    /**
     * Returns the topmost active trim whose transformed box contains (x, y). Returns null when the
     * time is negative (no adapter) or when no box is hit.
     */
    override fun findItemAt(x: Float, y: Float): PipTrim? {
        val time = getCurrentTime().takeIf { it >= 0 } ?: return null

        // Among hits, the highest renderOrder wins and layerHierarchy breaks ties.
        return adapter?.getTrims()?.run {
            // Only trims whose anchor covers the playhead are candidates.
            filter {
                it.anchor.contains(time)
            }
        }?.run {
            filter {
                // Seeks keyframes, so each candidate's pipTransform is overwritten with its
                // transform at the current time.
                val layout = computeTrimLayout(it)
                tempView.layoutParams.width = layout.width
                tempView.layoutParams.height = layout.height
                tempView.scaleX = layout.scaleX
                tempView.scaleY = layout.scaleY
                tempView.rotation = layout.rotation
                // Centers the box inside the padded area: with width 1080, no padding and a box
                // 400 wide, the left edge is 340.
                val hitLeft = paddingLeft + (width - paddingLeft - paddingRight - layout.width) / 2
                val hitTop = paddingTop + (height - paddingTop - paddingBottom - layout.height) / 2
                // layout must come before setting x and y, because View.setX stores x minus the
                // current left as translationX.
                tempView.layout(hitLeft, hitTop, hitLeft + layout.width, hitTop + layout.height)
                tempView.x = layout.tx
                tempView.y = layout.ty
                // requestLayout only schedules a pass; the matrix below uses the frame that
                // layout() just set.
                tempView.requestLayout()

                tempPoints[0] = x
                tempPoints[1] = y

                tempMatrix.reset()
                // View.getMatrix covers translation, rotation and scale about the pivot but not
                // left/top, so postTranslate adds them to reach this layout's coordinates.
                tempMatrix.set(tempView.matrix)
                tempMatrix.postTranslate(tempView.left.toFloat(), tempView.top.toFloat())

                // Bring the touch point into the temp view's local coordinates
                transformHelper.inverseMapPoints(tempMatrix, tempPoints)

                // In local space the box spans from 0,0 to the size just laid out.
                tempRectF.set(
                    0f, 0f,
                    tempView.width.toFloat(), tempView.height.toFloat()
                )
                tempRectF.contains(tempPoints[0], tempPoints[1])
            }.maxWithOrNull(
                compareBy({ it.anchor.renderOrder }, { it.anchor.layerHierarchy })
            )
        }
    }

    /**
     * Produces the same layout as buildContentsData, but also replaces baseState with the box size
     * and a copy of the trim's current crop.
     */
    override fun createContentsData(data: PipTrim): TransformView.ContentsData {
        return computeTrimLayout(data).also {
            baseState = TransformState(it.width, it.height).apply {
                baseCropRect.set(data.source.pipTransform.cropNormalizedRectF)
            }
        }
    }

    override fun buildContentsData(data: PipTrim): ContentsData {
        // Passes true, which is also the default, so both content paths seek keyframes.
        return computeTrimLayout(data, true)
    }

    /**
     * Builds a trim's on-screen box. When seekKeyFrame is set, it first overwrites pipTransform
     * from the keyframe at the current local time, or from the last keyframe. It then maps the
     * render matrix to a size, offset, scale and rotation.
     */
    private fun computeTrimLayout(data: PipTrim, seekKeyFrame: Boolean = true): ContentsData {
        if (seekKeyFrame) {
            // Local time is the playhead minus the trim start; lastTransform is the fallback when
            // this lookup returns null.
            val transform = data.source.keyFrameModel?.getCurrentTransform(
                getCurrentTime() - data.anchor.startPresentationTimeUsInWorld
            ) ?: data.source.keyFrameModel?.lastTransform

            transform?.also {
                data.source.pipTransform.translateX = it.normalizedCenterX
                data.source.pipTransform.translateY = it.normalizedCenterY
                data.source.pipTransform.userRotationF = it.rotation
                data.source.pipTransform.scaleX = it.scaleX
                data.source.pipTransform.scaleY = it.scaleY
                // The crop is taken only when the keyframe carries one; otherwise the existing
                // crop stays.
                it.cropInfo?.also { cropInfo ->
                    data.source.pipTransform.cropNormalizedRectF = cropInfo
                }
            }
        }

        // Read once, so the matrix and the surface rect use the same size.
        val surfaceWidth = surfaceWidth
        val surfaceHeight = surfaceHeight

        val matrix = pipTrimTransform.computePipMatrix(
            data, SizeCompat(surfaceWidth, surfaceHeight)
        )

        // The rotation passed is the sum of the source's own transform rotation and the pip user
        // rotation.
        val layout = pipTrimTransform.calculatePosition(
            rotation = data.source.transform.userRotationF + data.source.pipTransform.userRotationF,
            surfaceRect = RectF(0f, 0f, surfaceWidth.toFloat(), surfaceHeight.toFloat()),
            graphicMatrixValues = matrix
        )

        // Offsets by captureViewLeft/Top so that tx and ty are in this layout's coordinates, as
        // findItemAt places them directly as x and y.
        val contentsData = ContentsData(
            width = layout.width,
            height = layout.height,
            tx = captureViewLeft + layout.translateX,
            ty = captureViewTop + layout.translateY,
            scaleX = layout.scaleX,
            scaleY = layout.scaleY,
            rotation = layout.rotation
        )

        return contentsData
    }

    /**
     * Resolves the captured view's data id through the adapter on every call, so edits go to the
     * trim object the adapter currently holds.
     */
    private fun getCurrentTrim(): PipTrim? {
        val dataId = captureView?.dataId ?: return null

        return adapter?.getTrim(dataId)
    }

    private fun getCurrentTime(): Long {
        // -1 stands for no adapter; findItemAt rejects any negative time.
        return adapter?.getCurrentTime() ?: -1L
    }

    /**
     * Keeps capture in step with playback. A null id releases capture. With nothing captured, it
     * focuses the trim only if the trim is active at timeUs. A captured trim outside its range is
     * released, a different id moves focus, and the same id refreshes the box.
     */
    fun onPlaybackTimeChanged(timeUs: Long, pipDataId: Int?) {
        val currentTrim = getCurrentTrim()

        if (pipDataId == null) {
            releaseCapture(true)
            return
        }

        if (currentTrim == null) {
            val trim = findItemById(pipDataId)
            if (trim != null && trim.anchor.contains(timeUs)) {
                selectFocus(trim.id)
            }
        } else {
            if (!currentTrim.anchor.contains(timeUs)) {
                releaseCapture(true)
            } else {
                if (captureView?.dataId == pipDataId) {
                    // The transform is only checked for presence: the box is rebuilt when a
                    // keyframe transform exists, and otherwise no refresh happens.
                    val transform = currentTrim.source.keyFrameModel?.getCurrentTransform(
                        timeUs - currentTrim.anchor.startPresentationTimeUsInWorld
                    ) ?: currentTrim.source.keyFrameModel?.lastTransform

                    transform?.also {
                        setContentsFromData(currentTrim, true)
                    }
                } else {
                    // Focus moves to pipDataId without checking that trim's own time range.
                    selectFocus(pipDataId)
                }
            }
        }
    }

    companion object {
        /**
         * Smallest allowed box side, in pixels from the dp extension, used by clampScaleX and
         * clampScaleY.
         */
        private val MIN_CAPTURE_SIZE = (40f).dp

        fun getMinCaptureSize(): Float = MIN_CAPTURE_SIZE
    }

    /**
     * Keeps translateX + half the view width inside the surface's span centered in this layout.
     * With width 1080, surfaceWidth 1000 and a view 200 wide, translateX is held to -60..940.
     * width / 2 is integer division.
     */
    override fun clampTranslateX(view: TransformMenuView<PipTrim>, translateX: Float): Float {
        return translateX.coerceIn(
            minimumValue = width / 2 - surfaceWidth / 2 - view.width * 0.5f,
            maximumValue = width / 2 + surfaceWidth / 2 - view.width * 0.5f
        )
    }

    /**
     * Vertical counterpart, using height, surfaceHeight and the view height.
     */
    override fun clampTranslateY(view: TransformMenuView<PipTrim>, translateY: Float): Float {
        return translateY.coerceIn(
            minimumValue = height / 2 - surfaceHeight / 2 - view.height * 0.5f,
            maximumValue = height / 2 + surfaceHeight / 2 - view.height * 0.5f
        )
    }

    override fun clampScaleX(view: TransformMenuView<PipTrim>, scaleX: Float): Float {
        // Sets a floor so the scaled width never drops below MIN_CAPTURE_SIZE: a 200 px view with
        // a 100 px minimum cannot go below scale 0.5.
        return max(scaleX, MIN_CAPTURE_SIZE / view.width)
    }

    override fun clampScaleY(view: TransformMenuView<PipTrim>, scaleY: Float): Float {
        // Same floor applied to the view height.
        return max(scaleY, MIN_CAPTURE_SIZE / view.height)
    }
}
