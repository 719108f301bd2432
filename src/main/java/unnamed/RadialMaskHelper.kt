/*
 * Lays out and drives the three drag handles (horizontal scale, vertical scale, rotate) of a
 * radial mask overlay inside a PipMaskView. onAttach ties each handle to the view's center guides
 * once. bindMedia or bindTrim then set margins from the mask's scaled size, show the handles, and
 * place and rotate the whole view over the picture-in-picture quad. hitTest maps a touch back into
 * the view's unrotated local space and reports which handle it landed on. The matrix and point
 * buffer are reused across calls instead of being allocated per touch.
 */
package unnamed

import android.view.View
import android.graphics.Matrix
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import com.quavetia.plugin.media.model.MaskTransformType
import com.quavetia.plugin.media.model.MaskType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.R
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.view.mask.QuadVertices
import com.quavetia.stuckyi.common.view.mask.pickSideLength
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.PipTrim
import unnamed.PipMaskView.MaskStyle
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Reports MaskType.RADIAL and keeps the general scale handle hidden while it is attached.
 */
class RadialMaskHelper : MaskStyle {
    /**
     * Gap in pixels between the mask's edge and each handle, converted once from 14dp using the
     * application context's density; at density 3 it is 42.
     */
    private val baseMarginPx = 14f.dpToPx(StuckyiApplication.getContext()).toInt()

    /**
     * Created on first use and then reused, so each hitTest call overwrites what the previous call
     * left here.
     */
    private val pointBufferLazy = lazy { FloatArray(2) }
    private val matrixLazy = lazy { Matrix() }

    private val matrix: Matrix
        get() = matrixLazy.value
    private val pointBuffer: FloatArray
        get() = pointBufferLazy.value
    /**
     * Used by hitTest to map the touch point through the inverse of matrix.
     */
    private val matrixMapper = GeometryUtils()

    override val type: MaskType
        get() = MaskType.RADIAL

    /**
     * Hides all four handle containers and gives the scale-X, scale-Y and rotate handles new
     * layout params that hang off center_guide_x and center_guide_y. bindMedia and bindTrim change
     * only the margins on these params, so those margins mean distances from center only after
     * this has run.
     */
    override fun onAttach(maskView: PipMaskView) {
        val scaleView = maskView.findViewById<View>(R.id.scale_layout) as ConstraintLayout
        scaleView.setGone()
        val scaleXView = maskView.findViewById<View>(R.id.scale_x_layout) as ConstraintLayout
        scaleXView.setGone()
        val scaleYView = maskView.findViewById<View>(R.id.scale_y_layout) as ConstraintLayout
        scaleYView.setGone()
        val rotateView = maskView.findViewById<View>(R.id.rotate_layout) as ConstraintLayout
        rotateView.setGone()

        // Y handle sits above the horizontal center guide, centered horizontally
        val scaleYLayoutParams = ConstraintLayout.LayoutParams(
            MaskStyle.iconWidth,
            MaskStyle.iconHeight
        )
        scaleYLayoutParams.apply {
            bottomToTop = (maskView.findViewById<View>(R.id.center_guide_y) as Guideline).id
            startToStart = ConstraintSet.PARENT_ID
            endToEnd = ConstraintSet.PARENT_ID
        }
        scaleYView.layoutParams = scaleYLayoutParams

        // X handle sits left of the vertical center guide, centered vertically
        val scaleXLayoutParams = ConstraintLayout.LayoutParams(
            MaskStyle.iconWidth,
            MaskStyle.iconHeight
        )
        scaleXLayoutParams.apply {
            topToTop = ConstraintSet.PARENT_ID
            bottomToBottom = ConstraintSet.PARENT_ID
            endToStart = (maskView.findViewById<View>(R.id.center_guide_x) as Guideline).id
        }
        scaleXView.layoutParams = scaleXLayoutParams

        // Rotate handle sits below and right of the center
        val rotateLayoutParams = ConstraintLayout.LayoutParams(
            MaskStyle.iconWidth,
            MaskStyle.iconHeight
        )
        rotateLayoutParams.apply {
            topToBottom = (maskView.findViewById<View>(R.id.center_guide_y) as Guideline).id
            startToEnd = (maskView.findViewById<View>(R.id.center_guide_x) as Guideline).id
        }
        rotateView.layoutParams = rotateLayoutParams
    }

