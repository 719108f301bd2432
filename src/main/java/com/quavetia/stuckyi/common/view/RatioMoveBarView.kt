/*
 * Draws one white rounded vertical bar with a soft drop shadow. Its horizontal place follows
 * ratio, where 0 puts it at the left edge. The view uses a software layer with the shadowed paint.
 * Setting ratio redraws the view.
 */
package com.quavetia.stuckyi.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.quavetia.stuckyi.common.component.util.DisplayUtil

open class RatioMoveBarView(
  context: Context, attrs: AttributeSet?, defStyle: Int
) : View(context, attrs, defStyle) {

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  private val halfBarWidth = DisplayUtil.dipToPx(2f)
  private val barWidth = halfBarWidth * 2
  private val shadowOffset = DisplayUtil.dipToPx(0.5f)
  private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    val shadowColor = Color.parseColor("#99000000")
    val shadowRadius = DisplayUtil.dipToPx(3f).toFloat()
    val dx = shadowOffset.toFloat()
    val dy = shadowOffset.toFloat()
    color = Color.WHITE

    setShadowLayer(shadowRadius, dx, dy, shadowColor)
  }

  val round = DisplayUtil.dipToPx(1f).toFloat()

  /**
   * Starts at -1. Stored values are clamped to at least 0. postInvalidate lets callers set it from
   * any thread.
   */
  var ratio = -1f
    set(value) {
      if (field == value) return
      field = value.coerceAtLeast(0f)
      postInvalidate()
    }

  init {
    setLayerType(LAYER_TYPE_SOFTWARE, paint)
  }

  fun getPaint() = paint

  override fun onDraw(canvas: Canvas?) {
    super.onDraw(canvas)

    canvas ?: return

    // Example where halfBarWidth is 4 px and shadowOffset is 1 px, on a 100 px wide canvas at
    // ratio 0.5. barWidth is 8, draw is 0.5 × 92 = 46, x is 51 and x1 is 54, so the bar spans 51
    // to 54.
    val draw = ratio * (canvas.width - barWidth)
    val x = shadowOffset + draw + barWidth / 2f
    val x1 = halfBarWidth + draw + barWidth / 2f
    canvas.drawRoundRect(
        x, shadowOffset.toFloat(), x1, canvas.height.toFloat(),
        round, round, paint
    )
  }

}
