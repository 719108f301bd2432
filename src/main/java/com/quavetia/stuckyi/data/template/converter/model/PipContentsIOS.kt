/*
 * Holds a clip's parsed template values and derives Android-side values from them: crop edges, a
 * flip bitmask, the source start and duration, and a speed-scaled duration. It also builds a
 * TrackContentsIOS once, on first access, and keeps it. worldTimeBaseAnchor places the clip on a
 * shared timeline by offsetting a base track's start.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import com.quavetia.plugin.media.model.TrackContentTargetType
import kotlin.math.tan
import kotlin.ranges.LongRange

@Keep
data class PipContentsIOS(
    val version: Int,
    val sourceType: Int,
    val mediaKey: MediaKeyIOS,
    val identifier: String,
    val rotation: Double,
    val scale: Float,
    val translation: DoubleArray,
    val volume: Double?,
    val speed: Float?,
    val playback: Int,
    val filter: FilterIOS?,
    val flipTransform: DoubleArray,
    val originalDurationTime: CMTime,
    val anchorTime: CMTime,
    val anchorTrackKey: String?,
    val sourceTimeRange: Map<String, CMTime>,
    val cropInfo: DoubleArray,
    val opacity: Double,
    val order: Int,
    val renderOrder: Int,
    val blendingType: String,
    val maskData: MaskDataIOS,
    val originRatio: Double?,
    val isEffectSource: Boolean?,
    val chromakeyData: ChromakeyDataModelIOS?,
    val animation: AnimationModelIOS?,
    val shareMediaKeyIdentifier: String?,
    val shareMediaStartTime: CMTime?,
    val keyFrameList: List<KeyFrameIOS>?,
    val customFilter: TrackCustomFilterIOS?,
    val anchorSource: ProjectAnchorSourceModelIOS?,
    @Deprecated(
        message = "deprecated from app version @1.28.0 (PipContentsIOS version 3)",
        replaceWith = ReplaceWith("contentTargetType.CUTOFF")
    )
    val isCutoff: Boolean = false,
    val contentTargetType: Int? = null,
    val voiceEffectKey: String? = null
) {
    /**
     * cropInfo is read by position as top, left, bottom, right, so it must hold at least four
     * entries or these getters throw IndexOutOfBoundsException.
     */
    val cropTop: Double
        get() = cropInfo[0]

    val cropLeft: Double
        get() = cropInfo[1]

    val cropBottom: Double
        get() = cropInfo[2]

    val cropRight: Double
        get() = cropInfo[3]

    // Bit 1 is set when the x scale is not positive, bit 2 when the y scale is not positive.
    val flip: Int
        get() {
            // Only entries 0 and 3 are read. [-1, 0, 0, 1] gives 1 and [-1, 0, 0, -1] gives 3. An
            // entry of exactly 0 counts as flipped.
            val flipXBit: Int = if (flipTransform[0] > 0.0) 0 else 1
            val flipYBit: Int = if (flipTransform[3] > 0.0) 0 else 2
            return flipXBit or flipYBit
        }

    /**
     * When sourceTimeRange lacks a "duration" key, a fixed default is used. sourceTimeStart falls
     * back the same way when "start" is missing.
     */
    val sourceTimeDuration: CMTime
        get() = sourceTimeRange["duration"] ?: CMTime(30.0, 30.0)

    /**
     * A null speed counts as 1x, so 2,000,000 at speed 2 gives 1,000,000. The division is
     * floating-point, so a speed of 0 yields Long.MAX_VALUE.
     */
    val sourceTimeDurationAppliedSpeed: Long
        get() = (sourceTimeDuration.timeUs / (speed ?: 1.0f)).toLong()

    val sourceTimeStart: CMTime
        get() = sourceTimeRange["start"] ?: CMTime(0.0, 30.0)

    /**
     * Declared in the class body, so equals, hashCode and copy ignore it. A copy starts with null
     * and builds its own value.
     */
    private var _trackContentsIOS: TrackContentsIOS? = null

    // Built on first access and cached.
    val trackContentsIOS: TrackContentsIOS
        get() {
            // The trim starts at sourceTimeStart and has a fixed end offset. Capture data,
            // animation, custom filter and mask data are left null even when this object has them.
            if (_trackContentsIOS == null) {
                // The track gets zero crop and an empty transition and background, whatever this
                // object holds.
                _trackContentsIOS = TrackContentsIOS(
                    speed = speed,
                    volume = volume,
                    rotation = DoubleArray(9) { 0.0 }.apply {
                        // The matrix starts as identity. Only entry 1 gets the tangent of the
                        // angle in radians, so 45 degrees puts about 1.0 there.
                        this[0] = 1.0f.toDouble()
                        this[4] = 1.0f.toDouble()
                        this[8] = 1.0f.toDouble()
                        // rotation is in degrees
                        this[1] = tan(rotation / 57.29577951308232)
                    },
                    mediaKey = mediaKey,
                    version = version,
                    translation = translation,
                    scale = scale,
                    playback = playback,
                    durationTime = sourceTimeDuration,
                    transition = TrackContentTransitionIOS.EMPTY,
                    filter = filter,
                    background = BackgroundIOS.EMPTY,
                    cropInfo = DoubleArray(4) { 0.0 },
                    trackKey = anchorTrackKey ?: "",
                    trim = TemplateContentTrimIOS(
                        version = 0,
                        endOffset = CMTime(0.0, 30.0),
                        startOffset = sourceTimeStart
                    ),
                    shareMediaKeyIdentifier = shareMediaKeyIdentifier,
                    captureData = null,
                    animation = null,
                    customFilter = null,
                    sourceType = sourceType,
                    isCutoff = isCutoff,
                    maskData = null,
                    contentTargetType = contentTargetType,
                )
            }
            return _trackContentsIOS!!
        }

    /**
     * Parses the text after the last underscore, so "voice_12" gives 12. A null key gives -1. A
     * key without an underscore is parsed whole, and a non-numeric ending throws
     * NumberFormatException.
     */
    val voiceChangeAssetId: Long
        get() = voiceEffectKey?.split("_")?.last()?.toLong() ?: -1L

    /**
     * A null contentTargetType never matches CUTOFF, so in that case only the deprecated flag
     * decides.
     */
    val isCutoffType: Boolean
        get() = isCutoff || (contentTargetType == TrackContentTargetType.CUTOFF.iosValue)

}

/**
 * Uses only baseTrackAnchor.first. A base start of 1,000,000, anchorTime 500,000 and duration
 * 3,000,000 at speed 1.5 give the closed range 1,500,000..3,500,000.
 */
fun PipContentsIOS.worldTimeBaseAnchor(baseTrackAnchor: LongRange): LongRange {
    val start = baseTrackAnchor.first + anchorTime.timeUs
    // Source duration scaled by playback speed (defaults to 1x)
    val end = start + sourceTimeDuration.timeUs.toFloat().div(speed ?: 1f).toLong()

    return start.rangeTo(end)
}
