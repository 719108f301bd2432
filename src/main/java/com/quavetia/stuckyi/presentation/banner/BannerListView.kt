/*
 * Hosts a banner RecyclerView and auto-scrolls it: a timer moves the list forward one item every
 * delaySeconds seconds, but only while the lifecycle owner is at least RESUMED. resumeAutoScroll,
 * pauseAutoScroll and releaseLifecycle are thin wrappers for the lifecycle observer, which start
 * the timer, cancel it, and forget the owner. Each scheduling disposes the previous timer, so one
 * subscription runs at a time. It also forwards size changes to an optional listener, together
 * with a one-shot first flag.
 */
package com.quavetia.stuckyi.presentation.banner

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quavetia.stuckyi.ViewIds

import java.util.concurrent.TimeUnit

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Flowable
import io.reactivex.subjects.Subject

class BannerListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    private var disposable: Disposable? = null
    val click = null as Subject<Int>?
    private var sizeChangedListener = null as ((width: Int, height: Int, first: Boolean) -> Unit)?
    private var firstSizeChanged = false

    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * Period of the auto-scroll timer, and also the delay before the first tick.
     */
    private var delaySeconds = 3L

    fun resumeAutoScroll() {
        startAutoScroll()
    }

    fun pauseAutoScroll() {
        stopAutoScroll()
    }

    fun releaseLifecycle() {
        clearLifecycleOwner()
    }

    // Periodically scrolls the banner list to the next item while the lifecycle owner is resumed.
    fun scheduleAutoScroll() {
        // Disposes any running timer first, so calling this again restarts the period instead of
        // stacking a second scroller.
        disposable?.dispose()
        // Keeps an owner that is already stored; otherwise it falls back to the hosting context
        // when that context is a LifecycleOwner. After releaseLifecycle the owner is looked up
        // again here.
        lifecycleOwner = lifecycleOwner ?: (context as? LifecycleOwner)
        disposable = Flowable
            .interval(delaySeconds, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter {
                // Ticks are dropped while the list view or its LinearLayoutManager is missing, so
                // the map below can cast without failing.
                findViewById<RecyclerView>(ViewIds.banner_list) != null
            }.filter {
                val layoutManager = findViewById<RecyclerView>(ViewIds.banner_list)
                    .layoutManager

                layoutManager != null && layoutManager is LinearLayoutManager
            }.map {
                val layoutManager = findViewById<RecyclerView>(ViewIds.banner_list)
                    .layoutManager as LinearLayoutManager

                // Target is the item after the first fully visible one, e.g. 2 visible gives 3.
                // When no item is fully visible, the position is -1, so the target becomes 0.
                layoutManager.findFirstCompletelyVisibleItemPosition() + 1
            }.subscribe({
                // A tick that arrives outside RESUMED cancels the whole timer. It stays off until
                // scheduleAutoScroll runs again.
                if (lifecycleOwner?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true) {
                    findViewById<RecyclerView>(ViewIds.banner_list)
                        .smoothScrollToPosition(it)
                } else {
                    cancelAutoScroll()
                }
            }, { logError(it) })
    }

    private fun stopAutoScroll() {
        cancelAutoScroll()
    }

    private fun startAutoScroll() {
        scheduleAutoScroll()
    }

    fun cancelAutoScroll() {
        disposable?.dispose()
        disposable = null
    }

    private fun clearLifecycleOwner() {
        lifecycleOwner = null
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Listener is called only when set; if none is set, the first flag stays pending for a
        // later listener.
        sizeChangedListener?.run {
            invoke(w, h, firstSizeChanged)
            firstSizeChanged = false
        }
    }

    fun setFirstSizeChanged(first: Boolean) {
        firstSizeChanged = first
    }

    fun getOnSizeChanged(): ((width: Int, height: Int, first: Boolean) -> Unit)? {
        return sizeChangedListener
    }

    fun setOnSizeChanged(handler: ((width: Int, height: Int, firstTime: Boolean) -> Unit)?) {
        sizeChangedListener = handler
    }

    companion object {
        @Suppress("NOTHING_TO_INLINE")
        private inline fun logError(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
