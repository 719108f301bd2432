/*
 * Converts keyframe models into KeyFrameIOS records for mosaic, image and decoration tracks. Each
 * function maps every keyframe to a record that pairs an align transform with a canvas transform,
 * plus a per-axis scale relative to the surface. Both transforms share the normalized center and
 * the rotation, negated and turned into radians, so 90 degrees becomes about -1.5708. Time comes
 * from the start presentation time in microseconds. A mosaic trim without a model gives an empty
 * list; image and decoration inputs give null instead.
 */
package unnamed

import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.data.template.converter.model.CMTime
import com.quavetia.stuckyi.data.template.converter.model.KeyFrameIOS
import com.quavetia.stuckyi.data.template.converter.model.TransformModelIOS
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.KeyFrameModel
import com.quavetia.stuckyi.media.model.MosaicTrim
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem

object KeyFrameConverter {
  /**
   * 使用[mosaicTrim]的keyframe，获取图片关键帧的参数
   */
  fun toMosaicKeyFrames(mosaicTrim: MosaicTrim, surfaceSize: SizeCompat): List<KeyFrameIOS> {
    // Frames are produced only when the source carries a keyframe model; otherwise control falls
    // through to the empty list.
    mosaicTrim.source.keyFrameModel?.let {
      return mosaicTrim.keyFrameModel!!.keyFrameList
        .map { data ->
          val source = TransformModelIOS(
            anchor = doubleArrayOf(
              data.transform.normalizedCenterX.toDouble(),
              data.transform.normalizedCenterY.toDouble()
            ),
            scale = data.transform.scaleX.toDouble(),
            rotate = Math.toRadians(-data.transform.rotation.toDouble())
          )

          // Uses both axis scales; the width of the result feeds the align scale and the x crop
          // scale, and the height feeds only the y crop scale.
          val playSourceScale = MosaicSizeCalculator.calculateZoomScale(
            mosaicTrim = mosaicTrim,
            surfaceSize = surfaceSize,
            scaleX = data.transform.scaleX,
            scaleY = data.transform.scaleY
          )

          val cropScale = doubleArrayOf(
            playSourceScale.width.toDouble(),
            playSourceScale.height.toDouble()
          )

          // Differs from the canvas transform only in scale: the canvas transform uses raw scaleX,
          // the align transform the calculated zoom width.
          val align = TransformModelIOS(
            anchor = doubleArrayOf(
              data.transform.normalizedCenterX.toDouble(),
              data.transform.normalizedCenterY.toDouble()
            ),
            scale = playSourceScale.width.toDouble(),
            rotate = Math.toRadians(-data.transform.rotation.toDouble())
          )

          val time = CMTime.timeUsToCMTime(data.startPresentationTime)

          // Mosaic frames carry no crop rectangle, so that argument is null.
          KeyFrameIOS(
            time = time,
            transform = align,
            canvasTransform = source,
            scale = cropScale,
            null
          )
        }
    }

    // A missing model yields an empty list, not null, unlike the other two converters.
    return emptyList()
  }

