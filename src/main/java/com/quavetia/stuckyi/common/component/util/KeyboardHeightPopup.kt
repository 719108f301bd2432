/*
 * Measures the on-screen keyboard height with an invisible full-height popup window that resizes
 * with the soft input, and reports changes to registered listeners. attach() waits for the
 * activity's content view, then registers a global layout listener on the popup's resize container
 * and shows the popup. Each layout pass then runs recalculateHeight, which compares the display
 * height with the container's visible frame. dismissPopup removes that listener and closes the
 * popup. keyboardOffset sits in the companion, so every instance shares it and it outlives each
 * popup.
 */
package com.quavetia.stuckyi.common.component.util

import android.app.Activity
import android.graphics.Point
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow
import com.fendezo.vitacn.R
import unnamed.DeviceDetails
import unnamed.NoOpReporter

class KeyboardHeightPopup(private val activity: Activity) : PopupWindow(activity) {
    interface KeyboardHeightListener {
        fun onKeyboardHeightChanged(height: Int)
    }

    /**
     * Starts at -1 so that the first computed height, even 0, differs from it and is reported.
     */
    private var previousHeight = -1
    private var rootView: View? = null
    private val listeners: MutableList<KeyboardHeightListener> = ArrayList()
    private val needsTopOffset = DeviceDetails.isSamsungG960OrG965 ||
            DeviceDetails.isSamsungG955N
    private val needsBottomOffset = DeviceDetails.isMotoE7Plus
    private val resizeContainer: View

    init {
        val dialogView = View.inflate(activity, R.layout.keyboard_popup, null)
        contentView = dialogView
        resizeContainer = contentView.findViewById(R.id.keyResizeContainer)
        // ADJUST_RESIZE lets the keyboard shrink this window, so its visible frame shows how much
        // room the keyboard takes.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        // Zero width with full height lets the window follow vertical resizing without covering
        // content sideways.
        width = 0
        height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    private fun recalculateHeight() {
        val point = Point()
        val dm = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(dm)
        point[dm.widthPixels] = dm.heightPixels
        val rect = Rect()
        resizeContainer.getWindowVisibleDisplayFrame(rect)
        val orientation = activity.resources.configuration.orientation
        val navOffset = DisplayUtil.getNavigationBarOffset().y
        var topOffset = navOffset
        if (navOffset == 0 && DisplayUtil.hasNavigationBar() && needsTopOffset) {
            topOffset += DisplayUtil.getNavigationBarHeight()
        }
        topOffset -= rect.top
        // Extra 25dp offset on devices that need it
        if (needsBottomOffset) {
            topOffset += DisplayUtil.dipToPx(25f).toInt()
        }
        val bottom: Int = rect.bottom
        // Example: display height 2000, frame bottom 2060, frame top 80. The excess of 60 is under
        // 70 and at least 40, so keyboardOffset becomes 60 and keeps that value for later passes.
        if (bottom > point.y) {
            if (bottom - point.y < rect.top - 10 &&
                bottom - point.y >= rect.top / 2
            ) {
                keyboardOffset = bottom - point.y
            }
        }
        // Example: display height 2000, frame top 80, frame bottom 1200 and offset 0 give 2000 -
        // 1120 = 880. A frame whose bottom equals the display height gives 0.
        val keyboardHeight = if (point.y - bottom == 0) 0 else point.y - (bottom - rect.top) - keyboardOffset

        val reporter = NoOpReporter
        reporter.reportEnd(if (keyboardHeight > 10) 1 else 0)
        if (keyboardHeight > 0) {
            reporter.reportStart(keyboardHeight)
        }

        // Compares raw heights, so a change in topOffset alone sends no notification. Heights
        // under 10 are sent as 0.
        if (keyboardHeight != previousHeight) {
            if (keyboardHeight < 10) {
                notifyListeners(0, orientation)
            } else {
                notifyListeners(keyboardHeight + topOffset, orientation)
            }
        }
        previousHeight = keyboardHeight
    }

    private val listener = ViewTreeObserver.OnGlobalLayoutListener { recalculateHeight() }

    private fun notifyListeners(height: Int, orientation: Int) {
        val keyboardHeight = height
        for (listener in listeners) {
            listener.onKeyboardHeightChanged(keyboardHeight)
        }
    }

    fun addListener(listener: KeyboardHeightListener) {
        listeners.add(listener)
    }

    fun dismissPopup() {
        resizeContainer.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        dismiss()
    }

    fun attach() {
        rootView = activity.findViewById(android.R.id.content)
        // Posting delays registration and showing until the content view has been laid out.
        // showAtLocation is only called when the view already has a window token.
        rootView?.post(Runnable {
            resizeContainer.viewTreeObserver.addOnGlobalLayoutListener(listener)
            if (!isShowing && rootView?.windowToken != null) {
                showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0)
            }
        })
    }

    fun removeListener(listener: KeyboardHeightListener) {
        listeners.remove(listener)
    }

    companion object {
        private var keyboardOffset = 0
    }
}