    /**
     * Nothing is undone here; the params set in onAttach stay on the handles.
     */
    override fun onDetach(maskView: PipMaskView) {

    }

    override fun hitTest(maskView: PipMaskView, touchX: Float, touchY: Float): MaskTransformType? {
        pointBuffer[0] = touchX
        pointBuffer[1] = touchY

        // Builds the transform from the view's local space to its parent: the view's own matrix
        // followed by its left/top offset. Inverting it turns the touch into the unrotated local
        // coordinates that the handle rectangles use.
        matrix.reset()
        matrix.set(maskView.matrix) // 获取maskView对应内容的实时转换矩阵
        matrix.postTranslate(maskView.left.toFloat(),maskView.top.toFloat()) // 将整个maskView的平移叠加进行位置修正
        matrixMapper.inverseMapPoints(matrix,pointBuffer)

        // Checked in order, so a point inside overlapping rectangles counts as SCALE_X before
        // SCALE_Y, and both before the rotate handle, which reports SCALE_ROTATE.
        return when {
            maskView.scaleXRectF.contains(
                pointBuffer[0],
                pointBuffer[1]
            ) -> MaskTransformType.SCALE_X
            maskView.scaleYRectF.contains(
                pointBuffer[0],
                pointBuffer[1]
            ) -> MaskTransformType.SCALE_Y
            maskView.rotateRectF.contains(
                pointBuffer[0],
                pointBuffer[1]
            ) -> MaskTransformType.SCALE_ROTATE
            else -> {
                null
            }
        }
    }

    /**
     * Reads the mask data and the user rotation from the media's transform; bindTrim repeats the
     * same steps using a PipTrim's source.
     */
    override fun bindMedia(maskView: PipMaskView,pipVertex: QuadVertices,mediaInfo: MediaPlayInfo) {
        val maskData = mediaInfo.transform.maskData
        val videoTransform = mediaInfo.transform

        // Mask size in pixels is the side from pickSideLength times each axis scale; side 300 with
        // scaleX 0.5 gives a width of 150.
        val width = pipVertex.pickSideLength() * maskData.scaleX
        val height = pipVertex.pickSideLength() * maskData.scaleY

        val scaleXView = maskView.findViewById<View>(R.id.scale_x_layout) as ConstraintLayout
        val xLayoutParams = scaleXView.layoutParams as ConstraintLayout.LayoutParams
        xLayoutParams.apply {
            // The X handle ends at the vertical center guide, so half the width plus baseMarginPx
            // puts its end that far left of center; width 150 with a 42 gap gives 117.
            marginEnd = (baseMarginPx + width / 2).toInt()
        }
        scaleXView.layoutParams = xLayoutParams

        val scaleYView = maskView.findViewById<View>(R.id.scale_y_layout) as ConstraintLayout
        val yLayoutParams = scaleYView.layoutParams as ConstraintLayout.LayoutParams
        yLayoutParams.apply {
            // Same for the Y handle above center: the bottom margin is half the height plus the
            // gap.
            bottomMargin = (baseMarginPx + height / 2).toInt()
        }
        scaleYView.layoutParams = yLayoutParams

        val rotateView = maskView.findViewById<View>(R.id.rotate_layout) as ConstraintLayout
        val rotateLayoutParams = rotateView.layoutParams as ConstraintLayout.LayoutParams
        // The rotate handle hangs below and right of center; these two values locate the 45° point
        // of an ellipse with half-axes width/2 and height/2.
        val centerMarginStart = (width / 2) * cos(Math.toRadians(45.0))
        val centerMarginTop = (height / 2) * sin(Math.toRadians(45.0))
        val halfSide = rotateLayoutParams.width / 2.0
        val halfHeight = rotateLayoutParams.height / 2.0

        // r is how much farther the icon's corner lies from its center than half its width. The
        // gap is shortened by r along the diagonal and projected onto each axis. For a 40x40 icon
        // with a 42 gap: r = 28.28 - 20 = 8.28 and x = 33.72 * 0.7071 ≈ 23.8; with width 150,
        // marginStart = 53.0 + 23.8, which truncates to 76.
        val r = sqrt(halfSide.pow(2) + halfHeight.pow(2)) - (rotateLayoutParams.width / 2.0)
        val x = (baseMarginPx - r) * cos(Math.toRadians(45.0))
        rotateLayoutParams.apply {
            marginStart = (centerMarginStart + x).toInt()
            topMargin = (centerMarginTop + x).toInt()
        }
        rotateView.layoutParams = rotateLayoutParams

        (maskView.findViewById<View>(R.id.scale_x_layout) as ConstraintLayout).show()
        (maskView.findViewById<View>(R.id.scale_y_layout) as ConstraintLayout).show()
        (maskView.findViewById<View>(R.id.rotate_layout) as ConstraintLayout).show()

        // Centers the view on the quad center plus the mask's own offset; maskView.width / 2 is
        // integer division, so a 301-pixel width gives 150. The rotation adds the mask's rotation
        // to the media's user rotation.
        maskView.x = pipVertex.centerX - maskView.width / 2 + maskData.viewTranslateX
        maskView.y = pipVertex.centerY - maskView.height / 2 + maskData.viewTranslateY
        maskView.rotation = videoTransform.userRotationF + maskData.rotation
        maskView.requestLayout()
    }

