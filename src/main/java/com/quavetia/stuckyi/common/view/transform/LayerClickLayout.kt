/*
 * Finds which picture-in-picture, mosaic or decoration trim lies under a touch point at the
 * adapter's current time, and passes that trim to onClick. findItemAt asks the adapter for the
 * trims at currentTimeUs and keeps only those three types. For each trim, resolveTransformRect
 * builds a rotated box, whose corners are mapped into view coordinates and tested as two
 * triangles. The same box feeds buildContentsData and createContentsData. Gesture apply methods do
 * nothing and clamps return their input, so trims are only hit-tested here. The adapter must be
 * set before any lookup.
 */
package com.quavetia.stuckyi.common.view.transform

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.PipTransform
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.MosaicTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import kotlin.math.sign

class LayerClickLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : TransformView<Trim<*>>(context, attrs, defStyle) {

    /**
     * Supplies the playback time and the trims present at a given time; both are read fresh on
     * every lookup.
     */
    interface Adapter {
        val currentTimeUs: Long

        fun getTrimsAt(time: Long): List<Trim<*>>
    }

    private val pipTrimTransform = PipTrimTransform()
    var adapter: Adapter? = null
    var onClick: (Trim<*>) -> Unit = {}

    /**
     * Every lookup goes through this, so a missing adapter throws IllegalStateException instead of
     * returning null.
     */
    private val requireAdapter: Adapter
        get() = checkNotNull(adapter) { "adapter is null" }

