/*
 * Places and hit-tests the controls for a heart-shaped picture-in-picture mask overlay. onAttach
 * hides every scale and rotate control layout and pins the rotate handle's top-left corner to the
 * crossing of two centre guides. bindMedia and bindTrim then centre the overlay on the pip quad,
 * shift and rotate it, and push the handle outward by half the heart's size. hitTest reuses one
 * point buffer and one Matrix to map a touch into the overlay's own space, and reports only hits
 * on the rotate handle.
 */
package unnamed

import android.graphics.Matrix
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.model.MaskType
import com.quavetia.plugin.media.model.MaskTransformType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.view.mask.QuadVertices
import com.quavetia.stuckyi.common.view.mask.pickSideLength
import com.quavetia.stuckyi.extension.aspectRatio
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.PipTrim
import com.fendezo.vitacn.R

internal class HeartMaskHandler : PipMaskView.MaskStyle {

    override val type: MaskType get() = MaskType.HEART

    override fun onDetach(view: PipMaskView) {}

    /**
     * Amount in pixels, 14dp at the app context's density, by which the bind methods pull the
     * rotate handle back toward the centre.
     */
    private val marginPx = 14f.dpToPx(StuckyiApplication.getContext()).toInt()

    override fun onAttach(view: PipMaskView) {
        view.findViewById<ConstraintLayout>(ViewIds.scale_layout).setGone()
        view.findViewById<ConstraintLayout>(ViewIds.scale_x_layout).setGone()
        view.findViewById<ConstraintLayout>(ViewIds.scale_y_layout).setGone()
        view.findViewById<ConstraintLayout>(ViewIds.rotate_layout).setGone()

        view.findViewById<ConstraintLayout>(ViewIds.rotate_layout).run {
            val configStyle = PipMaskView.MaskStyle
            // New params anchored to the center guides
            layoutParams = ConstraintLayout.LayoutParams(configStyle.iconWidth, configStyle.iconHeight).apply {
                topToBottom = view.findViewById<Guideline>(ViewIds.center_guide_y).id
                startToEnd = view.findViewById<Guideline>(ViewIds.center_guide_x).id
            }
        }
    }

    override fun bindMedia(
        view: PipMaskView,
        pipVertex: QuadVertices,
        mediaInfo: MediaPlayInfo
    ) {
        with(mediaInfo.transform.maskData) {
            val maskData = mediaInfo.transform.maskData
            val transform = mediaInfo.transform

            val ratio = ImageUtils.getResourceSize(
                StuckyiApplication.getContext().resources,
                R.drawable.mask_heart
            ).aspectRatio()
            // Both sides use scaleY, with width also scaled by the heart drawable's aspect ratio:
            // side 400, scaleY 0.5 and ratio 1.2 give w 240 and h 200, so with marginPx 28 the
            // margins are 92 and 72.
            val w = pipVertex.pickSideLength() * this.scaleY * ratio
            val h = pipVertex.pickSideLength() * this.scaleY

            val rotateLayoutParams =
                view.findViewById<ConstraintLayout>(ViewIds.rotate_layout).layoutParams as ConstraintLayout.LayoutParams
            rotateLayoutParams.marginStart = (w / 2 - marginPx).toInt()
            rotateLayoutParams.topMargin = (h / 2 - marginPx).toInt()
            view.findViewById<ConstraintLayout>(ViewIds.rotate_layout).layoutParams =
                rotateLayoutParams
            val translationX = maskData.viewTranslateX
            val translationY = maskData.viewTranslateY

            view.findViewById<ConstraintLayout>(ViewIds.rotate_layout).show()
            // Centres the overlay on the quad's centre, then offsets it by the mask's view
            // translation; rotation adds the clip's user rotation to the mask's own.
            view.x = pipVertex.centerX - view.width / 2 + translationX
            view.y = pipVertex.centerY - view.height / 2 + translationY
            view.rotation = transform.userRotationF + maskData.rotation

            view.requestLayout()
        }
    }

    override fun bindTrim(
        view: PipMaskView,
        pipVertex: QuadVertices,
        trim: PipTrim
    ) {
        with(trim.source.maskData) {
            val maskData = trim.source.maskData
            // Same placement as bindMedia, but the mask data and rotation come from the trim's
            // source and its pipTransform.
            val transform = trim.source.pipTransform

            val ratio = ImageUtils.getResourceSize(
                StuckyiApplication.getContext().resources,
                R.drawable.mask_heart
            ).aspectRatio()
            val w = pipVertex.pickSideLength() * this.scaleY * ratio
            val h = pipVertex.pickSideLength() * this.scaleY

            val rotateLayoutParams =
                view.findViewById<ConstraintLayout>(ViewIds.rotate_layout).layoutParams as ConstraintLayout.LayoutParams
            rotateLayoutParams.marginStart = (w / 2 - marginPx).toInt()
            rotateLayoutParams.topMargin = (h / 2 - marginPx).toInt()
            view.findViewById<ConstraintLayout>(ViewIds.rotate_layout).layoutParams =
                rotateLayoutParams
            val translationX = maskData.viewTranslateX
            val translationY = maskData.viewTranslateY

            view.findViewById<ConstraintLayout>(ViewIds.rotate_layout).show()
            view.x = pipVertex.centerX - view.width / 2 + translationX
            view.y = pipVertex.centerY - view.height / 2 + translationY
            view.rotation = transform.userRotationF + maskData.rotation

            view.requestLayout()
        }
    }

    private val pointBuffer by lazy {
        FloatArray(2)
    }

    private val matrixHolder by lazy {
        Matrix()
    }

    private val mapper = GeometryUtils()

    override fun hitTest(view: PipMaskView, x: Float, y: Float): MaskTransformType? {
        pointBuffer[0] = x
        pointBuffer[1] = y
        matrixHolder.reset()
        // view.matrix covers only the view's own rotation, scale and translation about its layout
        // position, so adding left and top makes it a view-to-parent transform for the inverse
        // mapping.
        matrixHolder.set(view.matrix)
        matrixHolder.postTranslate(view.left.toFloat(), view.top.toFloat())
        mapper.inverseMapPoints(matrixHolder, pointBuffer)

        // Only the rotate handle area counts; a touch anywhere else gives null.
        return if (view.rotateRectF.contains(pointBuffer[0], pointBuffer[1])) {
            MaskTransformType.SCALE_ROTATE
        } else null
    }
}
