/*
 * Holds a track anchor whose position is stored as a ratio and converts it into microsecond
 * offsets against a TemplateTrackModel. Each offset method multiplies offsetRatio by a duration
 * chosen from the track: a LOCKED track uses its speed-adjusted duration, and any other track type
 * uses a fixed 1,000,000.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import kotlin.math.roundToLong

@Keep
data class TemplateAnchorIOS(
    val trackKey: String,
    val offsetRatio: Double,
    val endPoint: EndPoint?,
    val version: Int
) {
    // Anchors are compared by offset ratio and end point only.
    override fun equals(other: Any?): Boolean {
        // End points match only when both are null, or when both are non-null and equal.
        return other is TemplateAnchorIOS &&
                other.offsetRatio == offsetRatio &&
                endPoint?.let { endPoint -> other.endPoint?.let { it == endPoint } ?: false } ?: (endPoint == null)
    }

    // Hashes only the fields that equals compares; adding 0.0 maps -0.0 to 0.0.
    override fun hashCode(): Int = 31 * (offsetRatio + 0.0).hashCode() + (endPoint?.hashCode() ?: 0)

    /**
     * Example: ratio 0.5, originalDuration 10,000,000 and speed 2 give 0.5 × 5,000,000 =
     * 2,500,000.
     */
    fun getOffsetTimeUs(trackModel: TemplateTrackModel, originalDuration: Long): Long {
        val durationRatio = trackModel.takeIf {
            it.trackType == TrackType.LOCKED
        }?.let {
            (originalDuration / it.speed).toDouble()
        } ?: 1_000_000.0

        // roundToLong rounds to the nearest value and throws on NaN.
        return (offsetRatio * durationRatio).roundToLong()
    }

    fun getOffsetTimeUs(trackOffsets: Long, trackModel: TemplateTrackModel, originalDuration: Long): Long {
        val durationRatio = trackModel.takeIf {
            it.trackType == TrackType.LOCKED
        }?.let {
            (originalDuration / it.speed).toDouble()
        } ?: 1_000_000.0

        return trackOffsets + (offsetRatio * durationRatio).roundToLong()
    }

    fun getOffsetTimeUs(trackOffsets: Long, trackModel: TemplateTrackModel): Long {
        val durationRatio = trackModel.takeIf {
            it.trackType == TrackType.LOCKED
        }?.let {
            // Uses the track's own speed-adjusted duration instead of a duration passed in by the
            // caller.
            it.durationAppliedSpeed.toDouble()
        } ?: 1_000_000.0

        return trackOffsets + (offsetRatio * durationRatio).roundToLong()
    }

    fun getSoundOffsetTimeUs(trackModel: TemplateTrackModel, originalDuration: Long?): Long {
        val durationRatio = trackModel.takeIf {
            it.trackType == TrackType.LOCKED
        }?.let {
            // A null originalDuration falls back to durationAppliedSpeed.
            originalDuration?.let { duration -> (duration / it.speed).toDouble() }
                ?: it.durationAppliedSpeed.toDouble()
        } ?: 1_000_000.0

        return (offsetRatio * durationRatio).roundToLong()
    }

    /**
     * A null end point counts as ratio 1.0, and toLong truncates, so 0.2500009 gives 250,000.
     */
    fun getEndPositionRationDuration(): Long = ((endPoint?.endPositionRatio ?: 1.0) * 1_000_000.0).toLong()

    val mediaHashId get() = trackKey.hashCode()

    /**
     * Null when endPoint or its duration is null.
     */
    val durationUs get() = endPoint?.duration?.timeUs
}
