/*
 * Draws a progress overlay above a ConstraintLayout's children: a full background fill, a bar over
 * the progress fraction of the width, and a centred percentage label. Progress is set directly or
 * driven by animateProgress, an Rx ticker of about 30 steps a second observed on the main thread.
 * Setting progress to 1 or detaching from the window disposes that ticker.
 */
package com.quavetia.stuckyi.presentation.store.detail.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import java.util.concurrent.TimeUnit
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Flowable

class ProgressBarLayout @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet?,
  defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), View.OnAttachStateChangeListener {

  private val paint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }

  private val textPaint: TextPaint by lazy {
    TextPaint(Paint.ANTI_ALIAS_FLAG)
      .apply {
        textSize = TypedValue.applyDimension(
          TypedValue.COMPLEX_UNIT_SP,
          14f,
          resources.displayMetrics
        )
        color = Color.WHITE
        typeface = Typeface.SANS_SERIF
      }
  }

  private val textBounds: Rect = Rect()

  private var progressSubscription: Disposable? = null

  /**
   * Fraction from 0 to 1. Zero is always accepted, so progress can be reset even while higher
   * values would be refused.
   */
  var progress: Float = 0f
    set(value) {
      // A positive value lower than the current progress is ignored
      if (value > 0F && field > value) return

      // Reaching 1 disposes any running animation so the ticker stops once completion arrives.
      if (value == 1F) {
        progressSubscription?.dispose()
      }

      field = value
      // postInvalidate lets the setter run off the main thread.
      postInvalidate()
    }

  init {
    addOnAttachStateChangeListener(this)
  }

  fun animateProgress(duration: Long, targetProgress: Float = 0.95F) {
    progressSubscription?.dispose()
    if (duration <= 0L) return

    // Integer math makes this 33 ms. A duration of 1000 gives maxTick 30 and ticks 0 to 29, ending
    // at 29 / 30 * 0.95, about 0.92. A duration under 33 ms gives zero ticks.
    val interval = 1000L / 30L
    val maxTick = duration / interval

    progressSubscription = Flowable.intervalRange(
      0L,
      maxTick,
      0L,
      interval,
      TimeUnit.MILLISECONDS
    ).observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        { tick -> progress = tick.toFloat() / maxTick * targetProgress },
        { it.printStackTrace() }
      )
  }

  /**
   * Drawing after super.dispatchDraw places the overlay on top of the child views.
   */
  override fun dispatchDraw(canvas: Canvas?) {
    super.dispatchDraw(canvas)

    canvas ?: return

    paint.color = PROGRESS_COLOR
    canvas.drawPaint(paint)

    paint.color = TRACK_COLOR
    canvas.drawRect(0F, 0F, canvas.width * progress, canvas.height.toFloat(), paint)

    val text = "${(progress * 100).toInt()}%"
    val textX = canvas.width * 0.5F
    // Shifts the baseline so the text's ascent-to-descent box is centred vertically.
    val textY = canvas.height * 0.5F +
            (textPaint.fontMetrics.descent - textPaint.fontMetrics.ascent) * 0.5F -
            textPaint.fontMetrics.descent

    textPaint.getTextBounds(text, 0, text.length, textBounds)
    // Subtracting half the measured text width centres the label horizontally.
    canvas.drawText(text, textX - textBounds.width() * 0.5F, textY, textPaint)
  }

  /**
   * Stops the ticker so it no longer updates a detached view.
   */
  override fun onViewDetachedFromWindow(v: View?) {
    progressSubscription?.dispose()
  }

  override fun onViewAttachedToWindow(v: View?) {
  }

  companion object {
    private val PROGRESS_COLOR = Color.parseColor("#4f00ff")
    private val TRACK_COLOR = Color.parseColor("#3d000000")
  }
}
