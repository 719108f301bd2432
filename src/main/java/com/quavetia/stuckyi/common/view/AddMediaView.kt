/*
 * Draws a fixed-size add button: a rounded square with a soft shadow, a purple fill over it and an
 * icon bitmap inset inside. All dimensions are dp values converted once at construction, and
 * onMeasure reports a size built from them regardless of the parent's constraints.
 */
package com.quavetia.stuckyi.common.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.fendezo.vitacn.R

open class AddMediaView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet?,
  defStyle: Int = 0
) : View(context, attrs, defStyle) {

  private val width: Float = DisplayUtil.dipToPx(30f)
  private val height: Float = DisplayUtil.dipToPx(30f)
  private val padding: Float = DisplayUtil.dipToPx(2f)
  private val shadowRadius: Float = DisplayUtil.dipToPx(2f)
  private val shadowOffset: Float = DisplayUtil.dipToPx(1f)
  private var iconBitmap: Bitmap? = null

  private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val cornerRadius: Float = DisplayUtil.dipToPx(2f)
  private val iconMargin: Int = DisplayUtil.dipToPx(5f).toInt()
  private val iconSize: Int = DisplayUtil.dipToPx(18f).toInt()
  private val iconSrcRect = Rect()
  private val iconDstRect = Rect()

  init {
    val shadowColor = Color.parseColor("#80000000")
    fillPaint.color = Color.parseColor("#4f00ff")
    shadowPaint.setShadowLayer(shadowRadius, 0.0f, 0.0f, shadowColor)
    // The shadow layer is drawn on a shape rather than text, which hardware acceleration does not
    // render on older API levels, so the view uses a software layer.
    setLayerType(LAYER_TYPE_SOFTWARE, shadowPaint)
  }

  override fun onDraw(canvas: Canvas?) {
    super.onDraw(canvas)

    // The shadow rectangle lies inside the fill (3dp to 30dp against 2dp to 30dp), so only its 2dp
    // blur shows around the edges.
    canvas?.drawRoundRect(
      padding + shadowOffset,
      padding + shadowOffset,
      width,
      height,
      cornerRadius,
      cornerRadius,
      shadowPaint
    )
    canvas?.drawRoundRect(
      padding,
      padding,
      width,
      height,
      cornerRadius,
      cornerRadius,
      fillPaint
    )

    // The icon is decoded once, on the first draw
    val bitmap = iconBitmap ?: BitmapFactory.decodeResource(resources, R.drawable.btn_timeline_add).apply {
      // The source rect spans the whole bitmap, so drawBitmap scales it into an 18dp square that
      // starts at 7dp (5dp margin plus 2dp padding) and ends at 25dp.
      iconSrcRect.set(0, 0, this.width, this.height)
      iconDstRect.set(
        iconMargin + padding.toInt(),
        iconMargin + padding.toInt(),
        iconMargin + padding.toInt() + iconSize,
        iconMargin + padding.toInt() + iconSize
      )
      iconBitmap = this
    }
    bitmap?.let { notNullBitmap ->
      canvas?.drawBitmap(notNullBitmap, iconSrcRect, iconDstRect, null)
    }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    // 30dp plus 2dp padding on each side gives 34dp per axis, and each part is truncated to Int
    // separately.
    setMeasuredDimension(
      width.toInt() + (padding * 2).toInt(),
      height.toInt() + (padding * 2).toInt()
    )
  }
}
