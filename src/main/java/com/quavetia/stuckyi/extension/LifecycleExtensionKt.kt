/*
 * Adds an anonymous observer to a Lifecycle that runs an action on ON_RESUME. The once variant
 * ignores any resume not preceded by ON_PAUSE or ON_STOP, including the catch-up resume after
 * registering, and removes itself after firing. The plain variant fires on every resume. Both
 * observers remove themselves on ON_DESTROY, so the action never runs after the owner is
 * destroyed.
 */
package com.quavetia.stuckyi.extension

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

/**
 * Observe LifecycleOwner's [LifecycleOwner.getLifecycle] and run the action once on the first
 * onResume event that follows a pause or stop.
 *
 * Usage:
 *
 * `lifecycle.addOnResumeOnce {
 *      // ...
 * }`
 *
 */
fun Lifecycle.addOnResumeOnce(doOnResume: () -> Unit) {
    object : LifecycleObserver {
        /**
         * Per-observer state, set by a pause or stop and cleared when the action fires.
         */
        private var wasPaused = false

        /**
         * ON_ANY with the source and event parameters receives every event, and the when block
         * picks the relevant ones.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
        fun onAny(source: LifecycleOwner, event: Lifecycle.Event) {
            when (event) {
                Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP -> {
                    wasPaused = true
                }

                Lifecycle.Event.ON_RESUME -> {
                    if (wasPaused) {
                        wasPaused = false
                        doOnResume()
                        // Removing the observer after the action makes it fire at most once.
                        source.lifecycle.removeObserver(this)
                    }
                }

                Lifecycle.Event.ON_DESTROY -> {
                    source.lifecycle.removeObserver(this)
                }

                else -> {
                    // no-op
                }
            }
        }
    }.let {
        addObserver(it)
    }
}

/**
 * Observe LifecycleOwner's [LifecycleOwner.getLifecycle] onResume event.
 *
 * Usage:
 *
 * `lifecycle.addOnResume {
 *      // ...
 * }`
 */
fun Lifecycle.addOnResume(doOnResume: () -> Unit) {
    object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
        fun onAny(source: LifecycleOwner, event: Lifecycle.Event) {
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    doOnResume()
                }

                Lifecycle.Event.ON_DESTROY -> {
                    source.lifecycle.removeObserver(this)
                }

                else -> {
                    // no-op
                }
            }
        }
    }.let {
        addObserver(it)
    }
}
