/*
 * A ConstraintLayout that shows a tooltip bubble from a ToastDisplay: it fills the title and
 * description, works out the bubble's left and top margins from the requested coordinates and the
 * measured text bounds, places a bottom arrow, then fades the bubble in. The showTimer chain fades
 * in, waits displayMills, then starts the hideTimer fade-out, which clears state and hides the
 * view. A touch on the touch area, dismiss() and detaching from the window all hide the view and
 * dispose both timers. hide() runs the stored dismiss callback once and then clears it.
 */
package com.quavetia.stuckyi.presentation.toast

import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.fadeIn
import com.quavetia.stuckyi.extension.fadeOut
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import unnamed.TitleTooltipBinding
import java.util.concurrent.TimeUnit

/**
 * Height in dp given to the content layout when both title and description take one line; it is
 * turned into px with dpToPx.
 */
const val SINGLE_LINE_TOOLTIP_HEIGHT = 64f

class TitleTooltipView : ConstraintLayout {
  constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0, 0)

  constructor (
      context: Context,
      attributeSet: AttributeSet?,
      defStyleAttr: Int,
      defStyleRes: Int
  ) : super(context, attributeSet, defStyleAttr) {
    // The layout is inflated without attaching so that addView below adds it as the only direct
    // child.
    binding = TitleTooltipBinding.inflate(LayoutInflater.from(context), this, false)
    // A 4dp gap subtracted from display.y when computing the bubble's top.
    margin = 4f.dpToPx(context).toInt()
    addView(binding.root)
    // 6dp value that is counted twice in the vertical offset.
    paddingMax = DisplayUtil.dipToPx(6f).toInt()
    // The listener returns false, so the touch is not consumed and still reaches other handlers
    // after dismissing.
    binding.touchArea.setOnTouchListener(::handleTouch)
  }

  private fun handleTouch(v: View, event: MotionEvent): Boolean {
    dismiss()
    return false
  }

  /**
   * Nulling dismissAction after invoking it means later hide calls, such as dismiss followed by
   * detach, do not run it again.
   */
  private fun hide() {
    dismissAction?.invoke()
    dismissAction = null
    this.setGone()
  }

  private var showTimer: Disposable? = null
  private var hideTimer: Disposable? = null

  private val descBound = Rect()
  private val titleBound = Rect()
  private var display: ToastDisplay? = null
  private var margin = 0
  private var paddingMax = 0
  /**
   * dismissAction is stored before the show check, so a display with show=false still fires
   * onDismiss through hide().
   */
  private fun bindAndShow(display: ToastDisplay) {
    dismissAction = display.onDismiss
    // Clearing the animation and disposing both timers stops a fade from an earlier show from
    // completing and hiding this one.
    binding.tooltipLayout.clearAnimation()
    showTimer?.dispose()
    hideTimer?.dispose()
    if (!display.show) {
      hideTimer?.dispose()
      showTimer?.dispose()
      hide()
      return
    }
    this.show()
    clickAction = display.onClickListener
    // Without a titleExtension, both margins are 0 and the bias of 0.5 centres the bubble.
    val parentMarginStart = display.titleExtension?.marginLeft ?: 0
    val parentMarginEnd = display.titleExtension?.marginRight ?: 0
    val parentBias = display.titleExtension?.layoutHorizontalBias ?: 0.5f
    val parentLayoutParams = binding.tooltipLayout.layoutParams as LayoutParams
    parentLayoutParams.marginStart = parentMarginStart
    parentLayoutParams.marginEnd = parentMarginEnd
    parentLayoutParams.horizontalBias = parentBias

    var textWidth = 0
    display.titleExtension?.let {
      binding.title.show()
      binding.title.text = it.title
      binding.title.setTextColor(it.textColor)
      binding.title.textSize = it.textSizeSp
      binding.title.setPadding(
          it.paddingLeft,
          binding.title.paddingTop,
          it.paddingRight,
          binding.title.paddingBottom
      )
      // When there is no title, the run branch empties titleBound and zeroes the side padding, so
      // the title adds nothing to textWidth.
      binding.title.paint.getTextBounds(
          it.title,
          0,
          it.title.length,
          titleBound
      )
    } ?: run {
      binding.title.setGone()
      titleBound.setEmpty()
      binding.title.setPadding(0, binding.title.paddingTop, 0, binding.title.paddingBottom)
    }

    val descContent = display.desc
    binding.desc.text = descContent
    binding.desc.paint.getTextBounds(descContent, 0, descContent!!.length, descBound)
    binding.desc.setPadding(
        display.paddingLeft,
        binding.desc.paddingTop,
        display.paddingRight,
        binding.desc.paddingBottom
    )
    // Takes the wider of the description and the title, each with its side padding. For example,
    // desc 200+16+16=232 and title 150+8+8=166 give 232.
    textWidth =
        (descBound.width() + binding.desc.paddingLeft + binding.desc.paddingRight).coerceAtLeast(
            titleBound.width() + binding.title.paddingLeft + binding.title.paddingRight
        )

    // For example, screen 1080 with margins 20/20 gives maxX 1040. With x=900 and width 232,
    // 900+232 exceeds 1040, so x becomes 808. A negative x becomes 0.
    val maxX = DisplayUtil.getScreenSize().x - parentMarginStart - parentMarginEnd
    var expectedX = display.x
    if (expectedX < 0) {
      expectedX = 0
    } else if (expectedX + textWidth > maxX) {
      expectedX = maxX - textWidth
    }

    val arrowParam = binding.bottomArrow.layoutParams as LayoutParams
    binding.bottomArrow.show()
    // In ConstraintLayout params, 0 is the parent id and -1 is unset, so LEFT and RIGHT anchor the
    // arrow to one side, inset by arrowPadding.
    when (display.bottomArrowPosition) {
      ToastDisplay.BottomArrowPosition.CENTER -> {
        arrowParam.leftToLeft = 0
        arrowParam.rightToRight = 0
        arrowParam.leftMargin = 0
        arrowParam.rightMargin = 0
      }
      ToastDisplay.BottomArrowPosition.LEFT -> {
        arrowParam.leftToLeft = 0
        arrowParam.rightToRight = -1
        arrowParam.leftMargin = display.arrowPadding
        arrowParam.rightMargin = 0
      }
      ToastDisplay.BottomArrowPosition.RIGHT -> {
        arrowParam.leftToLeft = -1
        arrowParam.rightToRight = 0
        arrowParam.leftMargin = 0
        arrowParam.rightMargin = display.arrowPadding
      }
      ToastDisplay.BottomArrowPosition.HIDDEN -> binding.bottomArrow.setGone()
      else -> {
        // Nothing to do
      }
    }
    binding.bottomArrow.layoutParams = arrowParam
    if (binding.title.lineCount == 1 && binding.desc.lineCount == 1) {
      binding.contentLayout.layoutParams.height = SINGLE_LINE_TOOLTIP_HEIGHT.dpToPx(context).toInt()
    } else {
      binding.contentLayout.layoutParams.height = LayoutParams.WRAP_CONTENT
    }

    // Puts the bubble's top above display.y by the margin, the text heights, the vertical
    // paddings, the description's top margin and twice paddingMax.
    var expectedY =
        display.y - margin - (
            binding.desc.paddingBottom + binding.desc.paddingTop + ((binding.desc.layoutParams as? MarginLayoutParams)?.topMargin ?: 0) + descBound.height()
            ) - (paddingMax + paddingMax) - (
            binding.title.paddingBottom + binding.title.paddingTop + titleBound.height()
            ) - (
            binding.contentLayout.paddingBottom + binding.contentLayout.paddingTop
            )

    // centerX replaces the clamped x. CENTER gives 540-116=424 for centerX 540 and width 232, kept
    // within [0, screenWidth-width]. RIGHT gives 540-232+24=332 with arrowPadding 24. Any other
    // position keeps the earlier x.
    display.centerX?.let {
      when (display.bottomArrowPosition) {
        ToastDisplay.BottomArrowPosition.CENTER -> {
          expectedX =
              (it - textWidth / 2).coerceAtLeast(0).coerceAtMost(
                  DisplayUtil.getScreenSize().x - textWidth
              )
        }
        ToastDisplay.BottomArrowPosition.RIGHT -> {
          expectedX = it - textWidth + display.arrowPadding
        }
        else -> {
        }
      }
    }

    parentLayoutParams.leftMargin = expectedX
    parentLayoutParams.topMargin = expectedY
    binding.tooltipLayout.layoutParams = parentLayoutParams
    binding.tooltipLayout.setOnClickListener {
      onClickDismiss(it)
    }
    // The alpha starts at 0 so that fadeIn starts from invisible.
    binding.tooltipLayout.alpha = 0f
    // Fade in, stay visible for displayMills, then start the fade-out on the main thread. An error
    // goes to onHideError.
    showTimer = binding.tooltipLayout.fadeIn().delay(
        display.displayMills,
        TimeUnit.MILLISECONDS
    ).observeOn(
        AndroidSchedulers.mainThread()
    ).doOnComplete {
      startAutoDismiss()
    }.doOnError {
      onHideError()
    }.subscribe()
  }

  private var clickAction: (() -> Unit)? = null

  private var dismissAction: (() -> Unit)? = null

  /**
   * A click runs the click action and cancels both timers, leaving the bubble shown at its current
   * alpha.
   */
  private fun onClickDismiss(view: View) {
    clickAction?.invoke()
    hideTimer?.dispose()
    showTimer?.dispose()
  }

  private fun startAutoDismiss() {
    hideTimer = binding.tooltipLayout.fadeOut().observeOn(
        AndroidSchedulers.mainThread()
    ).doOnComplete {
      onHideComplete()
    }.subscribe()
  }

  /**
   * The display and the click action are cleared before hide(), which then runs and drops the
   * dismiss callback.
   */
  private fun onHideComplete() {
    // 안보임
    display = null
    clickAction = null
    hide()
  }

  private fun onHideError() {
    display = null
    clickAction = null
    hide()
    hideTimer?.dispose()
  }

  /**
   * Returns the raw text widths without padding. It overwrites titleBound and descBound, which
   * bindAndShow also uses.
   */
  fun measureWidth(title: String, desc: String): Int {
    binding.title.paint.getTextBounds(
        title,
        0,
        title.length,
        titleBound
    )

    binding.desc.paint.getTextBounds(
        desc,
        0,
        desc.length,
        descBound
    )

    return descBound.width().coerceAtLeast(titleBound.width())
  }

  /**
   * Set in the four-argument constructor, which the two-argument one delegates to.
   */
  private lateinit var binding: TitleTooltipBinding

  fun show(display: ToastDisplay) {
    bindAndShow(display)
  }

  fun dismiss() {
    hide()
    showTimer?.dispose()
    hideTimer?.dispose()
  }

  /**
   * Disposing here stops pending timer callbacks from touching the view after it leaves the
   * window.
   */
  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    hide()
    showTimer?.dispose()
    hideTimer?.dispose()
  }
}