    /**
     * Turns a trim into a box size in pixels, a tx/ty offset from the view centre and a rotation;
     * scale is always 1 because size already includes it. Any other trim type throws.
     */
    private fun resolveTransformRect(data: Trim<*>): ContentsData = when (data.type) {
        TrimType.Pip -> {
            val trim = data as PipTrim
            val frameModel = trim.source.keyFrameModel
            // Keyframe time is world time minus the trim's start; with no transform at that time
            // the last keyframe is used, so null means no keyframe model or no transform at all.
            val currentTransform = (frameModel?.getCurrentTransform(
                currentTimeStamp = requireAdapter.currentTimeUs - trim.anchor.startPresentationTimeUsInWorld
            ) ?: frameModel?.lastTransform)
            val origin: PipTransform?
            val targetPipTransform = if (currentTransform != null) {
                origin = trim.source.pipTransform
                trim.source.pipTransform.copy().apply {
                    translateX = currentTransform.normalizedCenterX
                    translateY = currentTransform.normalizedCenterY
                    userRotationF = currentTransform.rotation
                    scaleX = currentTransform.scaleX
                    scaleY = currentTransform.scaleY
                    currentTransform.cropInfo?.let { cropNormalizedRectF = it }
                }
            } else {
                origin = null
                trim.source.pipTransform
            }
            // Temporarily apply the keyframe transform so the matrix reflects the current frame
            trim.source.pipTransform = targetPipTransform

            val matrix = pipTrimTransform.computePipMatrix(
                surfaceSize = SizeCompat(surfaceWidth, surfaceHeight),
                data = trim
            )

            if (origin != null) { trim.source.pipTransform = origin }

            val calculatePosition = pipTrimTransform.calculatePosition(
                rotation = targetPipTransform.userRotationF,
                surfaceRect = RectF(0f, 0f, surfaceWidth.toFloat(), surfaceHeight.toFloat()),
                graphicMatrixValues = matrix
            )

            // Scale values are fractions of the surface, e.g. surface 1000x500 with scaleX 0.2 and
            // scaleY 0.4 gives a 200x200 box.
            ContentsData(
                width = (surfaceWidth * calculatePosition.scaleX).toInt(),
                height = (surfaceHeight * calculatePosition.scaleY).toInt(),
                tx = calculatePosition.translateX,
                ty = calculatePosition.translateY,
                scaleX = 1f,
                scaleY = 1f,
                rotation = calculatePosition.rotation
            )
        }
        TrimType.Mosaic -> {
            val trim = data as MosaicTrim
            // Falls back to 1 when the item is not a DecorationMosaicItem or when the call returns
            // null.
            val baseScale = (trim.source.decorationItem as? DecorationMosaicItem)?.calcSurfaceScaleFromDecorationBase(
                SizeCompat(surfaceWidth, surfaceHeight)
            ) ?: 1f
            val displayObject = trim.source.displayObject
            val frameModel = trim.source.keyFrameModel
            val currentTransform = (frameModel?.getCurrentTransform(
                currentTimeStamp = requireAdapter.currentTimeUs - trim.anchor.startPresentationTimeUsInWorld
            ) ?: frameModel?.lastTransform)

            // The copy keeps applyTransform from changing the trim's own display object.
            val transform = if (currentTransform != null) {
                displayObject.copy().apply {
                    applyTransform(currentTransform)
                }
            } else {
                displayObject
            }

            // Normalized centres run from 0 at the left to 1 at the right; 0.75 becomes 0.25 here
            // and tx 250 on a 1000-wide surface.
            val cX = transform.normalizedCenterX - 0.5f
            val cY = transform.normalizedCenterY - 0.5f
            val angle = transform.rotation

            val matrix = transform.getMosaicMatrix(
                width = surfaceWidth.toFloat(),
                height = surfaceHeight.toFloat(),
                isPreview = false,
                frameBufferScaleOffset = 1f,
                extraScaleX = 1f,
                extraScaleY = 1f
            )

            // Entries 0 and 5 of the mosaic matrix are taken as horizontal and vertical extent,
            // then multiplied by 0.7 and the base scale.
            val width = matrix[0] * 0.7f * baseScale
            val height = matrix[5] * 0.7f * baseScale

            ContentsData(
                width = (surfaceWidth * width).toInt(),
                height = (surfaceHeight * height).toInt(),
                tx = surfaceWidth * cX,
                ty = surfaceHeight * cY,
                scaleX = 1f,
                scaleY = 1f,
                rotation = angle
            )
        }
        TrimType.Decoration -> {
            val trim = data as DecorationTrim
            // Image and text items scale to the surface; any other item uses 1.
            val baseScale = when (val item = trim.source.decorationItem) {
                is DecorationImageItem -> {
                    item.calcSurfaceScaleFromDecorationBase(
                        SizeCompat(surfaceWidth, surfaceHeight)
                    )
                }
                is DecorationTextItem -> {
                    item.calcSurfaceScaleFromDecorationBase(
                        SizeCompat(surfaceWidth, surfaceHeight)
                    )
                }
                else -> {
                    1f
                }
            }

            val displayObject = trim.source.displayObject
            val frameModel = trim.source.keyFrameModel
            val currentTransform = (frameModel?.getCurrentTransform(
                currentTimeStamp = requireAdapter.currentTimeUs - trim.anchor.startPresentationTimeUsInWorld
            ) ?: frameModel?.lastTransform)

            var cX = displayObject.normalizedCenterX
            var cY = displayObject.normalizedCenterY
            // it times sign(it) is the absolute value, so a mirrored (negative) scale still gives
            // a positive size; zero gives zero.
            var sX = displayObject.scaleX.let { it * (sign(it)) }
            var sY = displayObject.scaleY.let { it * (sign(it)) }
            var rotation = displayObject.rotation

            // A keyframe replaces all five values together, never just some of them.
            if (currentTransform != null) {
                cX = currentTransform.normalizedCenterX
                cY = currentTransform.normalizedCenterY
                sX = currentTransform.scaleX.let { it * (sign(it)) }
                sY = currentTransform.scaleY.let { it * (sign(it)) }
                rotation = currentTransform.rotation
            }

            val offsetCX = cX - 0.5f
            val offsetCY = cY - 0.5f

            // Size relative to the surface, without the item view's padding on both sides
            val width = sX * ((displayObject.objectWidth - (DecorationItemView.paddingDelta * 2)) / surfaceWidth * baseScale)
            val height = sY * ((displayObject.objectHeight - (DecorationItemView.paddingDelta * 2)) / surfaceHeight * baseScale)

            // Width works out to sX times (objectWidth minus twice paddingDelta) times baseScale
            // pixels, e.g. 1.5 * (240 - 40) * 1 = 300.
            ContentsData(
                width = (surfaceWidth * width).toInt(),
                height = (surfaceHeight * height).toInt(),
                tx = surfaceWidth * offsetCX,
                ty = surfaceHeight * offsetCY,
                scaleX = 1f,
                scaleY = 1f,
                rotation = rotation
            )
        }
        else -> error("not support click layer trimType. ${data.type}")
    }

    /**
     * Scratch objects are reused across trims and calls, so their values are valid only inside one
     * loop iteration.
     */
    private val tempPoints by lazy { FloatArray(2) }
    private val tempViewRectF by lazy { RectF() }
    private val tempViewCorners by lazy { FloatArray(8) }
    private val tempViewMatrix by lazy { Matrix() }

    /**
     * onFinishInflate runs only when the view comes from XML, so a view built in code does not get
     * this mode or snap setting.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        setMode(TransformMode.NOT_FOCUS_CLICKABLE)
        setSnapEnabled(false)
    }

    override fun getItemId(data: Trim<*>): Int = data.id
    /**
     * Searches only trims present at the current time, so an id outside it yields null.
     */
    override fun findItemById(id: Int): Trim<*>? = requireAdapter.run { getTrimsAt(time = currentTimeUs) }.firstOrNull { it.id == id }

