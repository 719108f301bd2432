/*
 * Anchor places one segment on a shared world timeline as a start time plus duration, tagged with
 * a type, media key, original presentation time, layer and render order. Every read of duration is
 * clamped by adjustedDuration, so endPresentationTimeUs and the containment and intersection tests
 * all see the clamped length. The two world-end methods set or clear that clamp. The constructor
 * is private, so instances come only from the nested builders, copy or FullAnchor, and searches
 * key on the world start.
 */
package com.quavetia.plugin.media.model.component

import androidx.annotation.Keep
import com.quavetia.plugin.media.codec.common.SearchKeyProvider
import com.quavetia.plugin.media.codec.common.SearchType
import com.quavetia.plugin.media.common.HashUtils
import kotlin.math.min

@Keep
class Anchor : SearchKeyProvider<Long> {

    /**
     * Null means no clamp; only adjustAnchorFromWorldEndTime and setDurationConsiderAdjusted
     * change it.
     */
    var adjustedDuration: Long? = null

    val anchorType: AnchorType
    var startPresentationTimeUsInWorld: Long
    var mediaKey: Int
    var originalPresentationTimeUs: Long
    var layerHierarchy: Int
    var renderOrder: Int

    // Reads are clamped to the adjusted duration when one is set.
    var duration: Long
        get() {
            return if (adjustedDuration != null) {
                // For example, a stored 5_000_000 with a clamp of 3_000_000 reads as 3_000_000.
                min(field, adjustedDuration!!)
            } else {
                field
            }
        }

    /**
     * Uses the clamped duration: start 1_000_000, stored 5_000_000 and clamp 3_000_000 give
     * 4_000_000.
     */
    val endPresentationTimeUs: Long
        get() = startPresentationTimeUsInWorld + this.duration

    enum class AnchorType {
        TIME_BASE, MEDIA_BASE
    }

    private constructor(
        anchorType: AnchorType,
        startPresentationTimeUsInWorld: Long,
        duration: Long,
        mediaKey: Int,
        originalPresentationTimeUs: Long,
        layerHierarchy: Int,
        renderOrder: Int
    ) {
        this.anchorType = anchorType
        this.startPresentationTimeUsInWorld = startPresentationTimeUsInWorld
        this.duration = duration
        this.mediaKey = mediaKey
        this.originalPresentationTimeUs = originalPresentationTimeUs
        this.layerHierarchy = layerHierarchy
        this.renderOrder = renderOrder
    }

    fun adjustAnchorFromWorldEndTime(worldEndTimelineUs: Long) {
        // The clamp is cleared first so that the comparison below uses the stored duration rather
        // than an older clamp. With start 1_000_000, duration 5_000_000 and world end 4_000_000,
        // the end is 6_000_000, so the clamp becomes 3_000_000. With a world end of 8_000_000, the
        // clamp stays null.
        this.adjustedDuration = null
        this.adjustedDuration =
            if (this.endPresentationTimeUs > worldEndTimelineUs) {
                worldEndTimelineUs - this.startPresentationTimeUsInWorld
            } else {
                null
            }
    }

    /**
     * Both bounds are inclusive, so the start and end instants themselves count as inside.
     */
    operator fun contains(presentationTimeUsInWorld: Long): Boolean {
        return this.startPresentationTimeUsInWorld <= presentationTimeUsInWorld && presentationTimeUsInWorld <= this.endPresentationTimeUs
    }

    /**
     * Widens the inclusive window to [start - paddingStart, end + paddingEnd].
     */
    fun containsWithPadding(presentationTimeUsInWorld: Long, paddingStart: Long, paddingEnd: Long): Boolean {
        return this.startPresentationTimeUsInWorld - paddingStart <= presentationTimeUsInWorld && presentationTimeUsInWorld <= this.endPresentationTimeUs + paddingEnd
    }

    /**
     * The clamped duration becomes the copy's stored duration and the copy has no clamp, so a
     * later world-end change cannot lengthen the copy past this length.
     */
    fun copy(): Anchor {
        return Anchor(this.anchorType,
            this.startPresentationTimeUsInWorld,
            this.duration,
            this.mediaKey,
            this.originalPresentationTimeUs,
            this.layerHierarchy,
            this.renderOrder)
    }

    /**
     * Only the world start and the clamped duration are compared; type, key, layer and render
     * order are ignored.
     */
    fun equalAnchor(other: Anchor): Boolean {
        return this.startPresentationTimeUsInWorld == other.startPresentationTimeUsInWorld && this.duration == other.duration
    }

    fun equalLayerHierarchy(other: Anchor): Boolean {
        return this.layerHierarchy == other.layerHierarchy
    }

    fun equalRenderOrder(other: Anchor): Boolean {
        return this.renderOrder == other.renderOrder
    }

