/*
 * Draws a vertical gradient stick through a set of colors, with a thumb at the selected point and,
 * while dragging, a preview bubble filled with the chosen color. Touch input sets two shared
 * fractions: pick, the thumb position as a share of view height, and colorPick, the position along
 * the gradient. onDraw reads colorPick through currentColor. Each drag emits the new color on
 * onColorChangedSubject. setColor goes the other way, turning a color's HSV values into these two
 * fractions, and it emits nothing. onMeasure builds the gradient shader and places the stick
 * horizontally, so it has to run before the stick draws as intended.
 */
package com.quavetia.stuckyi.common.view.colorpicker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.quavetia.stuckyi.Styleables
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.fendezo.vitacn.R
import io.reactivex.subjects.PublishSubject

class VerticalColorPicker @JvmOverloads constructor(
  ctx: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(ctx, attrs, defStyleAttr) {

  companion object DefaultColors {
    private fun createDefaultColors(): IntArray {
      return intArrayOf(
        /*red*/ -0x10000,
        /*green*/ -0xff0100,
        /*blue*/ -0xffff01
      )
    }
  }

  var colorStickX = 0f
  var colorStickRadius = 12f
  /**
   * Stick length is 24% of the screen height.
   */
  val colorStickHeight: Float = DisplayUtil.getScreenSize().y * 0.24f
  val pickerWidth: Int = DisplayUtil.dipToPx(123f).toInt()
  var bitmapScaleX = 1f
  var bitmapScaleY = 1f
  val bitmapMatrix = Matrix()
  var previewBgBitmap: Bitmap? = null
  var smallPreviewRadius = DisplayUtil.dipToPx(9f)
  var smallPreviewStroke = DisplayUtil.dipToPx(2f)
  val bigPreviewOffset = DisplayUtil.dipToPx(5f)
  var bigPreviewRadius = 1f
  val rainbowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      style = Paint.Style.FILL
      strokeCap = Paint.Cap.ROUND
  }
  val rainbowBackgroundPaint by lazy {
    createColorStickPaint()
  }
  val pickPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = Color.TRANSPARENT
    style = Paint.Style.FILL
    isAntiAlias = true
    setShadowLayer(smallPreviewRadius, 0f, 0f, Color.parseColor("#4c000000"))
  }
  val hueArray: MutableList<Float> = ArrayList() // for restore
  var pick = .5f
  var colorPick = .5f
  var colorStickOffsetY = 0F
  var viewHeight: Float;
  var showPreview: Boolean = false

  //listeners
  val onColorChangedSubject = PublishSubject.create<Int>()

  val colors: IntArray
  val colorStickStrokeColor: Int
  val colorStickStrokeWidth: Float

  /**
   * Index 0 of the styled attributes may name an int-array resource of colors; without one, the
   * red, green and blue defaults are used.
   */
  init {
    setLayerType(LAYER_TYPE_SOFTWARE, null)
    val a = ctx.theme.obtainStyledAttributes(
      attrs, Styleables.ColorPicker, defStyleAttr, 0
    )
    val resId = a.getResourceId(0, 0)
    colors = if (resId != 0) resources.getIntArray(resId) else createDefaultColors()
    colorStickRadius = 4.dpToPxFloat(context)
    colorStickStrokeColor = Color.WHITE
    colorStickStrokeWidth = 0.5f
    previewBgBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.colorpicker)
    bitmapScaleX = DisplayUtil.dipToPx(85f) / previewBgBitmap!!.width
    bitmapScaleY = DisplayUtil.dipToPx(72f) / previewBgBitmap!!.height
    bigPreviewRadius = previewBgBitmap!!.width * bitmapScaleX / 2 * 0.72f
    // The view's height is the scaled preview height plus the stick length. colorStickOffsetY,
    // half the preview height, pads top and bottom so the bubble fits when centred on the thumb at
    // either end.
    viewHeight = previewBgBitmap!!.height * bitmapScaleY + colorStickHeight
    colorStickOffsetY = previewBgBitmap!!.height * bitmapScaleY / 2
    a.recycle()
  }

  private fun createColorStickPaint() = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = colorStickStrokeColor
    style = Paint.Style.STROKE
    strokeCap = Paint.Cap.ROUND
  }

  private fun drawPreview(canvas: Canvas) {
    if (!showPreview) {
      return
    }
    previewBgBitmap?.let {
      bitmapMatrix.reset()
      bitmapMatrix.postScale(bitmapScaleX, bitmapScaleY)
      val x = 0f
      // Centres the scaled bitmap vertically on the thumb.
      val y = pick * canvas.height - it.height * bitmapScaleY / 2
      bitmapMatrix.postTranslate(x, y)
      canvas.drawBitmap(it, bitmapMatrix, pickPaint)
      canvas.drawCircle(
        bigPreviewOffset + bigPreviewRadius,
        y + bigPreviewRadius + bigPreviewOffset,
        bigPreviewRadius,
        pickPaint.apply {
          color = currentColor
        }
      )
    }
  }

  /**
   * Recomputed on every read, so it always follows colorPick.
   */
  val currentColor get() = interpolateColor(colorPick, colors)

  private fun drawColorStick(canvas: Canvas) {
    // The stick spans from the offset plus its radius down to the mirrored point from the bottom.
    // The slightly wider background line under it shows as an outline.
    val startY = colorStickRadius + colorStickOffsetY
    val startX = colorStickX
    val stopY = height - startY
    val stopX = startX
    rainbowPaint.strokeWidth = colorStickRadius
    rainbowBackgroundPaint.strokeWidth = rainbowPaint.strokeWidth + colorStickStrokeWidth
    canvas.drawLine(startX, startY, stopX, stopY, rainbowBackgroundPaint)
    canvas.drawLine(startX, startY, stopX, height - startY, rainbowPaint)

    // The thumb is drawn as three circles: a ring in the stroke color, the shadow, then a fill in
    // the current color.
    val y = pick * canvas.height
    canvas.drawCircle(
        colorStickX,
        y,
        smallPreviewRadius + smallPreviewStroke,
        pickPaint.apply {
          color = colorStickStrokeColor
        }
    )

    canvas.drawCircle(
      colorStickX,
      y,
      smallPreviewRadius,
      shadowPaint
    )

    canvas.drawCircle(
        colorStickX,
        y,
        smallPreviewRadius,
        pickPaint.apply {
            color = currentColor
        }
    )
  }

  override fun onDraw(canvas: Canvas) {
    drawColorStick(canvas)
    drawPreview(canvas)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    // The gradient spans the same vertical range as the stick, since viewHeight minus startY
    // equals colorStickHeight + offset - radius.
    val gradient = LinearGradient(pickerWidth / 2f, colorStickRadius + colorStickOffsetY, pickerWidth / 2f, colorStickHeight - colorStickRadius + colorStickOffsetY, colors, null, Shader.TileMode.CLAMP)
    gradient.setLocalMatrix(matrix)
    rainbowPaint.shader = gradient
    // Keeps the thumb's outer ring inside the right edge.
    colorStickX = (pickerWidth - (smallPreviewRadius + smallPreviewStroke))
    setMeasuredDimension(pickerWidth, viewHeight.toInt())
    invalidate()
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (visibility != View.VISIBLE) return false
    when (event.action) {
      MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
        // Touches left of the stick hide the preview and return false, so no further events of
        // that gesture arrive.
        if (event.x < colorStickX - smallPreviewRadius - colorStickRadius) {
          showPreview = false
          postInvalidateOnAnimation()
          return showPreview
        }
        pick = event.y / measuredHeight

        // If the height is 1000 and the offset is 100, offsetRate is 0.1. A touch at y 500 gives
        // pick 0.5 and colorPick (0.5-0.1)/0.8 = 0.5. A touch at y 50 is clamped to 0.1, giving
        // colorPick 0.
        val offsetRate = colorStickOffsetY / measuredHeight
        if (pick < offsetRate) {
          pick = offsetRate
        } else if (pick > (1 - offsetRate)) {
          pick = (1 - offsetRate)
        }

        colorPick = (pick - offsetRate) / (1 - 2 * offsetRate)
        onColorChangedSubject.onNext(currentColor)
        showPreview = true
        postInvalidateOnAnimation()
        return showPreview
      }

      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        showPreview = false
        postInvalidateOnAnimation()
        return showPreview
      }
    }
    postInvalidateOnAnimation()
    return showPreview
  }

  /**
   * Stop hues are computed once and cached in hueArray. Colors matching no branch leave the thumb
   * where it is.
   */
  fun setColor(color: Int) {
    val hsv = FloatArray(3)
    Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv)
    if (hueArray.isEmpty()) {
      for (c in colors) {
        val hsv2 = FloatArray(3)
        Color.RGBToHSV(Color.red(c), Color.green(c), Color.blue(c), hsv2)
        hueArray.add(hsv2[0])
      }
    }

    if (hsv[0] > 0.0f) {
      // Hues above the second stop's hue, less 0.05, map near the start of the gradient, scaled by
      // saturation.
      if (hsv[0] > hueArray[1] - 0.05f) {
        colorPick = 0f + 0.1f * hsv[1]

        val offsetRate = colorStickOffsetY / measuredHeight
        pick = offsetRate + (1 - 2 * offsetRate) * colorPick
        postInvalidateOnAnimation()
        return
      }

      for (i in 1 until hueArray.size - 1) {
        // Finds adjacent stops with falling hue; pick briefly holds the fraction t between them.
        // For i = 2 and t = 0.5, colorPick is 0.3 + 0.05 - 0.05 = 0.3.
        if (hsv[0] <= hueArray[i] && hsv[0] > hueArray[i + 1]) {
          colorPick = (i + 1) * .1f
          pick = ((hsv[0] - hueArray[i + 1]) / (hueArray[i] - hueArray[i + 1]))
          colorPick += (1f - pick) * .1f
          colorPick -= 0.05f

          val offsetRate = colorStickOffsetY / measuredHeight
          pick = offsetRate + (1 - 2 * offsetRate) * colorPick
          postInvalidateOnAnimation()
          return
        }
      }
    } else {
      // Zero-hue colors go by saturation: greys map to 0, fully saturated ones to 0.9 plus a tenth
      // of their value.
      if (hsv[1] == 0.0f) {
        colorPick = 0f

        val offsetRate = colorStickOffsetY / measuredHeight
        pick = offsetRate + (1 - 2 * offsetRate) * colorPick

        postInvalidateOnAnimation()
      } else if (hsv[1] == 1.0f) {
        colorPick = .9f + .1f * hsv[2]

        val offsetRate = colorStickOffsetY / measuredHeight
        pick = offsetRate + (1 - 2 * offsetRate) * colorPick
        postInvalidateOnAnimation()
      }
    }
  }
}
