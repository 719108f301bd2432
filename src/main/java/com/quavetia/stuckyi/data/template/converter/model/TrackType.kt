/*
 * Classifies a track as empty, selectable, locked or shared, and a shared track is either a root
 * or a child. Each Boolean property is derived from the subtype alone. The two share-child checks
 * also require the given model's validContentTargetType to match.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

import com.quavetia.plugin.media.model.TrackContentTargetType

@Keep
sealed class TrackType {
    object EMPTY : TrackType()
    object SELECTABLE : TrackType()
    object LOCKED : TrackType()
    class SHARED(
        val root: Boolean,
        val cloneMigrated: Boolean = false
    ) : TrackType()

    val locked: Boolean
        get() = this is LOCKED

    /**
     * True for SELECTABLE and for a SHARED root, and false for shared children, LOCKED and EMPTY.
     */
    val selectable: Boolean
        get() = this is SELECTABLE || (this is SHARED && root)

    val empty: Boolean
        get() = this is EMPTY

    val shareChild: Boolean
        get() = this is SHARED && !root

    val shareRoot: Boolean
        get() = this is SHARED && root

    fun shareChildCutoff(model: TemplateTrackModel): Boolean {
        return shareChild && model.validContentTargetType == TrackContentTargetType.CUTOFF
    }

    fun shareChildImageSeg(model: TemplateTrackModel): Boolean {
        return shareChild && model.validContentTargetType == TrackContentTargetType.IMAGE_SEG
    }
}