    /**
     * Same layout and placement as bindMedia, but the mask data and user rotation come from the
     * trim's source and its pipTransform.
     */
    override fun bindTrim(
        maskView: PipMaskView,
        pipVertex: QuadVertices,
        trim: PipTrim
    ) {
        val maskData = trim.source.maskData
        val pipTransform = trim.source.pipTransform

        val width = pipVertex.pickSideLength() * maskData.scaleX
        val height = pipVertex.pickSideLength() * maskData.scaleY

        val scaleXView = maskView.findViewById<View>(R.id.scale_x_layout) as ConstraintLayout
        val xLayoutParams = scaleXView.layoutParams as ConstraintLayout.LayoutParams
        xLayoutParams.apply {
            marginEnd = (baseMarginPx + width / 2).toInt()
        }
        scaleXView.layoutParams = xLayoutParams

        val scaleYView = maskView.findViewById<View>(R.id.scale_y_layout) as ConstraintLayout
        val yLayoutParams = scaleYView.layoutParams as ConstraintLayout.LayoutParams
        yLayoutParams.apply {
            bottomMargin = (baseMarginPx + height / 2).toInt()
        }
        scaleYView.layoutParams = yLayoutParams

        val rotateView = maskView.findViewById<View>(R.id.rotate_layout) as ConstraintLayout
        val rotateLayoutParams = rotateView.layoutParams as ConstraintLayout.LayoutParams
        val centerMarginStart = (width / 2) * cos(Math.toRadians(45.0))
        val centerMarginTop = (height / 2) * sin(Math.toRadians(45.0))
        val halfSide = rotateLayoutParams.width / 2.0
        val halfHeight = rotateLayoutParams.height / 2.0

        val r = sqrt(halfSide.pow(2) + halfHeight.pow(2)) - (rotateLayoutParams.width / 2.0)
        val x = (baseMarginPx - r) * cos(Math.toRadians(45.0))
        rotateLayoutParams.apply {
            marginStart = (centerMarginStart + x).toInt()
            topMargin = (centerMarginTop + x).toInt()
        }
        rotateView.layoutParams = rotateLayoutParams

        (maskView.findViewById<View>(R.id.scale_x_layout) as ConstraintLayout).show()
        (maskView.findViewById<View>(R.id.scale_y_layout) as ConstraintLayout).show()
        (maskView.findViewById<View>(R.id.rotate_layout) as ConstraintLayout).show()

        maskView.x = pipVertex.centerX - maskView.width / 2 + maskData.viewTranslateX
        maskView.y = pipVertex.centerY - maskView.height / 2 + maskData.viewTranslateY
        maskView.rotation = pipTransform.userRotationF + maskData.rotation
        maskView.requestLayout()
    }
}
