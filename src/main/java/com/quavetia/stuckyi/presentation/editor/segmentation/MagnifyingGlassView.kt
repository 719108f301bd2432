/*
 * Shows a small magnified preview of the image being segmented, rendered by a SegmentationRenderer
 * onto a texture view, with a tracking circle marking the touch point. initialize() must come
 * first: it creates the renderer from a shared EGL context and sizes the texture view to the
 * measured layout. Each touch update goes through updatePreviewRect, which stores the position,
 * slides the view to the opposite side when the touch falls inside it, and moves the circle.
 * drawFrame then renders a texture using that stored state, and release() frees the renderer.
 */
package com.quavetia.stuckyi.presentation.editor.segmentation

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.EGLContext
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import unnamed.DensityUtils
import unnamed.MagnifyingGlassViewBinding
import kotlin.math.max
import kotlin.math.sqrt

class MagnifyingGlassView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) :
    ConstraintLayout(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val binding = MagnifyingGlassViewBinding.inflate(
        LayoutInflater.from(context), this
    )

    private val rootLayout get() = binding.root
    private val previewTextureView get() = binding.magnifyingTextureView
    private val trackingView get() = binding.magnifyingTrackingCircleView

    private var renderer: SegmentationRenderer? = null

    /**
     * Fixed at 1, so every sqrt(mZoom) factor below equals 1 and leaves the values unchanged.
     */
    private val mZoom = 1.0f
    /**
     * Set before the slide animation starts, so repeated touches during the 300 ms slide do not
     * start another animator toward the same side.
     */
    private var isOnRightSide = false

    private var screenX = 0f
    private var screenY = 0f
    private var previewRect = RectF()

    private fun setupPreview(previewSize: SizeCompat, imageX: Float, imageY: Float) {
        // Relies on the root having been measured already; 4 dp is taken off each dimension before
        // sizing the texture view.
        val rootLayoutWidth = rootLayout.measuredWidth -
            DensityUtils.dipToPxInt(4.0f)
        val rootLayoutHeight = rootLayout.measuredHeight -
            DensityUtils.dipToPxInt(4.0f)

        previewTextureView.layoutParams.width = rootLayoutWidth
        previewTextureView.layoutParams.height = rootLayoutHeight

        // The renderer is assumed non-null here because initialize() assigns it just before
        // calling this method.
        previewTextureView.surfaceTextureListener = renderer!!.surfaceListener
        renderer!!.post {
            configureRenderer(rootLayoutWidth, rootLayoutHeight, previewSize, imageX, imageY)
        }
        renderer!!.requestRender()

        previewTextureView.requestLayout()
    }

    private fun configureRenderer(
        rootLayoutWidth: Int,
        rootLayoutHeight: Int,
        previewSize: SizeCompat,
        imageX: Float,
        imageY: Float
    ) {
        // The renderer receives the view size, the source image size and the image point, and
        // setPreviewSize then gets the view size, not previewSize.
        renderer!!.updateLayout(
            rootLayoutWidth, rootLayoutHeight,
            previewSize.width, previewSize.height,
            imageX, imageY
        )
        renderer!!.setPreviewSize(
            SizeCompat(rootLayoutWidth, rootLayoutHeight)
        )
    }

    private fun snapToSide(screenX: Int, screenY: Int) {
        val rootLayout = rootLayout

        val viewArea = Rect()
        rootLayout.getHitRect(viewArea)
        // The view moves only when the touch lies inside its hit rect; a touch on the left half
        // sends it right. For example, on a 1080 px wide screen a touch at x = 300 inside the view
        // calls moveToRight().
        if (viewArea.contains(screenX, screenY)) {
            if (screenX < DisplayUtil.getScreenSize().x / 2) {
                moveToRight()
            } else {
                moveToLeft()
            }
        }
    }

    private fun moveToLeft() {
        if (!isOnRightSide) {
            return
        }
        isOnRightSide = false
        // Slides from the current x to the left edge over 300 ms.
        val animator = ValueAnimator.ofFloat(rootLayout.x, 0f)
        animator.duration = 300
        animator.addUpdateListener { animation -> updateLeftAnimation(animation) }
        animator.start()
    }

    private fun updateLeftAnimation(animation: ValueAnimator) {
        val animatedValue = animation.animatedValue as Float
        rootLayout.x = animatedValue
    }

    private fun moveToRight() {
        if (isOnRightSide) {
            return
        }
        isOnRightSide = true
        // The target x keeps the right edge flush with the screen, so a 300 px wide view on a 1080
        // px screen ends at x = 780.
        val animator = ValueAnimator.ofFloat(
            rootLayout.x,
            (DisplayUtil.getScreenSize().x - rootLayout.width).toFloat()
        )
        animator.duration = 300
        animator.addUpdateListener { animation -> updateRightAnimation(animation) }
        animator.start()
    }

    private fun updateRightAnimation(animation: ValueAnimator) {
        val animatedValue = animation.animatedValue as Float
        rootLayout.x = animatedValue
    }

    private fun updateTrackingCircle(rect: RectF, x: Float, y: Float) {
        if (renderer == null) {
            return
        }

        // The circle starts at the centre of the tracking view, and the offsets below are added to
        // that point.
        var trackingX = (trackingView.width / 2).toFloat()
        var trackingY = (trackingView.height / 2).toFloat()

        // The detected size is the rect size scaled by the renderer's crop bounds.
        val detectedWidth = rect.width() * renderer!!.cropBounds.width()
        val detectedHeight = rect.height() * renderer!!.cropBounds.height()

        // width
        if (rect.width() >= trackingView.width) {
            // When the rect is at least as wide as the tracking view, the circle moves only near
            // an edge. For example, with left = 0, detectedWidth = 200 and x = 40, the offset is
            // 100 - 40 = 60 px, times max(trackingView.height / rect.height(), 1).
            if (rect.left + detectedWidth / 2 > x) {
                trackingX -= (rect.left + detectedWidth / 2 - x) * max(
                    trackingView.height / rect.height(),
                    1f
                ) * sqrt(mZoom)
            } else if (rect.right - detectedWidth / 2 < x) {
                trackingX += (x - (rect.right - detectedWidth / 2)) * max(
                    trackingView.height / rect.height(),
                    1f
                ) * sqrt(mZoom)
            }
        } else {
            // For a narrow rect the offset from the rect centre is magnified by the width ratio.
            // With a tracking width of 200, a rect width of 100 and x 10 px right of centre, the
            // circle moves 20 px right.
            trackingX += (x - rect.centerX()) * max(trackingView.width / rect.width(), 1f) * sqrt(
                mZoom
            )
        }

        // height
        if (rect.height() >= trackingView.height) {
            // Same edge-only rule vertically, with the offset scaled by the width ratio.
            if (rect.top + detectedHeight / 2 > y) {
                trackingY -= (rect.top + detectedHeight / 2 - y) * max(
                    trackingView.width / rect.width(),
                    1f
                ) * sqrt(mZoom)
            } else if (rect.bottom - detectedHeight / 2 < y) {
                trackingY += (y - (rect.bottom - detectedHeight / 2)) * max(
                    trackingView.width / rect.width(),
                    1f
                ) * sqrt(mZoom)
            }
        } else {
            // For a short rect the offset from the rect centre is magnified by the height ratio.
            trackingY += (y - rect.centerY()) * max(trackingView.height / rect.height(), 1f) * sqrt(
                mZoom
            )
        }

        // The scale is the larger of the two size ratios and 1. For example, a 200×200 tracking
        // view and a 100×400 rect give max(2, 0.5, 1) = 2.
        trackingView.setTrackingScale(
            max(
                max(
                    trackingView.width / rect.width() / sqrt(mZoom),
                    trackingView.height / rect.height() / sqrt(mZoom)
                ), sqrt(
                    mZoom
                )
            )
        )
        trackingView.moveTo(trackingX, trackingY)
    }

    /**
     * Sets the side at once, with no animation. Because the hit rect is tested at its own centerX,
     * only a vertical overlap with screenY counts, and the view jumps right only when the touch is
     * also on the left half; every other case places it at x = 0.
     */
    fun placeAtSide(screenX: Int, screenY: Int) {
        val viewArea = Rect()
        rootLayout.getHitRect(viewArea)

        val screenWidth = DisplayUtil.getScreenSize().x
        val isOnLeftSide = screenX < screenWidth / 2

        if (viewArea.contains(viewArea.centerX(), screenY) && isOnLeftSide) {
            isOnRightSide = true
            rootLayout.x = (
                screenWidth - rootLayout.width
                ).toFloat()
        } else {
            isOnRightSide = false
            rootLayout.x = 0f
        }
    }

    fun initialize(sharedEGLContext: EGLContext, previewSize: SizeCompat, imageX: Float, imageY: Float) {
        renderer = SegmentationRenderer(sharedEGLContext)

        setupPreview(previewSize, imageX, imageY)
    }

    fun release() {
        renderer?.release()
    }

    /**
     * Does nothing before initialize(); it uses the screen point and rect from the last
     * updatePreviewRect call.
     */
    fun drawFrame(textureId: Int) {
        renderer?.apply {
            setPreview(
                textureId = textureId,
                sx = screenX,
                sy = screenY,
                previewRect = previewRect
            )
            requestRender()
        }
    }

    fun updatePreviewRect(previewRect: RectF, screenX: Float, screenY: Float) {
        // The caller's RectF is kept as the same object, so later changes the caller makes to it
        // are seen by drawFrame.
        this.previewRect = previewRect
        this.screenX = screenX
        this.screenY = screenY

        // The side snap runs before the circle update, on integer-truncated coordinates.
        snapToSide(screenX.toInt(), screenY.toInt())
        updateTrackingCircle(previewRect, screenX, screenY)
    }

    fun setTrackingCircleColor(color: String) {
        trackingView.setCircleColor(color)
    }

    fun setTrackingCircleSize(size: Float) {
        trackingView.setTrackingSize(size)
    }
}