  fun toImageKeyFrames(baseScale: Float, imgWidth: Float, imgHeight: Float, surfaceSize: SizeCompat, keyFrames: KeyFrameModel?, superScale: Float? = null): List<KeyFrameIOS>? {
    // A null model returns null; a model with no frames returns an empty list.
    return keyFrames?.let {
      keyFrames.keyFrameList
        .map { data ->
          val crop = data.transform.cropInfo?.let { clip ->
            doubleArrayOf(clip.top.toDouble(), clip.left.toDouble(), clip.bottom.toDouble(), clip.right.toDouble())
          } ?: doubleArrayOf(0.0, 0.0, 0.0, 0.0)

          // 如果文字整体模拟缩小过，计算keyFrames的时候会使用缩小过后的数值，因此这里计算时需要还原缩小的影响，确保效果一致。
          val source = TransformModelIOS(
            anchor = doubleArrayOf(
              data.transform.normalizedCenterX.toDouble(),
              data.transform.normalizedCenterY.toDouble()
            ),
            scale = data.transform.scaleX * baseScale.toDouble() / (superScale ?: 1f) / (data.textPreScaleValue ?: 1f),
            rotate = Math.toRadians(-data.transform.rotation.toDouble())
          )

          // Equals the canvas scale times image width over surface width; with scaleX 2, baseScale
          // 1.5, superScale 0.5, no pre-scale, a 540 px image and a 1080 px surface, the canvas
          // scale is 6 and this is 3.
          val align = TransformModelIOS(
            anchor = doubleArrayOf(
              data.transform.normalizedCenterX.toDouble(),
              data.transform.normalizedCenterY.toDouble()
            ),
            scale = data.transform.scaleX * imgWidth.toDouble() / surfaceSize.width * baseScale / (superScale ?: 1f) / (data.textPreScaleValue ?: 1f),
            rotate = Math.toRadians(-data.transform.rotation.toDouble())
          )

          // The x value matches the align scale (3 in that example); the y value uses scaleY and
          // height instead. A zero surface size or superScale gives Infinity or NaN rather than an
          // exception.
          val cropScale = doubleArrayOf(
            (imgWidth.toDouble() * data.transform.scaleX / surfaceSize.width * baseScale / (superScale ?: 1f)) / (data.textPreScaleValue ?: 1f),
            (imgHeight.toDouble() * data.transform.scaleY / surfaceSize.height * baseScale / (superScale ?: 1f)) / (data.textPreScaleValue ?: 1f)
          )

          // Image sizes are truncated to Int before DensityUtils.pxToDp, so fractional widths
          // are dropped.
          val sticker = floatArrayOf(
            (DensityUtils.pxToDp(imgWidth.toInt()) * data.transform.scaleX * baseScale / (superScale ?: 1f)) / (data.textPreScaleValue ?: 1f),
            (DensityUtils.pxToDp(imgHeight.toInt()) * data.transform.scaleY * baseScale / (superScale ?: 1f)) / (data.textPreScaleValue ?: 1f)
          )

          val time = CMTime.timeUsToCMTime(data.startPresentationTime)

          // The crop array is ordered top, left, bottom, right and is all zeros when the frame has
          // no crop info; the sticker size is in dp.
          KeyFrameIOS(time, align, source, cropScale, crop, sticker)
        }
    }
  }

  /**
   * 使用[decorationTrim]的keyframe，获取贴图关键帧的参数
   */
  fun toDecorationKeyFrames(decorationTrim: DecorationTrim, surfaceSize: SizeCompat): List<KeyFrameIOS>? {
    // fixme: 是否需要处理trim的信息？
    return decorationTrim.source.keyFrameModel?.let {
      // A model without keyframes also yields null.
      if (decorationTrim.source?.keyFrameModel?.hasKeyFrame() == true) {
        // decorationItem must be a DecorationImageItem, because the casts below throw
        // ClassCastException otherwise; for any other type the base scale would be 1.
        val baseScale = (decorationTrim.decorationItem as? DecorationImageItem)?.surfaceScaleFromDecorationBase ?: 1f
        decorationTrim.keyFrameModel!!.keyFrameList
          .map { data ->
            val scaleResult = ScaleCalculator.calculateScale(
              decorationImageItem = decorationTrim.decorationItem as DecorationImageItem,
              surfaceSize = surfaceSize,
              scaleX = data.transform.scaleX * baseScale,
              scaleY = data.transform.scaleY * baseScale,
            )

            val source = TransformModelIOS(
              anchor = doubleArrayOf(
                data.transform.normalizedCenterX.toDouble(),
                data.transform.normalizedCenterY.toDouble()
              ),
              scale = scaleResult.toDouble(),
              rotate = Math.toRadians(-data.transform.rotation.toDouble())
            )


            // Unlike the mosaic and image paths, both transforms here carry the same scale.
            val align = TransformModelIOS(
              anchor = doubleArrayOf(
                data.transform.normalizedCenterX.toDouble(),
                data.transform.normalizedCenterY.toDouble()
              ),
              scale = scaleResult.toDouble(),
              rotate = Math.toRadians(-data.transform.rotation.toDouble())
            )

            // first() throws NoSuchElementException when the item has no sticker items.
            val viewSize = (decorationTrim.decorationItem as DecorationImageItem).stickerItems.first().decorationHelper.viewSize

            // Uses raw scaleX and scaleY without baseScale; a view 300 wide, scaleX 2 and a
            // surface 1200 wide give 0.5.
            val cropScale = doubleArrayOf(
              ((viewSize.width * data.transform.scaleX) / surfaceSize.width).toDouble(),
              ((viewSize.height * data.transform.scaleY) / surfaceSize.height).toDouble()
            )

            val time = CMTime.timeUsToCMTime(data.startPresentationTime)

            // Decoration frames carry neither a crop rectangle nor a sticker size.
            KeyFrameIOS(
              time = time,
              transform = align,
              canvasTransform = source,
              scale = cropScale,
              null,
              null
            )
          }
      } else null
    }
  }
}
