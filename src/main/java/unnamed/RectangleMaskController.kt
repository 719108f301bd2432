/*
 * Lays out and hit-tests the rectangle mask's editing handles inside a PipMaskView. onAttach hides
 * the handles and gives the horizontal-scale, vertical-scale and rotate handles constraint params
 * anchored to the center guidelines. bindTrim and bindMedia read mask data from a trim or a
 * playing media item. They push each handle out from the center by half the scaled mask size
 * through its margins, show it, and place and rotate the whole view over the quad's center.
 * hitTest works out which handle a touch lands on.
 */
package unnamed

import android.view.View
import android.graphics.Matrix
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.quavetia.plugin.media.model.MaskTransformType
import com.quavetia.plugin.media.model.MaskType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.view.mask.QuadVertices
import com.quavetia.stuckyi.common.view.mask.pickSideLength
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.PipTrim

class RectangleMaskController : PipMaskView.MaskStyle {
    /**
     * Gap kept between the mask edge and the scale handles, converted from dp once using the
     * application instance.
     */
    private val baseMarginPx = 14f.dpToPx(StuckyiApplication.instance()).toInt()
    private val handleOffsetPx = 2f.dpToPx(StuckyiApplication.instance()).toInt()
    /**
     * Scratch buffers shared by hitTest and overwritten on every call.
     */
    private val tmpFloats by lazy { FloatArray(2) }
    private val tmpMatrix by lazy { Matrix() }
    private val pointMapper = GeometryUtils()
    override val type: MaskType get() = MaskType.RECTANGLE
    override fun bindTrim(view: PipMaskView, pipVertex: QuadVertices, trim: PipTrim) {
        val maskData = trim.source.maskData
        val pipTransform = trim.source.pipTransform
        // Both axes scale the same pickSideLength value, so side 200 with maskData.scaleX 0.5
        // gives 100.
        val scaleX = pipVertex.pickSideLength() * maskData.scaleX
        val scaleY = pipVertex.pickSideLength() * maskData.scaleY

        (view.findViewById<View>(ViewIds.scale_x_layout) as ConstraintLayout).apply {
            val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
            // The handle's end is constrained to center_guide_x, so this margin pushes it left of
            // center by half the mask width plus the gap. With scaleX 100 and baseMarginPx 28 it
            // becomes 78.
            layoutParams.marginEnd =
                (baseMarginPx + scaleX / 2).toInt()
            this.layoutParams = layoutParams
        }
        (view.findViewById<View>(ViewIds.scale_y_layout) as ConstraintLayout).apply {
            val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
            // The bottom is constrained to center_guide_y, so the handle sits above center by half
            // the mask height plus the gap.
            layoutParams.bottomMargin =
                (baseMarginPx + scaleY / 2).toInt()
            this.layoutParams = layoutParams
        }
        (view.findViewById<View>(ViewIds.rotate_layout) as ConstraintLayout).apply {
            val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
            // The handle starts below and right of both guides, so these margins move it to the
            // mask's lower-right corner with a smaller offset than the scale handles.
            layoutParams.marginStart = (scaleX / 2 + handleOffsetPx).toInt()
            layoutParams.topMargin = (scaleY / 2 + handleOffsetPx).toInt()
            this.layoutParams = layoutParams
        }

        view.findViewById<View>(ViewIds.scale_x_layout).show()
        view.findViewById<View>(ViewIds.scale_y_layout).show()
        view.findViewById<View>(ViewIds.rotate_layout).show()

        // Subtracting half the view size centers the view on the quad before the mask's own
        // translation is added. view.width is integer-divided first.
        view.x = pipVertex.centerX - view.width / 2 + maskData.viewTranslateX
        view.y = pipVertex.centerY - view.height / 2 + maskData.viewTranslateY
        // The view turns with the clip: the clip's rotation plus the mask's own.
        view.rotation = pipTransform.userRotationF + maskData.rotation
        view.requestLayout()
    }