    /**
     * Trims are walked in descending sort order and the first hit is returned, so where boxes
     * overlap, the trim that sorts last wins.
     */
    override fun findItemAt(x: Float, y: Float): Trim<*>? {
        val trims = requireAdapter.run {
            getTrimsAt(time = currentTimeUs)
        }.filter {
            // Keeps only the types resolveTransformRect handles, so its error branch is never
            // reached from here.
            it.type == TrimType.Pip || it.type == TrimType.Mosaic || it.type == TrimType.Decoration
        }.sorted().reversed()

        for (trim in trims) {
            val target = resolveTransformRect(data = trim)

            // The box is centred on the origin so rotation happens about its own centre.
            tempViewRectF.set(
                -0.5f * target.width,
                -0.5f * target.height,
                0.5f * target.width,
                0.5f * target.height
            )

            // Corner order is top-left, top-right, bottom-left, bottom-right, two floats each.
            tempViewCorners[0] = tempViewRectF.left
            tempViewCorners[1] = tempViewRectF.top
            tempViewCorners[2] = tempViewRectF.right
            tempViewCorners[3] = tempViewRectF.top
            tempViewCorners[4] = tempViewRectF.left
            tempViewCorners[5] = tempViewRectF.bottom
            tempViewCorners[6] = tempViewRectF.right
            tempViewCorners[7] = tempViewRectF.bottom

            // Order matters: scale and rotate (degrees) about the origin, then offset by tx/ty,
            // then move the origin to the view centre.
            tempViewMatrix.reset()
            tempViewMatrix.postScale(target.scaleX, target.scaleY)
            tempViewMatrix.postRotate(target.rotation)
            tempViewMatrix.postTranslate(target.tx, target.ty)
            // width and height here are this view's size, not the target's.
            tempViewMatrix.postTranslate(width * 0.5f, height * 0.5f)
            tempViewMatrix.mapPoints(tempViewCorners)

            tempPoints[0] = x
            tempPoints[1] = y

            // The transformed quad is tested as two triangles split along its diagonal
            val isPointInTopTriangle = transformHelper.isPointInTriangle(
                px = x,
                py = y,
                x1 = tempViewCorners[0],
                y1 = tempViewCorners[1],
                x2 = tempViewCorners[2],
                y2 = tempViewCorners[3],
                x3 = tempViewCorners[6],
                y3 = tempViewCorners[7]
            )

            // Top-left, bottom-left, bottom-right; with the first triangle this covers the quad
            // split along the top-left to bottom-right diagonal.
            val isPointInBottomTriangle = transformHelper.isPointInTriangle(
                px = x,
                py = y,
                x1 = tempViewCorners[0],
                y1 = tempViewCorners[1],
                x2 = tempViewCorners[4],
                y2 = tempViewCorners[5],
                x3 = tempViewCorners[6],
                y3 = tempViewCorners[7]
            )

            if (isPointInTopTriangle || isPointInBottomTriangle) {
                return trim
            }
        }

        // Reached when nothing is hit, including when no trims are present.
        return null
    }

    /**
     * Taps are forwarded to onClick, which does nothing until replaced.
     */
    override fun onItemClick(data: Trim<*>) {
        onClick(data)
    }

    override fun onCaptureChanged(content: TransformMenuView<Trim<*>>?) {}

    /**
     * Both builders compute the box fresh, so it follows the current time and keyframes.
     */
    override fun buildContentsData(data: Trim<*>): ContentsData = resolveTransformRect(data = data)

    override fun createContentsData(data: Trim<*>): ContentsData = resolveTransformRect(data = data)

    /**
     * Gesture callbacks and the apply methods below are empty, so dragging never changes a trim.
     */
    override fun onActionChanged(event: TransformTarget) {}

    override fun onGestureEnd(success: Boolean, mode: TransformMode) {}

    override fun applyTranslateX(value: Float) {}

    override fun applyTranslateY(value: Float) {}

    override fun applyScale(scaleX: Float, scaleY: Float) {}

    override fun applyRotation(value: Float) {}

    /**
     * Clamps return the value unchanged.
     */
    override fun clampTranslateX(content: TransformMenuView<Trim<*>>, value: Float): Float {
        return value
    }

    override fun clampTranslateY(content: TransformMenuView<Trim<*>>, value: Float): Float {
        return value
    }

    override fun clampScaleX(content: TransformMenuView<Trim<*>>, value: Float): Float {
        return value
    }

    override fun clampScaleY(content: TransformMenuView<Trim<*>>, value: Float): Float {
        return value
    }

    /**
     * Origin content sizes are fixed at 0.
     */
    override val originContentWidth: Int = 0

    override val originContentHeight: Int = 0
}
