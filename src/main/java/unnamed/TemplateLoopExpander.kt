/*
 * Expands each anchored template item into copies placed on later base tracks.
 * expandLoopingAnchors lays the base tracks end to end as inclusive microsecond ranges. For every
 * content kind it hands each item that has an anchorSource to emitLoopedAnchors, whose callback
 * appends a renamed copy with its new anchor to the matching list. emitLoopedAnchors finds the
 * track holding the source anchor and, for each track after it, places a copy at the same absolute
 * offset or at the same proportional position. The public lists are only appended to, so a second
 * call adds to what the first left.
 */
package unnamed

import android.util.Log

import com.quavetia.stuckyi.data.template.converter.model.GiphyContentIOS
import com.quavetia.stuckyi.data.template.converter.model.MosaicContentIOS
import com.quavetia.stuckyi.data.template.converter.model.PipContentsIOS
import com.quavetia.stuckyi.data.template.converter.model.ProjectAnchorSourceModelIOS
import com.quavetia.stuckyi.data.template.converter.model.SoundContents
import com.quavetia.stuckyi.data.template.converter.model.StickerContentIOS
import com.quavetia.stuckyi.data.template.converter.model.TemplateIOS
import com.quavetia.stuckyi.data.template.converter.model.TextContentsIOS
import com.quavetia.stuckyi.data.template.converter.model.TimeRange
import com.quavetia.stuckyi.data.template.converter.model.VideoEffectContentsIOS

