package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.compat.SizeCompat
import io.reactivex.Observable

/**
 * The editor preview surface as a screen over the player changes it (the template trim screen
 * shows the clip at the template's ratio and gives the surface back when it closes).
 *
 * While auto resize is off the surface keeps the frame it had when it was turned off, and each
 * ratio asked for is fitted into that frame, so asking for the old ratio gives the old size back.
 */
class SurfaceController(private val viewModel: EditorViewModel2) {
    private var lockCount = 0
    private var frame: SizeCompat? = null

    /** True while a screen holds the surface (between lock and unlock). */
    val isLocked: Boolean
        get() = lockCount > 0

    /** Whether the surface follows the project's ratio by itself. */
    var isAutoResize: Boolean = true
        private set

    fun lock() {
        lockCount++
    }

    fun unlock() {
        if (lockCount > 0) lockCount--
    }

    fun setAutoResize(autoResize: Boolean) {
        if (!autoResize && frame == null) frame = viewModel.getSurfaceSize()
        if (autoResize) frame = null
        isAutoResize = autoResize
    }

    /**
     * Shows the preview at [ratio] (width / height): the largest size of that ratio within the
     * frame becomes the surface size. Emits that size.
     */
    fun changeRatio(ratio: Double): Observable<SizeCompat> {
        val bounds = frame ?: viewModel.getSurfaceSize()
        if (ratio <= 0.0 || bounds.width <= 0 || bounds.height <= 0) return Observable.just(bounds)
        val size = if (bounds.width.toDouble() / bounds.height > ratio) {
            SizeCompat((bounds.height * ratio).toInt(), bounds.height)
        } else {
            SizeCompat(bounds.width, (bounds.width / ratio).toInt())
        }
        viewModel.previewRatio.onNext(ratio)
        viewModel.setSurfaceSize(size)
        return Observable.just(size)
    }

    /** Draws the preview again after [delayMs], once the surface took its new size. */
    fun refreshDelayed(delayMs: Long) {
        viewModel.refreshPlayer(delayMs = delayMs, keepPlaying = true)
    }
}
