package com.quavetia.stuckyi.presentation.viewmodel

import android.graphics.Bitmap
import android.graphics.Rect

/**
 * The editor's player view as the menus reach it through [EditorViewModel2.playerHost]: where the
 * preview stands in the window and the frame it shows now.
 */
interface PlayerHost {
    /** The preview surface's rectangle in the window, or null before it is laid out. */
    val bounds: Rect?

    /** The frame the preview shows now, or null when none is drawn yet. */
    fun captureFrame(): Bitmap?

    /** Quarter turns (0..3) the preview is shown rotated by while a rotation runs; 0 when none does. */
    val rotation4: Int get() = 0

    /** The preview surface's rectangle, each time its layout changes. */
    val surfaceRectChanged: io.reactivex.Observable<Rect>

    /** The engine's chroma key captures (the frame of the trim a chroma key picks its color from); null while the player has no engine. */
    val provider: unnamed.ChromakeyState? get() = null
}
