/*
 * Shares picture-in-picture trim state between views. The selected id is pushed into a
 * BehaviorSubject, and null is stored as -1. It is exposed as a Flowable that keeps only the
 * latest id when subscribers fall behind. Trims are stored by id in a map, and the first trim
 * added for each id wins. Publish subjects relay events, play info and indices to whoever
 * subscribes at that moment.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.common.view.transform.TransformMode
import com.quavetia.stuckyi.media.model.PipTrim
import javax.inject.Inject

class PipTrimViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    private var currentId: Int? = null
    /**
     * Starts at -1 so subscribers get a no-selection value before any id is set.
     */
    private val pipTrimIdSubject: Subject<Int> = BehaviorSubject.createDefault(-1)
    val pipTrimIdFlow: Flowable<Int> = pipTrimIdSubject.toFlowable(BackpressureStrategy.LATEST)
    val eventSubject = PublishSubject.create<Int>()
    val mediaPlayInfoSubject = PublishSubject.create<MediaPlayInfo>()
    var trimListener: PipTrimListener? = null
    var playbackListener: PlaybackListener? = null
    val indexSubject = PublishSubject.create<Int>()
    val selectedId: Int?
        get() = currentId

    val trimsById = mutableMapOf<Int, PipTrim>()

    override fun onCleared() {
        super.onCleared()
    }

    fun clearTrims() {
        trimsById.clear()
    }

    fun addTrim(trim: PipTrim) {
        // A trim whose id is already stored is ignored, so a later addTrim cannot replace the
        // first one until clearTrims runs.
        if (!trimsById.containsKey(trim.id)) {
            // Stores trim.copy() rather than the passed object, so the caller's instance is not
            // the one held in the map.
            trimsById[trim.id] = trim.copy()
        }
    }

    fun publishMediaPlayInfo(info: MediaPlayInfo) {
        mediaPlayInfoSubject.onNext(info)
    }

    interface PlaybackListener {

        fun onPositionChanged(position: Int)

        fun onPlayingChanged(playing: Boolean)
    }

    interface PipTrimListener {

        fun onIndexSelected(index: Int)

        fun onTrimChanged(trim: TransformMode)
    }

    fun setSelectedId(id: Int?) {
        currentId = id
        // Null is sent as -1 because the subject cannot carry null; subscribers treat -1 as no
        // selection.
        if (id == null) {
            pipTrimIdSubject.onNext(-1)
        } else {
            pipTrimIdSubject.onNext(id)
        }
    }
}
