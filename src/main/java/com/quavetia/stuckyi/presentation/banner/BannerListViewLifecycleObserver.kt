/*
 * Forwards lifecycle events to a BannerListView: resume restarts auto-scroll, pause cancels it,
 * destroy drops the view's stored owner, and every other event is ignored.
 */
package com.quavetia.stuckyi.presentation.banner

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

class BannerListViewLifecycleObserver : LifecycleObserver {
    /**
     * Must be assigned before the first lifecycle event arrives, otherwise onAny throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var bannerListView: BannerListView

    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    fun onAny(owner: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                bannerListView.resumeAutoScroll()
            }
            Lifecycle.Event.ON_PAUSE -> {
                bannerListView.pauseAutoScroll()
            }
            Lifecycle.Event.ON_DESTROY -> {
                bannerListView.releaseLifecycle()
            }
            else -> {
            }
        }
    }
}
