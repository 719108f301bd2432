/*
 * Defines the kinds of entries an EventStack can hold: media, trims, mute state and ratio. Each
 * kind says how it pairs with an entry from another stack and whether it carries no payload, which
 * EventStack.mergeFrom treats as a deletion.
 */
package com.quavetia.stuckyi.stack

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.TrimType

sealed class StackItem(
    val id: Int,
    open val stackId: Long?
) {
    /**
     * Entries of different kinds never match.
     */
    abstract fun matches(other: StackItem): Boolean
    abstract fun isEmpty(): Boolean

    data class Media(
        val hash: Int,
        val info: MediaPlayInfo?,
        var prevHash: Int?,
        override val stackId: Long?
    ) : StackItem(hash, stackId) {
        override fun matches(other: StackItem): Boolean {
            if (other !is Media) return false
            // Media pairs on hash alone; info and prevHash do not affect the match.
            return other.hash == hash
        }

        override fun isEmpty(): Boolean {
            return info == null
        }
    }

    data class Trim(
        val stackItemId: Int,
        val trim: com.quavetia.plugin.media.model.component.Trim<*>?,
        val trimType: TrimType?,
        override val stackId: Long?
    ) : StackItem(stackItemId, stackId) {

        override fun matches(other: StackItem): Boolean {
            if (other !is Trim) return false
            // Trim pairs on stackItemId alone, so the same id with another trimType or trim still
            // matches.
            return other.stackItemId == stackItemId
        }

        override fun isEmpty(): Boolean {
            return trim == null
        }
    }

    /**
     * Mute and Ratio pass 0 as id and match on stackId, so two entries of one kind with equal
     * stackId pair up whatever their values are.
     */
    data class Mute(
        val mute: Boolean?,
        override val stackId: Long?
    ) : StackItem(0, stackId) {
        override fun matches(other: StackItem): Boolean {
            if (other !is Mute) return false
            return other.stackId == stackId
        }

        override fun isEmpty(): Boolean {
            return mute == null
        }
    }

    data class Ratio(
        val ratio: Double?,
        override val stackId: Long?
    ) : StackItem(0, stackId) {
        override fun matches(other: StackItem): Boolean {
            if (other !is Ratio) return false
            return other.stackId == stackId
        }

        override fun isEmpty(): Boolean {
            return ratio == null
        }
    }
}
