/*
 * Keeps a mutable list of trims and reports changes to an optional event stack. Each added trim
 * goes to replaceTrim, removals go to recordTrim or recordTrims, and notifyTrimsChanged sends the
 * whole list to replaceTrims. addTrim re-sorts the list unless sort is false, and after such adds
 * sortTrims restores the order. Media edits and world-length changes first adjust each trim's
 * anchor, then remove the trims that no longer fit.
 */
package unnamed

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.stack.EventStackMediator

class TrimManager2(key: Int, var eventStack: EventStackMediator?) {
    val trims: MutableList<Trim<*>> = mutableListOf()

    fun <T : Trim<*>> addTrim(trim: T, sort: Boolean = true) {
        trims.add(trim)
        eventStack?.replaceTrim(trim)
        if (sort) {
            trims.sort()
        }
    }

    /**
     * Returns null when no trim is in the group, and getTopLayerHierarchy turns that into 0.
     */
    private fun findMaxLayerHierarchy(group: Int): Int? {
        return trims.filter {
            it.type.hierarchyGroup == group
        }.maxByOrNull { it.anchor.layerHierarchy }?.anchor?.layerHierarchy
    }

    fun updateTrimsForMedia(mediaInfo: MediaPlayInfo, newMedia: MediaPlayInfo?, startTime: Long): List<Trim<*>> {
        val trimsForMedia = trims.filter {
            it.anchor.mediaKey == mediaInfo.hash
        }
        // Only the trims whose adjustAnchor returns false are removed and returned.
        val removedTrims = trimsForMedia.filter {
            !it.adjustAnchor(mediaInfo, newMedia, startTime)
        }.map {
            it.id
        }
        return removeTrimsById(removedTrims.toMutableList())
    }

    fun clearTrims() {
        trims.clear()
    }

    fun filterTrims(predicate: (Trim<*>) -> Boolean): List<Trim<*>> {
        return trims.filter(predicate)
    }

    fun findTrimsAtTime(time: Long, ignoreType: TrimType): List<Trim<*>> {
        return trims.filter { it.type != ignoreType }.filter { it.anchor.contains(time) }
    }

    fun findTrimsByType(findType: TrimType): List<Trim<*>> {
        return trims.filter { it.type == findType }
    }

    fun getTopLayerHierarchy(group: Int): Int {
        return findMaxLayerHierarchy(group) ?: 0
    }

    fun notifyTrimsChanged() {
        eventStack?.replaceTrims(trims) ?: Unit
    }

    fun trimToWorldEndTime(worldDuration: Long) {
        val invalidIds = mutableListOf<Int>()
        for (trim in trims) {
            trim.anchor.adjustAnchorFromWorldEndTime(worldDuration)
            if (!trim.isValid) {
                invalidIds.add(trim.id)
            }
        }
        removeTrimsById(invalidIds)
    }

    fun removeTrim(trimId: Int): Trim<*>? {
        return trims.indexOfFirst { it.id == trimId }
            .takeIf { it >= 0 }
            ?.let { trims.removeAt(it) }
            ?.also {
                eventStack?.recordTrim(it)
            }
    }

    fun removeTrimsById(ids: List<Int>): List<Trim<*>> {
        // filter builds a separate list, so the result holds exactly the removed trims after trims
        // is changed.
        return trims.filter { ids.contains(it.id) }.also {
            trims.removeAll(it)
        }.also {
            eventStack?.recordTrims(it)
        }
    }

    fun sortTrims() {
        trims.sort()
    }
}
