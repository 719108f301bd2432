package com.quavetia.stuckyi.stack

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import unnamed.eh5
import unnamed.lh5
import unnamed.ys5

class StackChangeBus {
    val mediaChanged: lh5<Pair<ChangeType, List<MediaPlayInfo>>>
        get() = mediaChanges.N0(eh5.LATEST).C0()
    val trimChanged: lh5<Pair<ChangeType, List<Trim<*>>>>
        get() = trimChanges.N0(eh5.LATEST).C0()

    /**
     * Each change goes out as a pair of its kind and the whole list, so subscribers see
     * replacements and removals on one stream.
     */
    fun replaceMedia(mediaList: List<MediaPlayInfo>) {
        mediaChanges.d(ChangeType.ADD_REPLACE to mediaList)
    }

    fun replaceTrims(trims: List<Trim<*>>) {
        trimChanges.d(ChangeType.ADD_REPLACE to trims)
    }

    fun removeMedia(mediaList: List<MediaPlayInfo>) {
        mediaChanges.d(ChangeType.REMOVE to mediaList)
    }

    fun removeTrims(trims: List<Trim<*>>) {
        trimChanges.d(ChangeType.REMOVE to trims)
    }

    enum class ChangeType {
        ADD_REPLACE,
        REMOVE
    }

    /**
     * These are declared below the getters but set during construction; the getters only read them
     * when called.
     */
    private val trimChanges = ys5.W0<Pair<ChangeType, List<Trim<*>>>>()
    private val mediaChanges = ys5.W0<Pair<ChangeType, List<MediaPlayInfo>>>()
}
