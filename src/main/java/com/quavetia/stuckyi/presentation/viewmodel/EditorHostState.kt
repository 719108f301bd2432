package com.quavetia.stuckyi.presentation.viewmodel

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The busy state of the editor screen that hosts the menus (the cover and style screens set it
 * while they animate in or out, or while their edit is applied). Work that must not run in the
 * middle of that (hiding a blocking view, drawing the cover again) is handed to [runWhenReady]:
 * it runs at once when the editor is idle, else as soon as it becomes idle, in the order given.
 * Called on the main thread.
 */
class EditorHostState {

    private val busy: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    private val pending = ArrayDeque<() -> Unit>()

    /** Whether the editor is busy now. */
    val isBusy: Boolean get() = busy.value == true

    /** The busy state as it changes (the current one first). */
    fun busyChanges(): Observable<Boolean> = busy.distinctUntilChanged()

    /** Marks the editor busy or idle; going idle runs the work that waited for it. */
    fun setBusy(isBusy: Boolean) {
        busy.onNext(isBusy)
        if (!isBusy) drain()
    }

    /** Runs [action] now when the editor is idle, else once [setBusy] (false) is called. */
    fun runWhenReady(action: () -> Unit) {
        if (isBusy) pending.addLast(action) else action()
    }

    /** Drops the work still waiting (the host screen is gone). */
    fun clear() = pending.clear()

    private fun drain() {
        while (!isBusy) {
            val next = pending.removeFirstOrNull() ?: return
            next()
        }
    }

    /**
     * The editor screen's undo/redo stack, its decoration layout (the text, sticker and mosaic
     * views over the preview) and its preview engine, set by the editor screen while its view
     * stands and cleared (null) when the view goes. A menu screen laid over the editor (the style
     * screen) reads its history, adds and removes decoration views and reaches the engine through
     * them; while one is null that part of its work is skipped.
     */
    var eventStack: com.quavetia.stuckyi.stack.EventStackMediator? = null

    var decorationLayout: com.quavetia.stuckyi.ui.decoration.view.DecorationLayout? = null

    var engine: com.quavetia.stuckyi.engine.EngineController? = null
}
