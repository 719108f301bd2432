/*
 * A ConstraintLayout that draws the same kind of text bubble inside the layout, positioning
 * position_layout with constraints and margins from a ToastDisplay instead of moving a window.
 * showDisplay passes to applyDisplay, which measures the longest line, picks the top or bottom
 * arrow and sets margins. It then fades in, waits displayMills and, if isFadeOut, fades out. The
 * two Rx chains are kept in fadeInDisposable and fadeOutDisposable; disposing the running fade-in
 * chain clears display and onClickListener and hides the view, and hide, taps, a new display and
 * detaching all dispose it.
 */
package com.quavetia.stuckyi.presentation.toast

import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.extension.fadeIn
import com.quavetia.stuckyi.extension.fadeOut
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.view_tooltip.view.*

@SuppressLint("ClickableViewAccessibility")
class TooltipView constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
) : ConstraintLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    companion object {
        // Read once from the application's resources when the companion is first used, so
        // StuckyiApplication.instance must be set by then.
        private val arrowWidth = StuckyiApplication.instance.resources.getDimension(R.dimen.tooltip_arrow_width)

        fun getArrowWidth() = arrowWidth
    }

    private val textBounds = Rect()
    private val margin = DisplayUtil.dipToPx(6f).toInt()

    var fadeInDisposable: Disposable? = null
    var fadeOutDisposable: Disposable? = null

    private var display: ToastDisplay? = null

    var onClickListener: (() -> Unit)? = null

    var onDismiss: (() -> Unit)? = null

    init {
        val inflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        val view = inflater.inflate(R.layout.view_tooltip, this, false)

        addView(view)

        // Returning false leaves the touch unconsumed; a null display is treated as
        // clearOnTouchOutside.
        baseLayout.setOnTouchListener { _, _ ->
            if (display?.clearOnTouchOutside != false) {
                hide()
            }
            false
        }
    }

    fun measureTextHeight(text: String): Int {
        // Picks the line with the most characters, not the widest in pixels; ties keep the earlier
        // line, so "ab\ncdef" measures "cdef".
        val longestLine = text.split("\n").reduceOrNull { acc, s ->
            if (acc.length < s.length) {
                s
            } else {
                acc
            }
        } ?: text

        toast_description.paint.getTextBounds(longestLine, 0, longestLine.length, textBounds)
        // Height of that one line only, not of the whole multi-line text.
        return textBounds.height()
    }

    fun measureTextWidth(text: String): Int {
        val longestLine = text.split("\n").reduceOrNull { acc, s ->
            if (acc.length < s.length) {
                s
            } else {
                acc
            }
        } ?: text

        toast_description.paint.getTextBounds(longestLine, 0, longestLine.length, textBounds)
        return textBounds.width()
    }

    // Leaves its result in textBounds for applyDisplay to read.
    private fun measureLongestLine(text: String?) {
        val longestLine = text?.split("\n")?.reduceOrNull { acc, s ->
            if (acc.length < s.length) {
                s
            } else {
                acc
            }
        } ?: text.toString()

        toast_description.paint.getTextBounds(longestLine, 0, longestLine.length, textBounds)
    }

    private fun applyDisplay(display: ToastDisplay) {
        position_layout.clearAnimation()

        fadeInDisposable?.dispose()
        fadeOutDisposable?.dispose()

        // Assigned only after the old fade-in chain is disposed, because that chain's doOnDispose
        // sets display and onClickListener to null and hides the view; show() below undoes the
        // hiding.
        this.display = display

        if (!display.show) {
            fadeOutDisposable?.dispose()
            fadeInDisposable?.dispose()
            this.setGone()
            return
        }

        this.show()

        onClickListener = display.onClickListener
        onDismiss = display.onDismiss

        toast_description.text = display.desc
        measureLongestLine(display.desc)

        // position
        var x = if (display.x < 0) {
            0
        } else {
            // In right-margin mode x is a distance from the right edge, so the clamp against the
            // screen width is skipped.
            if (textBounds.width() + display.x > DisplayUtil.getScreenSize().x && !display.isRightMarginMode) {
                DisplayUtil.getScreenSize().x - textBounds.width()
            } else {
                display.x
            }
        }

        // Only one arrow is shown: DOWN uses the bottom arrow and any other direction uses the top
        // one, and arrowPadding applies to that arrow.
        val arrow = if (display.arrowDirection == ToastDisplay.ArrowDirection.DOWN) {
            toast_bottom_arrow
        } else {
            iv_toast_top_arrow
        }
        toast_bottom_arrow.setGone()
        iv_toast_top_arrow.setGone()
        arrow.show()

        val bottomArrowLp = arrow.layoutParams as ConstraintLayout.LayoutParams
        when (display.bottomArrowPosition) {
            ToastDisplay.BottomArrowPosition.CENTER -> {
                bottomArrowLp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                bottomArrowLp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                bottomArrowLp.leftMargin = 0
                bottomArrowLp.rightMargin = 0
            }
            ToastDisplay.BottomArrowPosition.LEFT -> {
                bottomArrowLp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                bottomArrowLp.rightToRight = ConstraintLayout.LayoutParams.UNSET
                bottomArrowLp.leftMargin = display.arrowPadding
                bottomArrowLp.rightMargin = 0
            }
            ToastDisplay.BottomArrowPosition.RIGHT -> {
                bottomArrowLp.leftToLeft = ConstraintLayout.LayoutParams.UNSET
                bottomArrowLp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                bottomArrowLp.leftMargin = 0
                bottomArrowLp.rightMargin = display.arrowPadding
            }
            // Runs after arrow.show(), so both arrows end up hidden.
            ToastDisplay.BottomArrowPosition.HIDDEN -> {
                toast_bottom_arrow.setGone()
                iv_toast_top_arrow.setGone()
            }
            else -> {}
        }

        arrow.layoutParams = bottomArrowLp

        // margin
        val viewHeight = textBounds.height() + toast_description.paddingTop + toast_description.paddingBottom
        // Uses one line's height: with y 800, text 40 px high, 10 px padding above and below and
        // margin 18 px, the top margin is 704.
        val topMargin = display.y - viewHeight - margin - margin
        position_layout.updateLayoutParams<ConstraintLayout.LayoutParams> {
            if (display.centerX != null) {
                val viewWidth = textBounds.width() + toast_description.paddingLeft + toast_description.paddingRight
                when (display.bottomArrowPosition) {
                    ToastDisplay.BottomArrowPosition.CENTER -> {
                        // Centers the bubble on centerX: with centerX 540, text 200 px wide and 20
                        // px side paddings, viewWidth is 240 and x is 420, then kept between 0 and
                        // the screen width less the text width.
                        x = (display.centerX - viewWidth / 2).coerceAtLeast(0)
                            .coerceAtMost(DisplayUtil.getScreenSize().x - textBounds.width())
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.UNSET
                    }
                    ToastDisplay.BottomArrowPosition.RIGHT -> {
                        startToStart = ConstraintLayout.LayoutParams.UNSET
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        // With screen 1080, centerX 900, 5 dp as 15 px and arrowPadding 30, the
                        // margin is 135; x is zeroed so leftMargin below becomes 0, while in
                        // right-margin mode the line below replaces this rightMargin with 0.
                        rightMargin = DisplayUtil.getScreenSize().x - display.centerX - DisplayUtil.dipToPx(5f).toInt() - display.arrowPadding
                        x = 0
                    }
                    else -> {}
                }
            } else if (display.isRightMarginMode) {
                startToStart = ConstraintLayout.LayoutParams.UNSET
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            } else {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.UNSET
            }
            // x becomes the right or left margin depending on the mode chosen above.
            if (display.isRightMarginMode) {
                rightMargin = x
            } else {
                leftMargin = x
            }
            this.topMargin = topMargin
        }

        // visibility, fade
        position_layout.setOnClickListener {
            onClickListener?.invoke()
            fadeOutDisposable?.dispose()
            fadeInDisposable?.dispose()
            this.setGone()
        }

        position_layout.alpha = 0f
        // delay holds the completion for displayMills after the fade-in, so the bubble stays that
        // long before the optional fade-out; when isFadeOut is false it stays until hidden.
        fadeInDisposable = position_layout.fadeIn()
            .delay(display.displayMills, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (display.isFadeOut) {
                    fadeOutDisposable = position_layout.fadeOut()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete {
                            this.display = null
                            onClickListener = null
                            this.setGone()
                        }
                        .subscribe()
                }
            }
            .doOnDispose {
                this.display = null
                onClickListener = null
                this.setGone()
                fadeOutDisposable?.dispose()
            }
            .subscribe()
    }

    fun hide() {
        this.setGone()
        fadeInDisposable?.dispose()
        fadeOutDisposable?.dispose()
        position_layout.setGone()
        // Unlike a tap, this reports the dismissal to onDismiss.
        onDismiss?.invoke()
    }

    fun isShowingText(text: String): Boolean {
        // False whenever no display is held.
        return display?.desc == text
    }

    fun showDisplay(display: ToastDisplay) {
        applyDisplay(display)
    }

    fun resetTranslationX() {
        // Only with a bubble showing; applyDisplay does not touch translationX, so shifts carry
        // over to the next display until reset here.
        if (visibility == View.VISIBLE && display != null) {
            position_layout.translationX = 0f
        }
    }

    fun setDescriptionLines(lines: Int, ellipsize: TextUtils.TruncateAt?) {
        toast_description.maxLines = lines
        // A null ellipsize keeps the current setting.
        ellipsize?.let {
            toast_description.ellipsize = it
        }
    }

    fun shiftTranslationX(delta: Int) {
        if (visibility == View.VISIBLE && display != null) {
            // Subtracts, so a positive delta moves the bubble left.
            position_layout.translationX -= delta
        }
    }

    override fun onDetachedFromWindow() {
        // Disposing here stops the Rx chains from touching the view after it leaves the window.
        super.onDetachedFromWindow()
        this.setGone()
        fadeInDisposable?.dispose()
        fadeOutDisposable?.dispose()
    }
}
