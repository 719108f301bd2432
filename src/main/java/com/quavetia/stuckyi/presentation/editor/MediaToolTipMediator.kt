/*
 * Decides which editor tooltip to show and when. bind fills a fixed list of tip states once and
 * ties cleanup to the owner's lifecycle. scheduleShow then waits a delay and, on the main thread,
 * walks that list in a fixed priority. It hands the first unshown tip that passes filter to onShow
 * and records it in shownItems, so each tip is offered only once. The show*Tip methods show one
 * kind of tip directly, bypassing filter and shownItems, and most of them then queue a scheduled
 * pick. dismiss queues the next pick, while hide cancels all pending ones.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.quavetia.stuckyi.data.local.model.SplashResult
import java.util.concurrent.TimeUnit
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class MediaToolTipMediator {

    /**
     * Set by the first bind. Until then scheduleShow does nothing, and any later bind is ignored.
     */
    private var started = false

    /**
     * Tips already offered by scheduleShow. Membership is by instance, so each object state and
     * the single SplashState built in bind are offered once each.
     */
    private val shownItems = mutableSetOf<ToolTipState>()

    /**
     * Holds the pending delayed picks. hide clears it and the container stays usable. ON_DESTROY
     * disposes it, after which RxJava disposes anything added to it at once.
     */
    private val disposables = CompositeDisposable()

    sealed class ToolTipState {
        class SplashState(val data: SplashResult) : ToolTipState()
        object ReadyState : ToolTipState()
        object ClearState : ToolTipState()
        object ShowState : ToolTipState()
        object HideState : ToolTipState()
        object IdleState : ToolTipState()
    }

    /**
     * The setter wraps the given callback so showing becomes true before it runs. The default
     * empty lambda is not wrapped, so showing stays false until a callback is assigned.
     */
    var onShow: (ToolTipState) -> Unit = {}
        set(value) {
            field = { state ->
                showing = true
                value(state)
            }
        }

    /** A tip is on screen: from its onShow until hide or dismiss. */
    private var showing = false

    fun isShowing(): Boolean = showing
    /**
     * The default rejects every tip, so until a filter is set scheduleShow offers nothing and
     * falls through to onEmpty.
     */
    var filter: (ToolTipState) -> Boolean = { false }
    var onEmpty: (ToolTipState) -> Unit = {}

    private val items = mutableListOf<ToolTipState>()

    /**
     * Shows the ReadyState entry directly, ignoring filter and shownItems, so it can repeat. With
     * schedule set, a normal pick follows 300 ms later. Before bind the list is empty and
     * scheduleShow returns, so nothing happens.
     */
    fun showReadyTip(schedule: Boolean = true) {
        items.asSequence()
            .filter { it is ToolTipState.ReadyState }
            .firstOrNull()
            ?.also { onShow.invoke(it) }
        if (schedule) {
            scheduleShow(delay = 300L)
        }
    }

    fun showHiddenTip(schedule: Boolean = true) {
        items.asSequence()
            .filter { it is ToolTipState.HideState }
            .firstOrNull()
            ?.also { onShow.invoke(it) }
        if (schedule) {
            scheduleShow(delay = 300L)
        }
    }

    fun showClearedTip(schedule: Boolean = true) {
        items.asSequence()
            .filter { it is ToolTipState.ClearState }
            .firstOrNull()
            ?.also { onShow.invoke(it) }
        if (schedule) {
            scheduleShow(delay = 300L)
        }
    }

    /**
     * Unlike the other show methods, this one checks its own filter argument instead of the filter
     * property, and it never schedules a pick.
     */
    fun showSplashTip(filter: (ToolTipState.SplashState) -> Boolean = { true }) {
        (items.asSequence()
            .filter { it is ToolTipState.SplashState }
            .firstOrNull() as ToolTipState.SplashState?)
            ?.takeIf(filter)
            ?.also { onShow.invoke(it) }
    }

    fun showShownTip(schedule: Boolean = true) {
        items.asSequence()
            .filter { it is ToolTipState.ShowState }
            .firstOrNull()
            ?.also { onShow.invoke(it) }
        if (schedule) {
            scheduleShow(delay = 300L)
        }
    }

    fun showIdleTip(schedule: Boolean = true) {
        items.asSequence()
            .filter { it is ToolTipState.IdleState }
            .firstOrNull()
            ?.also { onShow.invoke(it) }
        if (schedule) {
            scheduleShow(delay = 300L)
        }
    }

    /**
     * Only the first call counts. For a non-null result the list is Splash, Idle, Show, Hide,
     * Ready, Clear. That order only matters to the show*Tip lookups, since scheduleShow applies
     * its own priority.
     */
    fun bind(lifecycleOwner: LifecycleOwner, result: SplashResult?) {
        if (started) {
            return
        }
        started = true

        with(lifecycleOwner.lifecycle) {
            addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
                fun onAny(source: LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        // Cancels pending picks when the owner is destroyed, so no delayed pick
                        // fires after that.
                        Lifecycle.Event.ON_DESTROY -> disposables.dispose()
                        else -> {
                        }
                    }
                }
            })
        }

        if (result != null) {
            items += ToolTipState.SplashState(result)
        }
        items += ToolTipState.IdleState
        items += ToolTipState.ShowState
        items += ToolTipState.HideState
        items += ToolTipState.ReadyState
        items += ToolTipState.ClearState
    }

    /**
     * After [delay] ms, marks [item] as shown, or else picks the first unshown tip
     * that passes [filter] in priority order; calls [onEmpty] when none does.
     */
    fun scheduleShow(item: ToolTipState? = null, delay: Long = 0) {
        if (!started) {
            return
        }
        // delay waits on RxJava's computation scheduler, and observeOn moves the pick back to the
        // main thread, where onShow and onEmpty run.
        val disposable = Maybe.just(Unit)
            .delay(delay, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // An explicit item is only marked shown, and onShow is not called for it. This
                // keeps later picks from offering it. The item is skipped if it was already shown
                // or if filter rejects it.
                if (item != null) {
                    if (item in shownItems || filter.invoke(item).not()) {
                        return@subscribe
                    }
                    shownItems += item
                } else {
                    // Priority is splash, hide, show, ready, idle, clear.
                    val splash = items.asSequence()
                        .filter { it is ToolTipState.SplashState }
                        .firstOrNull() as ToolTipState.SplashState?
                    var shown = splash != null
                        && splash !in shownItems
                        && filter.invoke(splash)
                        && splash.also {
                        onShow.invoke(it)
                        shownItems += it
                    } != null

                    // Example: with a SplashResult and a filter that accepts everything,
                    // successive picks give Splash, Hide, Show, Ready, Idle and Clear, and then
                    // onEmpty.
                    if (!shown) {
                        shown = (items.asSequence()
                            .filter { it is ToolTipState.HideState }
                            .firstOrNull() as ToolTipState.HideState?)
                            ?.takeIf { it !in shownItems && filter.invoke(it) }
                            ?.also {
                                onShow.invoke(it)
                                shownItems += it
                            } != null
                    }
                    if (!shown) {
                        shown = (items.asSequence()
                            .filter { it is ToolTipState.ShowState }
                            .firstOrNull() as ToolTipState.ShowState?)
                            ?.takeIf { it !in shownItems && filter.invoke(it) }
                            ?.also {
                                onShow.invoke(it)
                                shownItems += it
                            } != null
                    }
                    if (!shown) {
                        shown = (items.asSequence()
                            .filter { it is ToolTipState.ReadyState }
                            .firstOrNull() as ToolTipState.ReadyState?)
                            ?.takeIf { it !in shownItems && filter.invoke(it) }
                            ?.also {
                                onShow.invoke(it)
                                shownItems += it
                            } != null
                    }
                    if (!shown) {
                        shown = (items.asSequence()
                            .filter { it is ToolTipState.IdleState }
                            .firstOrNull() as ToolTipState.IdleState?)
                            ?.takeIf { it !in shownItems && filter.invoke(it) }
                            ?.also {
                                onShow.invoke(it)
                                shownItems += it
                            } != null
                    }
                    if (!shown) {
                        shown = (items.asSequence()
                            .filter { it is ToolTipState.ClearState }
                            .firstOrNull() as ToolTipState.ClearState?)
                            ?.takeIf { it !in shownItems && filter.invoke(it) }
                            ?.also {
                                onShow.invoke(it)
                                shownItems += it
                            } != null
                    }
                    if (!shown) {
                        // Reached only when every kind is missing, already shown or filtered out.
                        // onEmpty receives ShowState in every case.
                        onEmpty.invoke(ToolTipState.ShowState)
                        return@subscribe
                    }
                }
            }, {
                // Errors are only printed, and the pick is dropped.
                it.printStackTrace()
            })
        disposable.addTo(disposables)
    }


    /** The tip on screen was closed: the next one is offered after 300 ms. */
    fun dismiss() {
        showing = false
        scheduleShow(delay = 300L)
    }

    /** The tip on screen was acted on: it goes, and no next tip is offered until asked. */
    fun hide() {
        showing = false
        // clear cancels every pending pick, including one queued by a show*Tip call. shownItems is
        // kept.
        disposables.clear()
    }
}
