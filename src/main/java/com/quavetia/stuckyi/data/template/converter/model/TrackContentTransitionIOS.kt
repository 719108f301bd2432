/*
 * Describes a transition between track contents in iOS-side form: a version, a type name, a
 * duration and an optional key. transitionId and transitionModel are computed on each read from
 * transitionKey and type, and equality and hashing use the four constructor fields.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import com.quavetia.stuckyi.media.model.TransitionNameMapper
import com.quavetia.stuckyi.media.model.TransitionModel
import com.quavetia.stuckyi.media.model.TransitionTrim

@Keep
data class TrackContentTransitionIOS(
    val version: Int,
    val type: String,
    val duration: CMTime,
    var transitionKey: String? = null
) {
    // The transition id is the part of transitionKey after its last '_'.
    var transitionId: Long? = null
        get() {
            val key = transitionKey ?: return null
            // A key such as "fade_12" yields 12; a key whose last part is not a number throws
            // NumberFormatException.
            return key.split("_").last().toLong()
        }

    val transitionModel: TransitionModel
        get() {
            val model = TransitionNameMapper.fromName(type)
            // An unknown type name falls back to a NONE transition model instead of null.
            return model ?: TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.NONE, null, null)
        }

    companion object {
        /**
         * Placeholder with version -1, type "none", zero duration and no key.
         */
        val EMPTY = TrackContentTransitionIOS(
            -1,
            type = "none",
            duration = CMTime(0.0, 30.0),
            transitionKey = null
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TrackContentTransitionIOS) return false

        if (version != other.version) return false
        if (type != other.type) return false
        if (duration != other.duration) return false
        if (transitionKey != other.transitionKey) return false

        return true
    }

    override fun hashCode(): Int {
        var result = version
        result = 31 * result + type.hashCode()
        result = 31 * result + duration.hashCode()
        result = 31 * result + (transitionKey?.hashCode() ?: 0)
        return result
    }
}
