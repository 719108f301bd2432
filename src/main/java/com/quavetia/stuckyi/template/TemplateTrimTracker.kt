/*
 * Keeps per-key flags (locked, muted, cutoff, image segment) in four integer-keyed maps filled
 * through the setters, and derives per-item export values from them. Durations and content-trim
 * start offsets change only for locked items when trimEmbeddedMedia is off, where the trim start
 * is added in. A muted item reports zero audio gain and never counts as audible. Lock and mute are
 * looked up by the item's hash, while cutoff and image segment use a caller-supplied index. A key
 * that was never set reads as false.
 */
package com.quavetia.stuckyi.template

import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.TrackContentTargetType
import com.quavetia.stuckyi.data.template.converter.model.CMTime
import com.quavetia.stuckyi.data.template.converter.model.TemplateContentTrimIOS
import com.quavetia.stuckyi.media.model.PipTrim

/**
 * trimEmbeddedMedia decides how a locked item's trim start is handled: it is left out when true
 * and carried as an offset or added to the duration when false.
 */
class TemplateTrimTracker(
    val trimEmbeddedMedia: Boolean = true
) {
    /**
     * The is* readers compare with true, so an absent key and a key set to false behave alike.
     */
    private val lockKeeper = HashMap<Int, Boolean>()
    private val audioMuted = HashMap<Int, Boolean>()
    private val cutoff = HashMap<Int, Boolean>()
    private val imageSeg = HashMap<Int, Boolean>()

    /**
     * The result is the duration without transition multiplied by speed and truncated to Long,
     * with the trim start added first for a locked item when trimEmbeddedMedia is off; e.g. start
     * 500000, duration 2000000 and speed 1.5 give 3500000.
     */
    fun getEffectiveDurationUs(info: MediaPlayInfo): Long {
        return (
            if (isLocked(info.hash)) {
                if (!trimEmbeddedMedia) {
                    info.trimInfo.trimStartTimeUs + info.durationWithoutTransition * info.speed
                } else {
                    info.durationWithoutTransition * info.speed
                }
            } else {
                info.durationWithoutTransition * info.speed
            }
            ).toLong()
    }

    fun getTargetType(index: Int): TrackContentTargetType {
        // Cutoff is tested first, so an index flagged as both cutoff and image segment yields
        // CUTOFF.
        return when {
            isCutoff(index) -> {
                TrackContentTargetType.CUTOFF
            }

            isImageSeg(index) -> TrackContentTargetType.IMAGE_SEG
            else -> TrackContentTargetType.NORMAL
        }
    }

    fun getCaptureSourceHash(info: MediaPlayInfo): String? {
        // Null when the resolution has no capture data; otherwise the source media hash as text.
        return info.videoResolution.captureData?.let { it.sourceMediaHash.toString() }
    }

    fun getEffectiveAudioAmpRate(info: MediaPlayInfo): Double {
        return if (isMuted(info.hash)) {
            0.0
        } else {
            info.audioAmpRate
        }
    }

    /**
     * True only for an unmuted item of type VIDEO whose audio gain is positive; every other media
     * type gives false.
     */
    fun hasAudibleVideo(info: MediaPlayInfo): Boolean {
        if (!isMuted(info.hash)) {
            when (info.videoResolution.mediaType) {
                MediaItemType.VIDEO -> {
                    if (info.audioAmpRate > 0.0) {
                        return true
                    }
                }
                else -> {
                }
            }
        }
        return false
    }

    fun isCutoff(index: Int): Boolean {
        return cutoff[index] == true
    }

    fun isInfoLocked(info: MediaPlayInfo): Boolean {
        return isLocked(info.hash)
    }

    fun isImageSeg(index: Int): Boolean {
        return imageSeg[index] == true
    }

    fun isLocked(index: Int): Boolean {
        return lockKeeper[index] == true
    }

    fun isMuted(index: Int): Boolean {
        return audioMuted[index] == true
    }

    /**
     * Returns a map where "start" is the trim start and "duration" is the trim info's durationUs,
     * each converted to CMTime.
     */
    fun buildTrimTimes(trim: PipTrim) =
        if (isLocked(trim.source.mediaPlayInfo.hash)) {
            mapOf(
                "start" to CMTime.timeUsToCMTime(
                    trim.source.mediaPlayInfo.trimInfo.trimStartTimeUs
                ),
                "duration" to CMTime.timeUsToCMTime(
                    trim.source.mediaPlayInfo.trimInfo.durationUs()
                )
            )
        } else {
            mapOf(
                "start" to CMTime.timeUsToCMTime(
                    trim.source.mediaPlayInfo.trimInfo.trimStartTimeUs
                ),
                "duration" to CMTime.timeUsToCMTime(
                    trim.source.mediaPlayInfo.trimInfo.durationUs()
                )
            )
        }

    /**
     * Subtracts from index the number of lock entries currently set to true, counted over the
     * whole map; e.g. index 5 with two locked entries gives 3.
     */
    fun countUnlocked(index: Int): Int {
        return index - lockKeeper.values.filter { it }.toList().size
    }

    /**
     * Setting false keeps the key in the map, but it reads the same as a key that was never set.
     */
    fun setCutoff(index: Int, value: Boolean) {
        cutoff[index] = value
    }

    fun setImageSeg(index: Int, value: Boolean) {
        imageSeg[index] = value
    }

    fun setLocked(index: Int, value: Boolean) {
        lockKeeper[index] = value
    }

    fun setMuted(index: Int, value: Boolean) {
        audioMuted[index] = value
    }

    /**
     * Only a locked item with trimEmbeddedMedia off gets a nonzero start offset, equal to its trim
     * start; the end offset is always zero.
     */
    fun buildContentTrim(info: MediaPlayInfo) =
        if (isLocked(info.hash)) {
            if (trimEmbeddedMedia) {
                TemplateContentTrimIOS(
                    version = 1,
                    endOffset = CMTime.timeUsToCMTime(0),
                    startOffset = CMTime.timeUsToCMTime(0)
                )
            } else {
                TemplateContentTrimIOS(
                    version = 1,
                    endOffset = CMTime.timeUsToCMTime(0),
                    startOffset = CMTime.timeUsToCMTime(info.trimInfo.trimStartTimeUs)
                )
            }
        } else {
            TemplateContentTrimIOS(
                version = 1,
                endOffset = CMTime.timeUsToCMTime(0),
                startOffset = CMTime.timeUsToCMTime(0)
            )
        }

    /**
     * Uses the same formula as getEffectiveDurationUs, so the two always return the same value for
     * the same item and flags.
     */
    fun getPlaybackDurationUs(info: MediaPlayInfo): Long {
        return (
            if (isLocked(info.hash)) {
                if (!trimEmbeddedMedia) {
                    info.trimInfo.trimStartTimeUs + info.durationWithoutTransition * info.speed
                } else {
                    info.durationWithoutTransition * info.speed
                }
            } else {
                info.durationWithoutTransition * info.speed
            }
            ).toLong()
    }
}
