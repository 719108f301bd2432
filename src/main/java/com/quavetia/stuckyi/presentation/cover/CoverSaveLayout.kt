/*
 * Shows a cover save panel with two buttons and exposes clicks on the background and on each
 * button as Flowables. Whenever the view's size or the configuration changes, it queues a step
 * that sets both buttons to one common width.
 */
package com.quavetia.stuckyi.presentation.cover

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import unnamed.CoverSaveBinding

class CoverSaveLayout(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    private val binding: CoverSaveBinding = CoverSaveBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Each read builds a new Flowable over the view's clicks; LATEST keeps only the newest pending
     * click when a subscriber falls behind.
     */
    val bgClick: Flowable<Unit>
        get() = binding.root.clicks().toFlowable(BackpressureStrategy.LATEST)

    val saveToClipClick: Flowable<Unit>
        get() = binding.saveToClipButton.clicks().toFlowable(BackpressureStrategy.LATEST)

    val saveToDeviceClick: Flowable<Unit>
        get() = binding.saveToDeviceButton.clicks().toFlowable(BackpressureStrategy.LATEST)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        requestWidthSync()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        requestWidthSync()
    }

    /** Gives both save buttons the width of the wider one after the next layout pass. */
    private fun requestWidthSync() {
        // post runs after the current layout pass, so width holds measured pixels; for widths 240
        // and 310, both buttons get 310. The result is a fixed pixel width, so later syncs compare
        // two widths that are already equal.
        post {
            val buttonWidth = binding.saveToClipButton.width
            val buttonWidth2 = binding.saveToDeviceButton.width
            // Assigning layoutParams back makes the button request a new layout with the new
            // width.
            binding.saveToClipButton.layoutParams = binding.saveToClipButton.layoutParams.apply {
                width = buttonWidth.coerceAtLeast(buttonWidth2)
            }
            binding.saveToDeviceButton.layoutParams = binding.saveToDeviceButton.layoutParams.apply {
                width = buttonWidth.coerceAtLeast(buttonWidth2)
            }
        }
    }
}