    /**
     * The clauses test whether either end of each interval falls inside the other, over closed
     * intervals, so [0,10] and [10,20] count as intersecting.
     */
    fun intersect(other: Anchor): Boolean {
        return this.startPresentationTimeUsInWorld <= other.startPresentationTimeUsInWorld && other.startPresentationTimeUsInWorld <= this.endPresentationTimeUs ||
                this.startPresentationTimeUsInWorld <= other.endPresentationTimeUs && other.endPresentationTimeUs <= this.endPresentationTimeUs ||
                other.startPresentationTimeUsInWorld <= this.startPresentationTimeUsInWorld && this.startPresentationTimeUsInWorld <= other.endPresentationTimeUs ||
                other.startPresentationTimeUsInWorld <= this.endPresentationTimeUs && this.endPresentationTimeUs <= other.endPresentationTimeUs
    }

    fun log(): String {
        return "type:" + this.anchorType + ", mediaKey:" + this.mediaKey + " duration:" + this.duration + ", adjDuration:" + adjustedDuration + ", worldStartEnd[" + this.startPresentationTimeUsInWorld + ":" + this.endPresentationTimeUs + "] originPts:" + this.originalPresentationTimeUs + " layerHierarchy:" + this.layerHierarchy
    }

    fun setDurationConsiderAdjusted(duration: Long, worldEndTimelineUs: Long) {
        // Past the world end the stored duration takes the new value and the clamp is set to the
        // world end; reads return the smaller of the two.
        if (this.startPresentationTimeUsInWorld + duration > worldEndTimelineUs) {
            this.adjustedDuration = null
            this.duration = duration
            this.adjustedDuration = worldEndTimelineUs - this.startPresentationTimeUsInWorld
        } else {
            // Inside the world end, any earlier clamp is dropped and the new duration is read
            // unclamped.
            this.adjustedDuration = null
            this.duration = duration
        }
    }

    /**
     * The type is ignored; anchors always search by world start.
     */
    override fun getSearchKey(type: SearchType): Long {
        return startPresentationTimeUsInWorld
    }

    /**
     * Same closed-interval overlap test as the Anchor overload, against [start, end].
     */
    fun intersect(start: Long, end: Long): Boolean {
        return this.startPresentationTimeUsInWorld <= start && start <= this.endPresentationTimeUs ||
                this.startPresentationTimeUsInWorld <= end && end <= this.endPresentationTimeUs ||
                start <= this.startPresentationTimeUsInWorld && this.startPresentationTimeUsInWorld <= end ||
                start <= this.endPresentationTimeUs && this.endPresentationTimeUs <= end
    }

    /**
     * build always gives media-base anchors a layerHierarchy and renderOrder of 0.
     */
    data class MediaBaseBuilder(
        val mediaKey: Int,
        var originalPresentationTimeUs: Long,
        var startPresentationTimeUsInWorld: Long = 0L,
        var duration: Long = 0L
    ) {

        fun duration(duration: Long) = apply { this.duration = duration }

        fun originalPresentationTimeUs(originalPresentationTimeUs: Long) = apply { this.originalPresentationTimeUs = originalPresentationTimeUs }

        fun startPresentationTimeUsInWorld(startPresentationTimeUsInWorld: Long) = apply { this.startPresentationTimeUsInWorld = startPresentationTimeUsInWorld }

        fun build(): Anchor {
            return Anchor(AnchorType.MEDIA_BASE,
                startPresentationTimeUsInWorld,
                duration,
                mediaKey,
                originalPresentationTimeUs,
                0,
                0)
        }
    }

    /**
     * layerHierarchy and renderOrder have no fluent setters here; they are set through the
     * constructor or the properties.
     */
    data class TimeBaseBuilder(
        var mediaKey: Int = TrimConstant.TIME_BASE_MEDIA_KEY,
        var originalPresentationTimeUs: Long = 0L,
        var startPresentationTimeUsInWorld: Long = 0L,
        var duration: Long = 0L,
        var layerHierarchy: Int = 0,
        var renderOrder: Int = 0
    ) {

        /**
         * Calling with no argument resets the key to TrimConstant.TIME_BASE_MEDIA_KEY.
         */
        fun mediaKey(mediaKey: Int = TrimConstant.TIME_BASE_MEDIA_KEY) = apply { this.mediaKey = mediaKey }

        fun originalPresentationTimeUs(originalPresentationTimeUs: Long) = apply { this.originalPresentationTimeUs = originalPresentationTimeUs }

        fun startPresentationTimeUsInWorld(startPresentationTimeUsInWorld: Long) = apply { this.startPresentationTimeUsInWorld = startPresentationTimeUsInWorld }

        fun duration(duration: Long) = apply { this.duration = duration }

        fun build(): Anchor {
            return Anchor(AnchorType.TIME_BASE,
                startPresentationTimeUsInWorld,
                duration,
                mediaKey,
                originalPresentationTimeUs,
                layerHierarchy,
                renderOrder)
        }

    }

    companion object {

        /**
         * Hashing a fixed reserved string gives one key shared by FullAnchor.
         */
        val FullAnchorMediaKey = HashUtils.hashString("FullAnchor_reserved")
        /**
         * With start 0 and duration Long.MAX_VALUE, its end is Long.MAX_VALUE, so contains holds
         * for every non-negative time. It is a single shared instance with mutable fields, so any
         * change to it is seen by every user.
         */
        val FullAnchor = Anchor(AnchorType.MEDIA_BASE,
            0,
            Long.MAX_VALUE,
            FullAnchorMediaKey,
            Long.MAX_VALUE,
            0,
            0)

    }
}
