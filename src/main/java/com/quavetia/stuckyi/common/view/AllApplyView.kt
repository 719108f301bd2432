/*
 * A compound apply-all button that inflates view_all_apply and calls a single listener when a
 * touch is released on its rounded container. When disableAnimation is set, the touch listener
 * fires on ACTION_UP with no feedback; otherwise it dims the icon and label while pressed and
 * fades them back on release. Two ColorTheme presets restyle the text, icon and background, and
 * they are applied through post so the change runs later on the view's message queue.
 */
package com.quavetia.stuckyi.common.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.fendezo.vitacn.R

class AllApplyView(
  context: Context,
  attrs: AttributeSet?,
  defStyle: Int,
  defStyleRes: Int
) : ConstraintLayout(context, attrs, defStyle) {

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

  /**
   * light pairs a near-black background with white text at 80% alpha and the btn_applyall icon,
   * while dark pairs a white background with dark text at full alpha and btn_applyall_on.
   */
  private data class ColorTheme(
    val textColor: Int,
    val textAlpha: Float,
    val bgColor: Int,
    val iconResId: Int
  ) {

    companion object {
      val light = ColorTheme(
        textColor = Color.parseColor("#FFFFFF"),
        textAlpha = 0.8f,
        bgColor = Color.parseColor("#1b1b1b"),
        iconResId = R.drawable.btn_applyall
      )
      val dark = ColorTheme(
        textColor = Color.parseColor("#222222"),
        textAlpha = 1f,
        bgColor = Color.WHITE,
        iconResId = R.drawable.btn_applyall_on
      )
    }
  }

  init {
    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    addView(inflater.inflate(R.layout.view_all_apply, this, false))

    // Every event is consumed by returning true, so touches on the container never reach any other
    // handling.
    findViewById<RoundedConstraintLayout>(ViewIds.applyAllLayout).setOnTouchListener { _, event ->
      if(disableAnimation) {
        if(event.action == MotionEvent.ACTION_UP) {
          selectListener?.invoke()
        }
        true
      } else {
        when (event.action) {
          MotionEvent.ACTION_DOWN -> {
            findViewById<ImageView>(ViewIds.iv_applyAll).clearAnimation()
            findViewById<FontTextView>(ViewIds.textView).clearAnimation()
            findViewById<ImageView>(ViewIds.iv_applyAll).alpha = 0.3f
            findViewById<FontTextView>(ViewIds.textView).alpha = 0.3f
          }

          // The icon and label fade back over 200ms, and the listener fires on every release, even
          // when the finger has moved off the view.
          MotionEvent.ACTION_UP -> {
            findViewById<ImageView>(ViewIds.iv_applyAll).animate()
              .alpha(1f)
              .setDuration(200L)
              .start()
            findViewById<FontTextView>(ViewIds.textView).animate()
              .alpha(1f)
              .setDuration(200L)
              .start()
            selectListener?.invoke()
          }

          MotionEvent.ACTION_MOVE -> {
            findViewById<ImageView>(ViewIds.iv_applyAll).alpha = 0.3f
            findViewById<FontTextView>(ViewIds.textView).alpha = 0.3f
          }

          else -> {
            findViewById<ImageView>(ViewIds.iv_applyAll).alpha = 1f
            findViewById<FontTextView>(ViewIds.textView).alpha = 1f
          }
        }
        true
      }
    }
  }

  private var selectListener: (() -> Unit)? = null
  var disableAnimation: Boolean = false

  private fun postColorTheme(colorTheme: ColorTheme) {
    post { applyColorTheme(colorTheme) }
  }

  fun applyDefaultTheme() {
    postColorTheme(ColorTheme.light)
  }

  fun applyOnTheme() {
    postColorTheme(ColorTheme.dark)
  }

  /**
   * The alpha takes effect now, but a later theme change resets it to the theme's textAlpha, and a
   * release in the animated path fades it to 1.
   */
  public fun setSelectListener(textViewAlpha: Float, selectListener: () -> Unit) {
    findViewById<FontTextView>(ViewIds.textView).alpha = textViewAlpha
    this.selectListener = selectListener
  }

  public fun setApplyText(text: String) {
    findViewById<FontTextView>(ViewIds.textView).setText(text)
  }

  private fun applyColorTheme(colorTheme: ColorTheme) {
    findViewById<FontTextView>(ViewIds.textView).setTextColor(colorTheme.textColor)
    findViewById<FontTextView>(ViewIds.textView).alpha = colorTheme.textAlpha
    findViewById<ImageView>(ViewIds.iv_applyAll).setImageResource(colorTheme.iconResId)
    findViewById<RoundedConstraintLayout>(ViewIds.applyAllLayout).setClippedBackgroundColor(colorTheme.bgColor)
    // Redraws the container so the new clipped background colour shows.
    findViewById<RoundedConstraintLayout>(ViewIds.applyAllLayout).postInvalidate()
  }
}
