/*
 * Describes one animation: its type, phase, length in microseconds, optional speed, and an
 * optional GroupTrim whose anchor follows that length. Length edits pass through changeDuration or
 * clampDuration into changeTrimDuration, which resizes or shifts the trim anchor according to the
 * phase. Speed is stored as an absolute value and converted to and from a 0..1 ratio for each
 * animation type, using bounds held in the companion.
 */
package com.quavetia.stuckyi.media.model

import androidx.annotation.Keep
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.stuckyi.data.sticker.Sticker
import unnamed.FieldTypeMarker

@Keep
data class AnimationData(
    val type: AnimationType,
    val actionType: AnimationActionType,
    var duration: Long,
    var id: Long,
    var categoryId: Int?
) {
    var initialDuration: Long? = null

    /** The duration in frames of AnimationModel.oneFrameDuration (µs), truncated. */
    @get:JvmName("frameValue")
    val frame: Int
        get() = (duration / AnimationModel.oneFrameDuration).toInt()
    var speed: Float? = null

    @FieldTypeMarker
    var trim: GroupTrim? = null

    // Maps a 0..1 ratio onto the speed range of the animation type; wave and wiggle use the inverted ratio.
    fun calculateSpeedRatioToSpeed(speedRatio: Float) {
        when (type) {
            AnimationType.randomShake -> {
                // For example, a ratio of 0.5 gives 1 + 9 × 0.5 = 5.5.
                speed = trembleMinSpeed + (trembleMaxSpeed - trembleMinSpeed) * speedRatio
            }
            AnimationType.wave -> {
                // For example, a ratio of 0.25 gives 2 + 18 × 0.75 = 15.5.
                speed = waveMinSpeed + (waveMaxSpeed - waveMinSpeed) * (1F - speedRatio)
            }
            AnimationType.wiggleWave, AnimationType.wiggleTurbulent -> {
                speed = wiggleMinSpeed + (wiggleMaxSpeed - wiggleMinSpeed) * (1F - speedRatio)
            }
            else -> {}
        }
    }

    /**
     * Both the current and the initial length are reset. No new anchor is passed, so FrameIn and
     * Loop keep their start and FrameOut keeps its current end.
     */
    fun changeDuration(duration: Long) {
        this.duration = duration
        this.initialDuration = duration
        changeTrimDuration(duration, null)
    }

    fun changeTrimDuration(duration: Long, newAnchor: Anchor?) {
        // With no trim there is nothing to align, so only the duration fields change.
        val groupTrim = this.trim ?: return

        when (actionType) {
            AnimationActionType.FrameIn -> {
                groupTrim.anchor.duration = duration
                if (newAnchor != null) {
                    groupTrim.anchor.startPresentationTimeUsInWorld =
                        newAnchor.startPresentationTimeUsInWorld
                }
            }

            AnimationActionType.FrameOut -> {
                // The trim stays aligned to the end of the anchor.
                val endTime = newAnchor?.endPresentationTimeUs ?: groupTrim.anchor.endPresentationTimeUs
                // For example, an end of 5_000_000 and a duration of 1_000_000 put the start at
                // 4_000_000.
                val startTime = endTime - duration
                groupTrim.anchor.startPresentationTimeUsInWorld = startTime
                groupTrim.anchor.duration = duration
            }

            AnimationActionType.Loop -> {
                groupTrim.anchor.duration = duration
                if (newAnchor != null) {
                    groupTrim.anchor.startPresentationTimeUsInWorld =
                        newAnchor.startPresentationTimeUsInWorld
                }
            }

            else -> {}
        }
    }

    /**
     * Caps the length to the range 0..newDuration, for example 3_000_000 becomes 2_000_000.
     * initialDuration is left untouched. A negative newDuration makes coerceIn throw.
     */
    fun clampDuration(newDuration: Long, newAnchor: Anchor) {
        duration = duration.coerceIn(0, newDuration)
        changeTrimDuration(duration, newAnchor)
    }

    /**
     * Builds a new instance from the constructor fields plus initialDuration and speed. By default
     * it calls copy on the trim, and a caller can pass a function that shares or drops the trim
     * instead.
     */
    fun copy(copyTrim: (GroupTrim?) -> GroupTrim? = { it?.copy() }) =
        AnimationData(type, actionType, duration, id, categoryId).apply {
            this.initialDuration = this@AnimationData.initialDuration
            this.speed = this@AnimationData.speed
            this.trim = copyTrim(this@AnimationData.trim)
        }

    /**
     * Gives the same truncated count as frame. That getter is renamed frameValue on the JVM so
     * that the two don't clash.
     */
    fun getFrame() = (duration / AnimationModel.oneFrameDuration).toInt()

    fun hasTrim(sticker: Sticker, mediaHash: Int): Boolean {
        // True only when the trim's sticker id and anchor media key match the given sticker and
        // hash.
        return trim?.stickerId == sticker.stickerId && trim?.anchor?.mediaKey == mediaHash
    }

    fun isEqual(data: AnimationData): Boolean {
        // Ignores id, categoryId, speed and trim, so animations with the same type, phase and
        // length compare equal.
        return type == data.type && actionType == data.actionType && duration == data.duration
    }

    fun isLoop() = actionType == AnimationActionType.Loop

    // Inverse of calculateSpeedRatioToSpeed, falling back to the default speed of the type.
    fun speedToSpeedRatio(): Float? {
        // For example, with no speed set, randomShake gives (3 − 1) / 9 ≈ 0.22 and wave gives 1 −
        // 8/18 ≈ 0.56. Other types give null.
        val speedRatio = when (type) {
            AnimationType.randomShake -> {
                ((speed ?: defaultTrembleSpeed) - trembleMinSpeed) / (trembleMaxSpeed - trembleMinSpeed)
            }
            AnimationType.wave -> {
                1F - ((speed ?: defaultWaveSpeed) - waveMinSpeed) / (waveMaxSpeed - waveMinSpeed)
            }
            AnimationType.wiggleWave, AnimationType.wiggleTurbulent -> {
                1F - ((speed ?: defaultWiggleSpeed) - wiggleMinSpeed) / (wiggleMaxSpeed - wiggleMinSpeed)
            }
            else -> {
                null
            }
        }

        return speedRatio
    }

    companion object {
        private const val defaultTrembleSpeed = 3F
        private const val defaultWaveSpeed = 10F
        private const val defaultWiggleSpeed = 1F
        private const val MIN_POSSIBLE_DURATION = 100_000L
        /**
         * getEmpty returns this single shared instance, so a change to its var fields is seen by
         * every caller.
         */
        private val EMPTY = AnimationData(AnimationType.alpha, AnimationActionType.NONE, 0, 0, null)
        const val trembleMaxSpeed = 10
        const val trembleMinSpeed = 1
        private const val waveMaxSpeed = 20
        private const val waveMinSpeed = 2
        private const val wiggleMaxSpeed = 1.5F
        private const val wiggleMinSpeed = 0.5F

        fun getEmpty(): AnimationData {
            return EMPTY
        }

        val minPossibleDuration: Long
            get() = MIN_POSSIBLE_DURATION

        fun getTrembleMaxSpeed(): Int {
            return trembleMaxSpeed
        }

        fun getTrembleMinSpeed(): Int {
            return trembleMinSpeed
        }
    }
}