    override fun onAttach(view: PipMaskView) {
        // All handles start hidden, and the bind methods show only the three they lay out, so
        // scale_layout stays gone for this style.
        view.findViewById<View>(ViewIds.scale_layout).setGone()
        view.findViewById<View>(ViewIds.scale_x_layout).setGone()
        view.findViewById<View>(ViewIds.scale_y_layout).setGone()
        view.findViewById<View>(ViewIds.rotate_layout).setGone()

        (view.findViewById<View>(ViewIds.scale_y_layout) as ConstraintLayout).apply {
            // Fresh params replace any left by another style. The bind methods cast these and
            // change only their margins, so this must run before them.
            val sizeParams = PipMaskView.MaskStyle
            val layoutParams = ConstraintLayout.LayoutParams(
                sizeParams.iconWidth, sizeParams.iconHeight
            ).apply {
                this.bottomToTop = (view.findViewById<View>(ViewIds.center_guide_y) as Guideline).id
                this.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                this.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            }
            this.layoutParams = layoutParams
        }
        (view.findViewById<View>(ViewIds.scale_x_layout) as ConstraintLayout).apply {
            val sizeParams = PipMaskView.MaskStyle
            val layoutParams = ConstraintLayout.LayoutParams(
                sizeParams.iconWidth, sizeParams.iconHeight
            ).apply {
                this.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                this.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                this.endToStart = (view.findViewById<View>(ViewIds.center_guide_x) as Guideline).id
            }
            this.layoutParams = layoutParams
        }
        (view.findViewById<View>(ViewIds.rotate_layout) as ConstraintLayout).apply {
            val sizeParams = PipMaskView.MaskStyle
            val layoutParams = ConstraintLayout.LayoutParams(
                sizeParams.iconWidth, sizeParams.iconHeight
            ).apply {
                this.topToBottom = (view.findViewById<View>(ViewIds.center_guide_y) as Guideline).id
                this.startToEnd = (view.findViewById<View>(ViewIds.center_guide_x) as Guideline).id
            }
            this.layoutParams = layoutParams
        }
    }

    override fun onDetach(view: PipMaskView) {

    }


    /**
     * Same layout as bindTrim, but the mask data and the clip rotation come from the media item's
     * transform.
     */
    override fun bindMedia(view: PipMaskView, pipVertex: QuadVertices, mediaInfo: MediaPlayInfo) {
        val maskData = mediaInfo.transform.maskData
        val transform = mediaInfo.transform
        val scaleX = pipVertex.pickSideLength() * maskData.scaleX
        val scaleY = pipVertex.pickSideLength() * maskData.scaleY

        (view.findViewById<View>(ViewIds.scale_x_layout) as ConstraintLayout).apply {
            val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.marginEnd =
                (baseMarginPx + scaleX / 2).toInt()
            this.layoutParams = layoutParams
        }
        (view.findViewById<View>(ViewIds.scale_y_layout) as ConstraintLayout).apply {
            val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.bottomMargin =
                (baseMarginPx + scaleY / 2).toInt()
            this.layoutParams = layoutParams
        }
        (view.findViewById<View>(ViewIds.rotate_layout) as ConstraintLayout).apply {
            val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.marginStart = (scaleX / 2 + handleOffsetPx).toInt()
            layoutParams.topMargin = (scaleY / 2 + handleOffsetPx).toInt()
            this.layoutParams = layoutParams
        }

        view.findViewById<View>(ViewIds.scale_x_layout).show()
        view.findViewById<View>(ViewIds.scale_y_layout).show()
        view.findViewById<View>(ViewIds.rotate_layout).show()

        view.x = pipVertex.centerX - view.width / 2 + maskData.viewTranslateX
        view.y = pipVertex.centerY - view.height / 2 + maskData.viewTranslateY
        view.rotation = transform.userRotationF + maskData.rotation
        view.requestLayout()
    }

    override fun hitTest(view: PipMaskView, x: Float, y: Float): MaskTransformType? {
        tmpFloats[0] = x
        tmpFloats[1] = y
        tmpMatrix.reset()
        tmpMatrix.set(view.matrix)
        // Touches arrive in the parent's space, and view.matrix holds only the view's own
        // transform, so left and top are added before the point is mapped back through
        // pointMapper. The rect checks read the result from tmpFloats.
        tmpMatrix.postTranslate(view.left.toFloat(), view.top.toFloat())
        pointMapper.inverseMapPoints(tmpMatrix, tmpFloats)
        // Rects are checked in order, so where they overlap the X handle wins over Y and Y wins
        // over rotate. The rotate handle reports SCALE_ROTATE, and a miss returns null.
        return when {
            view.scaleXRectF.contains(tmpFloats[0], tmpFloats[1]) -> MaskTransformType.SCALE_X

            view.scaleYRectF.contains(tmpFloats[0], tmpFloats[1]) -> MaskTransformType.SCALE_Y

            view.rotateRectF.contains(tmpFloats[0], tmpFloats[1]) -> MaskTransformType.SCALE_ROTATE

            else -> null
        }
    }
}
