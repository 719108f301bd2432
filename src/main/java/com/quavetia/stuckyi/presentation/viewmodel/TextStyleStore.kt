/*
 * Keeps each target's text alignment and font colour in a map keyed by Long id, and updates the
 * stored objects in place.
 */
package com.quavetia.stuckyi.presentation.viewmodel

class TextStyleStore {

    data class TextStyleStatus(
        var align: Int,
        var fontColor: Int,
    )

    private val stylesByTarget = mutableMapOf<Long, TextStyleStatus>()

    /**
     * With an id, every other entry is dropped and that id's status is kept if present; with no
     * id, the map is emptied.
     */
    fun retainOnly(id: Long? = null) {
        if (id != null) {
            val status = stylesByTarget[id]
            stylesByTarget.clear()
            if (status != null) {
                stylesByTarget[id] = status
            }
        } else {
            stylesByTarget.clear()
        }
    }

    fun getStatus(id: Long): TextStyleStatus? = stylesByTarget[id]

    fun updateStatus(id: Long, align: Int, fontColor: Int) {
        val status = stylesByTarget[id]
        // An existing status is changed in place, so an object returned earlier by getStatus sees
        // the new values.
        if (status != null) {
            status.align = align
            status.fontColor = fontColor
        } else {
            stylesByTarget[id] = TextStyleStatus(align, fontColor)
        }
    }
}
