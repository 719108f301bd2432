/*
 * Mask style for the linear mask type. It shows only the rotate handle on a PipMaskView, then
 * places and turns the view over the picture-in-picture quad. onAttach hides the scale handles and
 * gives the rotate handle new ConstraintLayout params anchored to the centre guidelines. bindTrim
 * or bindMedia then set margins on those params, centre the view on the quad plus the mask offset,
 * and add the mask rotation to the user rotation. hitTest maps a touch into the view's own frame
 * and reports ROTATE only inside rotateRectF.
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
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.PipTrim

class LinearMaskController : PipMaskView.MaskStyle {

    private val transformer = GeometryUtils()

    /**
     * Reused by every hitTest call instead of allocating an array and matrix per touch.
     */
    private val pointBuffer by lazy {
        FloatArray(2)
    }

    private val tempMatrix by lazy {
        Matrix()
    }

    override fun hitTest(view: PipMaskView, x: Float, y: Float): MaskTransformType? {
        pointBuffer[0] = x
        pointBuffer[1] = y
        tempMatrix.reset()
        // view.matrix holds rotation, scale and translation about the view; adding left and top
        // lets the inverse map parent coordinates into view-local ones.
        tempMatrix.set(view.matrix)
        tempMatrix.postTranslate(view.left.toFloat(), view.top.toFloat())
        transformer.inverseMapPoints(tempMatrix, pointBuffer)
        // rotateRectF is tested in that local frame; any point outside it yields null, meaning no
        // handle was hit.
        return if (view.rotateRectF.contains(pointBuffer[0], pointBuffer[1])) {
            MaskTransformType.ROTATE
        } else {
            null
        }
    }

    override val type: MaskType get() {
        return MaskType.LINEAR
    }

    /**
     * Converted from dp once at construction, so the application context must already be set.
     */
    private val marginStartPx = 10f.dpToPx(StuckyiApplication.context).toInt()
    private val marginTopPx = 13f.dpToPx(StuckyiApplication.context).toInt()

    override fun bindTrim(view: PipMaskView, pipVertex: QuadVertices, trim: PipTrim) {
        val mask = trim.source.maskData
        val media = trim.source
        val pipTransform = media.pipTransform

        val rotateView = view.findViewById<View>(ViewIds.rotate_layout)

        // The cast relies on onAttach having installed ConstraintLayout params; binding before
        // attach can throw ClassCastException.
        val rotateLayoutParams = rotateView.layoutParams as ConstraintLayout.LayoutParams
        rotateLayoutParams.marginStart = marginStartPx
        rotateLayoutParams.topMargin = marginTopPx
        rotateView.layoutParams = rotateLayoutParams
        // Integer halving of width: with centerX 500, width 200 and viewTranslateX 20, x becomes
        // 420.
        view.x = pipVertex.centerX - view.width / 2 + mask.viewTranslateX
        view.y = pipVertex.centerY - view.height / 2 + mask.viewTranslateY
        // Degrees add up: a user rotation of 30 with a mask rotation of 15 turns the view 45.
        view.rotation = pipTransform.userRotationF + mask.rotation
        view.requestLayout()
    }

    /**
     * Same placement as bindTrim, but both the mask data and the user rotation come from
     * mediaInfo.transform.
     */
    override fun bindMedia(view: PipMaskView, pipVertex: QuadVertices, mediaInfo: MediaPlayInfo) {
        val mask = mediaInfo.transform.maskData
        val media = mediaInfo.transform

        val rotateView = view.findViewById<View>(ViewIds.rotate_layout)

        val rotateLayoutParams = rotateView.layoutParams as ConstraintLayout.LayoutParams
        rotateLayoutParams.marginStart = marginStartPx
        rotateLayoutParams.topMargin = marginTopPx
        rotateView.layoutParams = rotateLayoutParams
        view.x = pipVertex.centerX - view.width / 2 + mask.viewTranslateX
        view.y = pipVertex.centerY - view.height / 2 + mask.viewTranslateY
        view.rotation = media.userRotationF + mask.rotation
        view.requestLayout()
    }

    override fun onAttach(view: PipMaskView) {
        val scale = view.findViewById<View>(ViewIds.scale_layout)
        scale.setGone()
        val scaleX = view.findViewById<View>(ViewIds.scale_x_layout)
        scaleX.setGone()
        val scaleY = view.findViewById<View>(ViewIds.scale_y_layout)
        scaleY.setGone()
        val rotate = view.findViewById<View>(ViewIds.rotate_layout)
        rotate.show()
        val rotateView = view.findViewById<View>(ViewIds.rotate_layout)
        // Fresh params: icon-sized and anchored to the two centre guidelines
        val defaultStyle = PipMaskView.MaskStyle
        // Icon-sized with zero margins; bindTrim or bindMedia fill in the margins afterwards.
        val rotateLayoutParams = ConstraintLayout.LayoutParams(defaultStyle.iconWidth, defaultStyle.iconHeight)
        rotateLayoutParams.startToStart = (view.findViewById<View>(ViewIds.center_guide_x) as Guideline).id
        rotateLayoutParams.topToTop = (view.findViewById<View>(ViewIds.center_guide_y) as Guideline).id
        rotateView.layoutParams = rotateLayoutParams
    }

    /**
     * Nothing is undone here; handle visibility and params stay as onAttach left them.
     */
    override fun onDetach(view: PipMaskView) {
    }
}
