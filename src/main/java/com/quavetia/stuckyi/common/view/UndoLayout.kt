/*
 * Inflates an undo/redo panel into itself and exposes each button's clicks as a shared Flowable.
 * The enable setters pair isEnabled with an alpha of 1.0 or 0.2, so disabled buttons appear
 * dimmed. The debug text setters write stack sizes only while debugEnabled is true.
 */
package com.quavetia.stuckyi.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.ViewIds
import com.fendezo.vitacn.R
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

class UndoLayout constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int,
    defStyleRes: Int
) : ConstraintLayout(context, attrs, defStyle) {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    init {
        // This runs before the click properties below, which look up the buttons inside this
        // inflated layout.
        LayoutInflater.from(context).inflate(R.layout.layout_undo, this)
    }

    /**
     * Starts false, and both debug setters return at once while it stays false.
     */
    private var debugEnabled = false

    val undoClick: Flowable<Unit> = findViewById<Button>(ViewIds.undo).clicks()
        .toFlowable(BackpressureStrategy.LATEST)
        .share()

    val redoClick: Flowable<Unit> = findViewById<Button>(ViewIds.redo).clicks()
        .toFlowable(BackpressureStrategy.LATEST)
        .share()

    fun setUndoEnabled(boolean: Boolean) {
        findViewById<Button>(ViewIds.undo).apply {
            isEnabled = boolean
            alpha = if (boolean) 1.0f else 0.2f
        }
    }

    fun setRedoEnabled(boolean: Boolean) {
        findViewById<Button>(ViewIds.redo).apply {
            isEnabled = boolean
            alpha = if (boolean) 1.0f else 0.2f
        }
    }

    /**
     * Once enabled, the size is always written, but the item count is written only when it is not
     * null; otherwise the old text stays.
     */
    fun setUndoDebugText(size: Int, undoItemUseSize: Int?) {
        if (!debugEnabled) return

        findViewById<TextView>(ViewIds.undo_debug_tv).text = size.toString()
        undoItemUseSize?.let {
            findViewById<TextView>(ViewIds.undo_item_debug_tv).text = it.toString()
        }
    }

    fun setRedoDebugText(size: Int, redoItemUseSize: Int?) {
        if (!debugEnabled) return

        findViewById<TextView>(ViewIds.redo_debug_tv).text = size.toString()
        redoItemUseSize?.let {
            findViewById<TextView>(ViewIds.redo_item_debug_tv).text = it.toString()
        }
    }
}
