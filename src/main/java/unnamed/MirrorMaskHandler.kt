/*
 * Lays out a mirror-style mask view over a picture-in-picture quad, with a vertical-scale handle
 * above the mask and a rotate handle below it. onAttach hides all four handle layouts and anchors
 * these two to the centre guideline. bindTrim or bindMedia then push the two handles out with
 * margins, show them, and place and rotate the view. hitTest reports which handle a touch lands
 * on.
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

class MirrorMaskHandler : PipMaskView.MaskStyle {
  /**
   * Gap between the mask's lower edge and the rotate handle, in whole pixels.
   */
  private val rotateLayoutOffset: Int =
    13.5f.dpToPx(StuckyiApplication.appContext()).toInt()
  /**
   * Gap between the mask's upper edge and the scale-Y handle; it is the same amount as
   * rotateLayoutOffset.
   */
  private val baseMargin: Int =
    13.5f.dpToPx(StuckyiApplication.appContext()).toInt()
  private val pointBuffer: FloatArray by lazy { FloatArray(2) }
  private val matrix: Matrix by lazy { Matrix() }
  private val matrixMapper = GeometryUtils()

  override fun hitTest(
    view: PipMaskView,
    x: Float,
    y: Float
  ): MaskTransformType? {
    pointBuffer[0] = x
    pointBuffer[1] = y
    matrix.reset()
    matrix.set(view.matrix)
    // Adding left and top makes the combined matrix map view-local points into the parent's
    // coordinates.
    matrix.postTranslate(view.left.toFloat(), view.top.toFloat())
    // pointBuffer is then read as the touch point in view-local coordinates, the space in which
    // scaleYRectF and rotateRectF are tested.
    matrixMapper.inverseMapPoints(matrix, pointBuffer)
    // Scale-Y is checked first, so a point inside both rectangles gives SCALE_Y; a point in
    // neither gives null.
    return when {
      view.scaleYRectF.contains(pointBuffer[0], pointBuffer[1]) -> {
        MaskTransformType.SCALE_Y
      }

      view.rotateRectF.contains(pointBuffer[0], pointBuffer[1]) -> {
        MaskTransformType.SCALE_ROTATE
      }

      else -> {
        null
      }
    }
  }

  override fun bindTrim(
    view: PipMaskView,
    pipVertex: QuadVertices,
    trim: PipTrim
  ) {
    val maskData = trim.source.maskData
    val pipTransform = trim.source.pipTransform
    // Mask height is the side length that pickSideLength returns, times the mask's vertical scale.
    val viewHeight = pipVertex.pickSideLength() * maskData.scaleY
    var params = (view.findViewById<View>(ViewIds.scale_y_layout) as ConstraintLayout).layoutParams as ConstraintLayout.LayoutParams
    // The handle's bottom sits on the centre guideline, so half the height plus baseMargin lifts
    // it baseMargin above the mask's top edge; a height of 300 with a margin of 40 gives 190.
    params.bottomMargin = (baseMargin + viewHeight / 2).toInt()
    (view.findViewById<View>(ViewIds.scale_y_layout) as ConstraintLayout).layoutParams = params
    params = (view.findViewById<View>(ViewIds.rotate_layout) as ConstraintLayout).layoutParams as ConstraintLayout.LayoutParams
    // The rotate handle hangs from the guideline, so this margin clears the mask's bottom edge by
    // rotateLayoutOffset.
    params.topMargin = (viewHeight / 2 + rotateLayoutOffset).toInt()
    (view.findViewById<View>(ViewIds.rotate_layout) as ConstraintLayout).layoutParams = params

    (view.findViewById<View>(ViewIds.scale_y_layout) as ConstraintLayout).show()
    (view.findViewById<View>(ViewIds.rotate_layout) as ConstraintLayout).show()

    view.x = pipVertex.centerX - view.width / 2 + maskData.viewTranslateX
    view.y = pipVertex.centerY - view.height / 2 + maskData.viewTranslateY
    view.rotation = pipTransform.userRotationF + maskData.rotation
    view.requestLayout()
  }

  override fun onAttach(
    view: PipMaskView
  ) {
    (view.findViewById<View>(ViewIds.scale_layout) as ConstraintLayout).setGone()
    (view.findViewById<View>(ViewIds.scale_x_layout) as ConstraintLayout).setGone()
    (view.findViewById<View>(ViewIds.scale_y_layout) as ConstraintLayout).setGone()
    (view.findViewById<View>(ViewIds.rotate_layout) as ConstraintLayout).setGone()
    (view.findViewById<View>(ViewIds.scale_y_layout) as ConstraintLayout).layoutParams =
      ConstraintLayout.LayoutParams(PipMaskView.MaskStyle.iconWidth, PipMaskView.MaskStyle.iconHeight)
          .apply {
            // Icon-sized and centred horizontally, with its bottom on the centre guideline; the
            // bind methods change only its bottomMargin.
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToTop = (view.findViewById<View>(ViewIds.center_guide_y) as Guideline).id
          }
    (view.findViewById<View>(ViewIds.rotate_layout) as ConstraintLayout).layoutParams =
      ConstraintLayout.LayoutParams(PipMaskView.MaskStyle.iconWidth, PipMaskView.MaskStyle.iconHeight).apply {
        // Its top sits on the centre guideline, so the topMargin set by the bind methods moves it
        // downward.
        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        topToBottom = (view.findViewById<View>(ViewIds.center_guide_y) as Guideline).id
      }
  }

  override fun bindMedia(
    view: PipMaskView,
    pipVertex: QuadVertices,
    mediaInfo: MediaPlayInfo
  ) {
    // Same layout steps as bindTrim, with the mask data and user rotation read from the media
    // transform.
    val maskData = mediaInfo.transform.maskData

    val videoTransform = mediaInfo.transform
    val viewHeight = pipVertex.pickSideLength() * maskData.scaleY
    var params = (view.findViewById<View>(ViewIds.scale_y_layout) as ConstraintLayout).layoutParams as ConstraintLayout.LayoutParams
    params.bottomMargin = (baseMargin + viewHeight / 2).toInt()
    (view.findViewById<View>(ViewIds.scale_y_layout) as ConstraintLayout).layoutParams = params
    params = (view.findViewById<View>(ViewIds.rotate_layout) as ConstraintLayout).layoutParams as ConstraintLayout.LayoutParams
    params.topMargin = (viewHeight / 2 + rotateLayoutOffset).toInt()
    (view.findViewById<View>(ViewIds.rotate_layout) as ConstraintLayout).layoutParams = params

    (view.findViewById<View>(ViewIds.scale_y_layout) as ConstraintLayout).show()
    (view.findViewById<View>(ViewIds.rotate_layout) as ConstraintLayout).show()

    view.x = pipVertex.centerX - view.width / 2 + maskData.viewTranslateX
    view.y = pipVertex.centerY - view.height / 2 + maskData.viewTranslateY
    view.rotation = videoTransform.userRotationF + maskData.rotation
    view.requestLayout()
  }

  override fun onDetach(view: PipMaskView) {

  }

  override val type: MaskType get() = MaskType.MIRROR
}