class TemplateLoopExpander {
    /**
     * Pairs a generated item with the anchor info computed for it; equality and hash use both
     * fields, and a null item hashes as 0.
     */
    class ItemWithAnchor<T>(val item: T, val itemAnchorInfo: AnchorInfo) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ItemWithAnchor<*>) return false
            if (item != other.item) return false
            if (itemAnchorInfo != other.itemAnchorInfo) return false
            return true
        }

        override fun hashCode(): Int = (item?.hashCode() ?: 0) * 31 + itemAnchorInfo.hashCode()

        override fun toString(): String = "Item(item=$item, itemAnchorInfo=$itemAnchorInfo)"
    }

    /**
     * These seven lists receive only the generated loop copies, never the original items, per item
     * in ascending track order.
     */
    val videoEffectItems = mutableListOf<ItemWithAnchor<VideoEffectContentsIOS>>()
    val giphyItems = mutableListOf<ItemWithAnchor<GiphyContentIOS>>()
    val textItems = mutableListOf<ItemWithAnchor<TextContentsIOS>>()
    val stickerItems = mutableListOf<ItemWithAnchor<StickerContentIOS>>()
    val mosaicItems = mutableListOf<ItemWithAnchor<MosaicContentIOS>>()
    val pipItems = mutableListOf<ItemWithAnchor<PipContentsIOS>>()
    val soundItems = mutableListOf<ItemWithAnchor<SoundContents>>()

    /**
     * Calls emit once for each later base track where the copy has positive length, passing a
     * running index, the new anchor source and its anchor info; it emits nothing when the source
     * is neither looping absolute nor looping relative.
     */
    private fun emitLoopedAnchors(
        template: TemplateIOS,
        sourceModel: ProjectAnchorSourceModelIOS,
        trackRanges: List<LongRange>,
        range: TimeRange,
        emit: (index: Int, sourceModel: ProjectAnchorSourceModelIOS, anchorInfo: AnchorInfo) -> Unit,
    ) {
        // range.endUs is the last inclusive microsecond of the project, so copies are clipped to
        // it, not to their own track's end.
        val projectDuration = range.endUs

        // Yields -1 when no base track has the anchor's key; getOrNull then returns null and the
        // source track range falls back to TimeRange.EMPTY.
        val anchorASrcTrackIndex = template.baseTrackContents
            .indexOfFirst { it.trackKey == sourceModel.anchorTrackKey }

        val anchorASrcTrackRange = trackRanges.getOrNull(anchorASrcTrackIndex)
            ?.let { TimeRange(it.first, it.last, 0L, projectDuration) } ?: TimeRange.EMPTY

        // The lambda returns the end of the second-to-last track range, or 0 when there are fewer
        // than two tracks, since getOrNull rejects the negative index.
        val anchorASrcInfo = sourceModel.calcAnchorInfo(range, anchorASrcTrackRange) {
            trackRanges.getOrNull(trackRanges.lastIndex - 1)?.last ?: 0L
        }

        // The ranges from expandLoopingAnchors cover every microsecond from 0 to the project end
        // without gaps or overlap, so this finds the single track holding the anchor start, or -1
        // when the start lies outside the project.
        val anchorASrcTrimStartInTrack = trackRanges.indexOfFirst { it.contains(anchorASrcInfo.startUs) }

        // counts only the loops that were actually emitted
        var loopIndex = 0
        // Only tracks after the source track get copies; trackIndex maps each sublist position
        // back into trackRanges, which was built in the same order as baseTrackContents.
        template.baseTrackContents
            .subList(anchorASrcTrimStartInTrack + 1, template.baseTrackContents.lastIndex + 1)
            .forEachIndexed { temp, videoTrackContent ->
                val trackIndex = anchorASrcTrimStartInTrack + 1 + temp
                if (sourceModel.isLoopingAbsolute) {
                    // Keeps the absolute offset and duration. Example: source track 0..100 with
                    // anchor start 30 and duration 20, target 101..151: start 131, end 151,
                    // duration 20; with offset 40, end 161 is capped to 151, leaving 10.
                    val offsetUs = anchorASrcInfo.startUs - trackRanges[anchorASrcTrimStartInTrack].first
                    val durationUs = anchorASrcInfo.durationUs
                    Log.d(TAG, "loopingA src offset:$offsetUs, duration:$durationUs, track:${trackRanges[anchorASrcTrimStartInTrack]}")
                    val startTimeUs = trackRanges[trackIndex].first + offsetUs
                    val endTimeUs = (startTimeUs + durationUs).coerceAtMost(projectDuration)
                    val duration = endTimeUs - startTimeUs
                    // A copy starting at or past the project end has a non-positive duration and
                    // is dropped without using a loop index.
                    if (duration > 0) {
                        val newSourceModel = ProjectAnchorSourceModelIOS.createLoopingA(
                            startTimeUs - trackRanges[trackIndex].first,
                            duration,
                            videoTrackContent.trackKey,
                        ).also {
                            Log.d(TAG, "loopingA anchorSource:$it")
                        }
                        // Anchor info is computed against the target track's range, with the same
                        // second-to-last-track end callback the source used.
                        val anchorInfo = newSourceModel.calcAnchorInfo(
                            worldTimeRange = range,
                            trackTimeRange = TimeRange(
                                trackRanges[trackIndex].first,
                                trackRanges[trackIndex].last,
                                0L,
                                projectDuration,
                            ),
                            getUntilEndTrackEndUs = {
                                trackRanges.getOrNull(trackRanges.lastIndex - 1)?.last ?: 0L
                            }
                        )
                        emit(loopIndex, newSourceModel, anchorInfo)
                        loopIndex++
                    }
                } else if (sourceModel.isLoopingRelative) {
                    // Offset and duration become fractions of the source track's span (last minus
                    // first), then are scaled to the target's span. Example: source 0..100, start
                    // 30, duration 20 give 0.3 and 0.2; on target 101..151 (span 50) start is 116,
                    // end 126.
                    val offsetRatio = (anchorASrcInfo.startUs - trackRanges[anchorASrcTrimStartInTrack].first).toDouble() /
                            (trackRanges[anchorASrcTrimStartInTrack].last - trackRanges[anchorASrcTrimStartInTrack].first).toDouble()
                    val durationRatio = anchorASrcInfo.durationUs.toDouble() /
                            (trackRanges[anchorASrcTrimStartInTrack].last - trackRanges[anchorASrcTrimStartInTrack].first).toDouble()
                    Log.d(TAG, "loopingR src offset:$offsetRatio, duration:$durationRatio, track:${trackRanges[anchorASrcTrimStartInTrack]}")
                    // toLong truncates toward zero, so start and end may each lose part of a
                    // microsecond.
                    val startTimeUs =
                        (trackRanges[trackIndex].first + offsetRatio * (trackRanges[trackIndex].last - trackRanges[trackIndex].first)).toLong()
                    val endTimeUs =
                        (startTimeUs + (durationRatio * (trackRanges[trackIndex].last - trackRanges[trackIndex].first))).toLong()
                            .coerceAtMost(projectDuration)
                    val duration = endTimeUs - startTimeUs

                    if (duration > 0) {

                        // The ratios are recomputed from the truncated, capped times, so the
                        // stored anchor matches what is emitted; in the example 15/50 = 0.3 and
                        // 10/50 = 0.2.
                        val newSourceModel = ProjectAnchorSourceModelIOS.createLoopingR(
                            (startTimeUs - trackRanges[trackIndex].first).toDouble() /
                                    (trackRanges[trackIndex].last - trackRanges[trackIndex].first).toDouble(),
                            duration.toDouble() / (trackRanges[trackIndex].last - trackRanges[trackIndex].first).toDouble(),
                            videoTrackContent.trackKey,
                        ).also {
                            Log.d(TAG, "loopingR anchorSource:$it")
                        }
                        val anchorInfo = newSourceModel.calcAnchorInfo(
                            worldTimeRange = range,
                            trackTimeRange = TimeRange(
                                trackRanges[trackIndex].first,
                                trackRanges[trackIndex].last,
                                0L,
                                projectDuration,
                            ),
                            getUntilEndTrackEndUs = {
                                trackRanges.getOrNull(trackRanges.lastIndex - 1)?.last ?: 0L
                            }
                        )


                        emit(loopIndex, newSourceModel, anchorInfo)
                        loopIndex++
                    }
                }
            }
    }

    /**
     * Runs the expansion for the seven content kinds in a fixed order; items with a null
     * anchorSource are skipped, as are the nullable giphy, sticker, mosaic and pip lists when
     * absent.
     */
    fun expandLoopingAnchors(templateMetaIOS: TemplateIOS) {
        var lastTimeUs = -1L
        // Each range holds duration + 1 values and starts one past the previous end. Example:
        // durations 100 and 50 give 0..100 and 101..151, leaving lastTimeUs at 151.
        val trackRanges = mutableListOf<LongRange>().apply {
            templateMetaIOS.baseTrackContents.forEach {
                add(LongRange(start = lastTimeUs + 1L, endInclusive = lastTimeUs + 1L + it.durationTime.timeUs))
                lastTimeUs += 1L + it.durationTime.timeUs
            }
        }
        // With no base tracks lastTimeUs stays -1, giving a world range of 0 to -1.
        val range = TimeRange(0L, lastTimeUs, 0L, lastTimeUs)

        templateMetaIOS.videoEffectContents.forEach {
            if (it.anchorSource == null) return@forEach
            // Each copy keeps the item's fields except the new anchor source and an identifier
            // suffixed with _loop_ and the emit index, e.g. _loop_0, _loop_1.
            emitLoopedAnchors(templateMetaIOS, it.anchorSource, trackRanges, range) { index, sourceModel, anchorInfo ->
                videoEffectItems.add(
                    ItemWithAnchor(
                        it.copy(
                            anchorSource = sourceModel,
                            identifier = it.identifier + "_loop_$index"
                        ), anchorInfo
                    )
                )
            }
        }
        templateMetaIOS.giphyContents?.forEach {
            if (it.anchorSource == null) return@forEach
            emitLoopedAnchors(templateMetaIOS, it.anchorSource, trackRanges, range) { index, sourceModel, anchorInfo ->
                giphyItems.add(
                    ItemWithAnchor(

                        it.copy(
                            anchorSource = sourceModel,
                            identifier = it.identifier + "_loop_$index"
                        ), anchorInfo
                    )
                )
            }
        }
        templateMetaIOS.textContents.forEach {
            if (it.anchorSource == null) return@forEach
            emitLoopedAnchors(templateMetaIOS, it.anchorSource, trackRanges, range) { index, sourceModel, anchorInfo ->
                textItems.add(
                    ItemWithAnchor(
                        it.copy(
                            anchorSource = sourceModel,
                            identifier = it.identifier + "_loop_$index"
                        ), anchorInfo
                    )
                )
            }
        }
        templateMetaIOS.stickerContents?.forEach {
            if (it.anchorSource == null) return@forEach
            emitLoopedAnchors(templateMetaIOS, it.anchorSource, trackRanges, range) { index, sourceModel, anchorInfo ->
                stickerItems.add(
                    ItemWithAnchor(
                        it.copy(
                            anchorSource = sourceModel,
                            identifier = it.identifier + "_loop_$index",
                        ), anchorInfo
                    )
                )
            }
        }
        templateMetaIOS.mosaicContents?.forEach {
            if (it.anchorSource == null) return@forEach
            emitLoopedAnchors(templateMetaIOS, it.anchorSource, trackRanges, range) { index, sourceModel, anchorInfo ->
                mosaicItems.add(
                    ItemWithAnchor(
                        it.copy(
                            anchorSource = sourceModel,
                            identifier = it.identifier + "_loop_$index"
                        ), anchorInfo
                    )
                )
            }
        }
        templateMetaIOS.pipContents?.forEach {
            if (it.anchorSource == null) return@forEach
            emitLoopedAnchors(templateMetaIOS, it.anchorSource, trackRanges, range) { index, sourceModel, anchorInfo ->
                pipItems.add(
                    ItemWithAnchor(
                        it.copy(
                            anchorSource = sourceModel,
                            identifier = it.identifier + "_loop_$index"
                        ), anchorInfo
                    )
                )
            }
        }

        templateMetaIOS.soundContents.forEach {
            if (it.anchorSource == null) return@forEach
            emitLoopedAnchors(templateMetaIOS, it.anchorSource, trackRanges, range) { index, sourceModel, anchorInfo ->
                soundItems.add(
                    ItemWithAnchor(
                        it.copy(
                            anchorSource = sourceModel,
                            identifier = it.identifier + "_loop_$index"
                        ), anchorInfo
                    )
                )
            }
        }
    }

    companion object {
        private const val TAG = "qv0"
    }
}
