/*
 * Shows a short text bubble in a transparent, non-focusable dialog window placed at absolute
 * screen coordinates, with an arrow that can sit left, center or right beneath it. setDisplay
 * either renders at once or parks the ToastDisplay in pendingDisplay until onActivityCreated has
 * views to fill. Rendering fades the bubble in and may post message 1 after displayMills. That
 * message, or a tap, fades the bubble out through handler, and animatorListener then dismisses the
 * dialog or renders a parked display.
 */
package com.quavetia.stuckyi.presentation.toast

import android.animation.Animator
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.extension.setGone
import com.fendezo.vitacn.R
import kotlinx.android.synthetic.main.fragment_toast.*
import unnamed.BaseDialogFragment
import unnamed.DimensionConverter
import javax.inject.Inject

class ToastFragment : BaseDialogFragment() {
    @Inject
    lateinit var displayHelper: DimensionConverter

    /**
     * Set only while the views are missing; renderDisplay clears it on entry.
     */
    private var pendingDisplay: ToastDisplay? = null
    /**
     * Filled in onCreateDialog, which runs before the views exist, so renderDisplay can clamp x
     * against it.
     */
    private var screenWidth = 0
    private var margin = 0
    private val textBounds = Rect()
    /**
     * Holds the shown display's onClickListener, run on a tap; dismissAction holds its onDismiss,
     * run at the end of the fade-out.
     */
    private var onDismiss: (() -> Unit)? = null
    private var dismissAction: (() -> Unit)? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Set before the pending display is rendered below, because renderDisplay subtracts it
        // twice from y.
        margin = displayHelper.dpToPx(6f)
        position_layout.setOnClickListener {
            onDismiss?.invoke()
            // Message 1 starts the fade-out, whose listener then dismisses the dialog.
            handler.sendEmptyMessage(1)
        }
        pendingDisplay?.let {
            renderDisplay(it)
        }
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            val windowParams = WindowManager.LayoutParams()
            windowParams.dimAmount = 0f
            // Not focusable, so the window behind keeps key input while the bubble shows; with no
            // dim and a transparent background, only the bubble itself is visible.
            windowParams.flags = windowParams.flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            // Top-left gravity makes attributes.x and y plain offsets from the screen's top-left
            // corner, which renderDisplay sets.
            windowParams.gravity = Gravity.LEFT or Gravity.TOP

            window!!.attributes = windowParams
            window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val size = Point()
            val windowManager = this@ToastFragment.context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.getSize(size)
            screenWidth = size.x
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_toast, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /** Shows [display]: at once while the views stand, else as soon as they are made. */
    fun setDisplay(display: ToastDisplay) {
        if (view == null) pendingDisplay = display else renderDisplay(display)
    }

    private fun renderDisplay(display: ToastDisplay) {
        pendingDisplay = null
        // A display with show false hides the current bubble instead of showing anything.
        if (!display.show) {
            handler.sendEmptyMessage(1)
            return
        }

        onDismiss = display.onClickListener
        dismissAction = display.onDismiss

        val screenWidth = screenWidth

        toast_description.text = display.desc

        toast_description.paint.getTextBounds(display.desc, 0, display.desc!!.length, textBounds)

        // Keeps the text on screen horizontally: with screenWidth 1080 and text 300 px wide, x 900
        // becomes 780, and a negative x becomes 0; text wider than the screen gives a negative x.
        val x = if (display.x < 0) {
            0
        } else {
            if (textBounds.width() + display.x > screenWidth) {
                screenWidth - textBounds.width()
            } else {
                display.x
            }
        }

        val bottomArrowLp = toast_bottom_arrow.layoutParams as ConstraintLayout.LayoutParams
        // Made visible first because a previous HIDDEN display left the arrow gone.
        toast_bottom_arrow.visibility = View.VISIBLE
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
            ToastDisplay.BottomArrowPosition.HIDDEN -> {
                toast_bottom_arrow.setGone()
            }
            else -> {}
        }

        dialog?.window?.let {
            val windowAttr = it.attributes

            windowAttr.x = x
            // Lifts the window by the bubble's estimated height so it sits above display.y: with y
            // 800, text 40 px high, 10 px padding above and below and margin 18 px, the window top
            // lands at 704.
            windowAttr.y = display.y - textBounds.height() - toast_description.paddingTop - toast_description.paddingBottom - margin - margin
            it.attributes = windowAttr
        }

        // Reassigning the mutated params makes the arrow's new constraints take effect.
        toast_bottom_arrow.layoutParams = bottomArrowLp
        // visibility, fade
        position_layout.alpha = 0f
        // animate() returns the same animator each time, so clearing the listener stops a fade-out
        // listener left from before from dismissing the dialog when this fade-in ends.
        position_layout.animate()
            .alpha(1f)
            .setListener(null)

        // Drops any auto-hide still pending from the previous display; with displayMills 0 or less
        // the bubble stays until tapped.
        handler.removeMessages(1)
        if (display.displayMills > 0) {
            handler.sendEmptyMessageDelayed(1, display.displayMills)
        }
    }

    private val animatorListener = object : Animator.AnimatorListener {
        // When the fade-out ends, the fragment is dismissed, or a queued display is shown instead.
        // Any exception from the dismissal is swallowed.
        // The shown display's onDismiss runs once, before the dismissal.
        override fun onAnimationEnd(p0: Animator?) {
            pendingDisplay.let {
                if (it == null) {
                    dismissAction?.invoke()
                    dismissAction = null
                    try {
                        dismissAllowingStateLoss()
                    } catch (ignore: Exception) {
                    }
                } else {
                    renderDisplay(it)
                }
            }
        }

        override fun onAnimationCancel(p0: Animator?) {
        }

        override fun onAnimationRepeat(p0: Animator?) {
        }

        override fun onAnimationStart(p0: Animator?) {
        }
    }

    /**
     * Ignores the message when the views are gone; returning true marks it handled.
     */
    private val handler = Handler {
        view?.let { position_layout }?.animate()
            ?.alpha(0f)
            ?.setListener(animatorListener)
        true
    }

    companion object {
        fun newInstance() = ToastFragment()
    }
}
