/*
 * Publishes the fragment's resumed state to a BehaviorSubject, true on resume and false on pause.
 * On destroy, it removes itself from the fragment's lifecycle.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.subjects.BehaviorSubject

class ResumePauseObserver(
    private val subject: BehaviorSubject<Boolean>,
    private val fragment: MediaFragment
) : LifecycleObserver {
    /**
     * ON_ANY sends every event to this method. The event parameter chooses the branch, and all
     * other events are ignored.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    fun onAny(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                subject.onNext(true)
            }
            Lifecycle.Event.ON_PAUSE -> {
                subject.onNext(false)
            }
            Lifecycle.Event.ON_DESTROY -> {
                fragment.lifecycle.removeObserver(this)
            }
            else -> {
            }
        }
    }
}
