/*
 * Broadcasts media and trim changes as pairs of a ChangeType and the affected list, through two
 * PublishSubjects exposed as Flowables. The replace and remove methods push into the subjects.
 * Subscribers see only events sent after they subscribe, and under LATEST backpressure a slow
 * consumer keeps just the newest pending event.
 */
package com.quavetia.stuckyi.stack

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.subjects.PublishSubject

class StackChangeBus {
    /**
     * Each read of the getter builds a new shared Flowable over the same subject.
     */
    val mediaChanged: Flowable<Pair<ChangeType, List<MediaPlayInfo>>>
        get() = mediaChanges.toFlowable(BackpressureStrategy.LATEST).share()
    val trimChanged: Flowable<Pair<ChangeType, List<Trim<*>>>>
        get() = trimChanges.toFlowable(BackpressureStrategy.LATEST).share()

    fun replaceMedia(mediaList: List<MediaPlayInfo>) {
        mediaChanges.onNext(ChangeType.ADD_REPLACE to mediaList)
    }

    fun replaceTrims(trims: List<Trim<*>>) {
        trimChanges.onNext(ChangeType.ADD_REPLACE to trims)
    }

    fun removeMedia(mediaList: List<MediaPlayInfo>) {
        mediaChanges.onNext(ChangeType.REMOVE to mediaList)
    }

    fun removeTrims(trims: List<Trim<*>>) {
        trimChanges.onNext(ChangeType.REMOVE to trims)
    }

    enum class ChangeType {
        ADD_REPLACE,
        REMOVE
    }

    private val trimChanges = PublishSubject.create<Pair<ChangeType, List<Trim<*>>>>()
    private val mediaChanges = PublishSubject.create<Pair<ChangeType, List<MediaPlayInfo>>>()
}
