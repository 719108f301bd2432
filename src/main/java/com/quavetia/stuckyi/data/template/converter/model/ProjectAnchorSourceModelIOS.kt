/*
 * Works out when an item plays on a timeline from anchor settings that are held as raw strings and
 * numbers. Computed properties parse those strings into the nested enums, ignoring case.
 * calcAnchorInfo combines the settings with a world range and a track range: it derives a
 * duration, an anchor offset and a start time, may stretch the duration to a track end supplied by
 * a callback, and then clips the span to the chosen range's min and max. Invalid settings, or a
 * span that ends up outside the window, give a zeroed or empty AnchorInfo. The companion builds
 * repeating, track-anchored instances.
 */
package com.quavetia.stuckyi.data.template.converter.model

import android.util.Log
import androidx.annotation.Keep
import java.util.Locale
import unnamed.AnchorInfo

@Keep
data class ProjectAnchorSourceModelIOS(
    val startAnchorValue: Double,
    val durationValue: Double,
    val anchorTrackKey: String?,
    val startAnchorDirectionType: String,
    val startAnchorTimeType: String,
    val durationType: String,
    val durationAnchorType: String?,
    val untilEnd: Boolean?,
    val isLooping: Boolean?,
    val isRepeat: Boolean?,
) {
    /**
     * True when a track key is present, or when the duration is track-based and the start counts
     * back from the end, even with no track key.
     */
    val isTrackAnchor: Boolean
        get() = anchorTrackKey != null || useLastTrackDuration

    /**
     * All three string-backed enums must parse; any unknown value makes calcAnchorInfo return a
     * zeroed result.
     */
    val valid: Boolean
        get() = startAnchorDirectionTypeEnum != null && startAnchorTimeTypeEnum != null &&
            durationTypeEnum != null && anchorTypeEnum != null

    /**
     * Any non-null track key selects TRACK and only null selects GLOBAL, so this is never null.
     */
    val anchorTypeEnum: AnchorType
        get() = if (anchorTrackKey != null) AnchorType.TRACK else AnchorType.GLOBAL

    val useLastTrackDuration: Boolean
        get() = durationAnchorTypeEnum == AnchorType.TRACK && startAnchorDirectionTypeEnum == DirectionType.TRAILING

    /**
     * Null when no duration anchor type is given or it matches no enum name; relative durations
     * then fall back to anchorTypeEnum.
     */
    val durationAnchorTypeEnum: AnchorType?
        get() = durationAnchorType?.let { AnchorType.fromIOS(it) }

    val durationTypeEnum: TimeType?
        get() = TimeType.fromIOS(durationType)

    val startAnchorDirectionTypeEnum: DirectionType?
        get() = DirectionType.fromIOS(startAnchorDirectionType)

    val startAnchorTimeTypeEnum: TimeType?
        get() = TimeType.fromIOS(startAnchorTimeType)

    @Keep
    enum class AnchorType {
        TRACK,
        GLOBAL;

        companion object {
            /**
             * Compares against enum names ignoring case, so "track" and "TRACK" both parse and
             * anything else gives null.
             */
            fun fromIOS(str: String): AnchorType? {
                return AnchorType.entries.find {
                    str.equals(it.name, ignoreCase = true)
                }
            }
        }
    }

    @Keep
    enum class TimeType {
        RELATIVE,
        ABSOLUTE;

        companion object {
            fun fromIOS(str: String): TimeType? {
                return TimeType.entries.find {
                    str.equals(it.name, ignoreCase = true)
                }
            }
        }
    }

    @Keep
    enum class DirectionType {
        LEADING,
        TRAILING;

        companion object {
            fun fromIOS(str: String): DirectionType? {
                return DirectionType.entries.find {
                    str.equals(it.name, ignoreCase = true)
                }
            }
        }
    }

    fun calcAnchorInfo(
        worldTimeRange: TimeRange,
        trackTimeRange: TimeRange,
        getUntilEndTrackEndUs: () -> Long?
    ): AnchorInfo {
        // Returns zero start and duration with the NONE alias; the later failures return
        // AnchorInfo.EMPTY instead.
        if (!valid) return AnchorInfo(0L, 0L, null, AnchorTypeAlias.NONE)

        // Relative durations scale the chosen range's length, e.g. 10,000,000 us times 0.5 gives
        // 5,000,000 us; absolute values are seconds, so 2.5 gives 2,500,000 us.
        var durationUs = when (durationTypeEnum) {
            TimeType.RELATIVE -> {
                // Uses the world range when the duration anchor is GLOBAL, or when it is unset and
                // the start anchor is GLOBAL; otherwise uses the track range.
                val duration = when (durationAnchorTypeEnum == AnchorType.GLOBAL ||
                    (durationAnchorTypeEnum == null && anchorTypeEnum == AnchorType.GLOBAL)
                ) {
                    true -> worldTimeRange.durationUs
                    else -> trackTimeRange.durationUs
                }
                (duration * durationValue).toLong()
            }
            TimeType.ABSOLUTE -> (durationValue * 1_000_000L).toLong()
            else -> 0L
        }

        // Offset from the anchor edge, measured against the start anchor's range, which can differ
        // from the range used for the duration.
        val anchorValueUs = when (startAnchorTimeTypeEnum) {
            TimeType.RELATIVE -> {
                val duration = when (anchorTypeEnum == AnchorType.GLOBAL) {
                    true -> worldTimeRange.durationUs
                    else -> trackTimeRange.durationUs
                }
                (duration * startAnchorValue).toLong()
            }
            TimeType.ABSOLUTE -> (startAnchorValue * 1_000_000L).toLong()
            else -> 0L
        }

        var startTimeUs = when (startAnchorDirectionTypeEnum) {
            DirectionType.LEADING -> {
                val startTimeUs = when (anchorTypeEnum == AnchorType.GLOBAL) {
                    true -> worldTimeRange.startUs
                    else -> trackTimeRange.startUs
                }
                startTimeUs + anchorValueUs
            }
            DirectionType.TRAILING -> {
                val endTimeUs = when (anchorTypeEnum == AnchorType.GLOBAL) {
                    true -> worldTimeRange.endUs
                    else -> trackTimeRange.endUs
                }
                // Counts back from the range end and then subtracts the duration so the item ends
                // at the offset, e.g. end 10 s, offset 1 s and duration 2 s give a start of 7 s.
                endTimeUs - anchorValueUs - durationUs
            }
            else -> 0L
        }

        // When untilEnd is set and the callback returns an end, the duration becomes the distance
        // from the computed start to that end; a null end keeps the computed duration.
        durationUs = when (untilEnd) {
            true -> {
                val trackEnd = getUntilEndTrackEndUs()
                if (trackEnd != null) trackEnd - startTimeUs else durationUs
            }
            else -> durationUs
        }

        // Leading starts take the world maximum if either anchor is GLOBAL, while trailing starts
        // follow only the start anchor; the minimum below mirrors this with the directions
        // swapped.
        val maxTimeUs = when (startAnchorDirectionTypeEnum) {
            DirectionType.LEADING -> {
                when (durationAnchorTypeEnum == AnchorType.GLOBAL || anchorTypeEnum == AnchorType.GLOBAL) {
                    true -> worldTimeRange.maxTimeUs
                    else -> trackTimeRange.maxTimeUs
                }
            }
            else -> {
                when (anchorTypeEnum == AnchorType.GLOBAL) {
                    true -> worldTimeRange.maxTimeUs
                    else -> trackTimeRange.maxTimeUs
                }
            }
        }
        val minTimeUs = when (startAnchorDirectionTypeEnum) {
            DirectionType.TRAILING -> {
                when (durationAnchorTypeEnum == AnchorType.GLOBAL || anchorTypeEnum == AnchorType.GLOBAL) {
                    true -> worldTimeRange.minTimeUs
                    else -> trackTimeRange.minTimeUs
                }
            }
            else -> {
                when (anchorTypeEnum == AnchorType.GLOBAL) {
                    true -> worldTimeRange.minTimeUs
                    else -> trackTimeRange.minTimeUs
                }
            }
        }
        val endTimeUs = startTimeUs + durationUs

        // Example: start 8 s, duration 5 s and max 10 s give an end of 13 s, so the duration is
        // trimmed to 2 s.
        if (endTimeUs > maxTimeUs) {
            // 시작은 범위에 있지만 끝이 벗어난 경우 => durationUs 다듬기
            durationUs -= (endTimeUs - maxTimeUs)
        }
        // Example: start -1 s, duration 3 s and min 0 give an end of 2 s, so the duration becomes
        // 2 s and the start moves to 0.
        if (startTimeUs < minTimeUs) {
            // 시작이 벗어났을 경우
            val endTimeUs = startTimeUs + durationUs
            // When the whole span lies before min, only its length is capped at max minus min, and
            // the start is then moved to min.
            if (endTimeUs < minTimeUs) {
                // 끝도 같이 벗어났을 경우 => 트랙범위로 조정
                durationUs = durationUs.coerceAtMost(maxTimeUs - minTimeUs)
            } else {
                // 끝은 범위에 있을 경우
                durationUs -= (minTimeUs - startTimeUs)
            }
            startTimeUs = minTimeUs
        }
        // Anchor Range 가 유효하지 않은 예외 케이스
        if (anchorTypeEnum == AnchorType.TRACK && startAnchorTimeTypeEnum == TimeType.ABSOLUTE) {
            val trackStartUs = trackTimeRange.startUs
            val trackEndUs = trackTimeRange.endUs

            // With a track anchor and an absolute start, the clipped start is checked against the
            // track's start and end rather than its min and max.
            if (startTimeUs !in trackStartUs..trackEndUs) {
                Log.e("AnchorSource", "track anchor and absolute start. startTimeUs not in trackTimeRange. start:$startTimeUs, track:$trackTimeRange")
                return AnchorInfo.EMPTY
            }
        }

        // 다듬어진 range가 유효할 경우
        return when (startTimeUs <= maxTimeUs && (startTimeUs + durationUs) >= minTimeUs) {
            // Keeps any span that starts by max and ends at or after min; typeAlias is derived
            // from this model's settings.
            true -> {
                return AnchorInfo(
                    startUs = startTimeUs,
                    durationUs = durationUs,
                    typeAlias = AnchorTypeAlias.from(this)
                )
            }
            else -> {
                Log.e("AnchorSource", "calcAnchorInfo invalid range")
                AnchorInfo.EMPTY
            }
        }
    }

    /**
     * Elvis binds tighter than ==, so the duration type is compared, falling back to the start
     * time type only when the duration type does not parse.
     */
    val isRelativeDuration: Boolean
        get() = durationTypeEnum ?: startAnchorTimeTypeEnum == TimeType.RELATIVE

    /**
     * Repeating items are split by whether their length is absolute or relative.
     */
    val isLoopingAbsolute: Boolean
        get() = isRepeat == true && isRelativeDuration.not()

    val isLoopingRelative: Boolean
        get() = isRepeat == true && isRelativeDuration

    companion object {

        /**
         * Divides microseconds by 1E6 because the absolute branches of calcAnchorInfo multiply by
         * 1,000,000; the lowercased enum names parse back through fromIOS.
         */
        fun createLoopingA(startUs: Long, durationUs: Long, anchorTrackKey: String): ProjectAnchorSourceModelIOS {
            return ProjectAnchorSourceModelIOS(
                startAnchorValue = startUs / 1E6,
                startAnchorDirectionType = DirectionType.LEADING.name.lowercase(Locale.getDefault()),
                startAnchorTimeType = TimeType.ABSOLUTE.name.lowercase(Locale.getDefault()),
                durationType = TimeType.ABSOLUTE.name.lowercase(Locale.getDefault()),
                anchorTrackKey = anchorTrackKey,
                durationValue = durationUs / 1E6,
                durationAnchorType = AnchorType.TRACK.name.lowercase(Locale.getDefault()),
                isLooping = null,
                untilEnd = null,
                isRepeat = true
            )
        }

        /**
         * Same as createLoopingA, except that start and duration are fractions of the track
         * length.
         */
        fun createLoopingR(start: Double, duration: Double, anchorTrackKey: String): ProjectAnchorSourceModelIOS {
            return ProjectAnchorSourceModelIOS(
                startAnchorValue = start,
                startAnchorDirectionType = DirectionType.LEADING.name.lowercase(Locale.getDefault()),
                startAnchorTimeType = TimeType.RELATIVE.name.lowercase(Locale.getDefault()),
                durationType = TimeType.RELATIVE.name.lowercase(Locale.getDefault()),
                anchorTrackKey = anchorTrackKey,
                durationValue = duration,
                durationAnchorType = AnchorType.TRACK.name.lowercase(Locale.getDefault()),
                isLooping = null,
                untilEnd = null,
                isRepeat = true
            )
        }
    }
}
