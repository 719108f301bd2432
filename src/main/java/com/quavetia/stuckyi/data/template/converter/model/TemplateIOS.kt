/*
 * Holds a template read from an iOS-format structure and derives from it, on demand, the played
 * track order with picture-in-picture tracks placed in time, the stock ids those tracks reference,
 * the total duration, and per-type content lists merged with loop-expanded copies and sorted. The
 * derived values live in the underscore cache fields, which are null (or zero for the duration)
 * until first read and are then reused. applyStyleTrackFromMediaInfoList replaces the base track
 * list and forces the track caches to rebuild. applyLoopItems must run before the first read of
 * any sorted list, because those caches are never cleared.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

import com.quavetia.plugin.media.model.MediaPlayInfo

import unnamed.TemplateVersion
import unnamed.TemplateLoopExpander

/**
 * Keep stops the class from being shrunk or renamed. Only the constructor properties take part in
 * the data class equals, hashCode and copy, so the cached fields below never affect them.
 */
@Keep
data class TemplateIOS(
    private val trackContents: List<TrackContentsIOS>, // tracks
    val textContents: List<TextContentsIOS>,
    val stickerContents: List<StickerContentIOS>?,
    val createdDate: Double,
    val lastModifiedDate: Double,
    val videoEffectContents: List<VideoEffectContentsIOS>,
    val originalInitSize: DoubleArray,
    val soundContents: List<SoundContents>,
    val videoRatio: VideoRatioIOS,
    val renderBaseSize: DoubleArray?,
    val pipContents: List<PipContentsIOS>?,
    val giphyContents: List<GiphyContentIOS>?,
    val mosaicContents: List<MosaicContentIOS>?,
    val styleInfo: StyleInfoModelIOS?,
) {
    /**
     * Set from TemplateVersion.currentVersion() when the object is built, not read from the
     * template data, and left out of equals and copy.
     */
    val version: Int = TemplateVersion.currentVersion()

    /**
     * Only code inside the class can change this or pushSent.
     */
    var exported: Boolean = false
        private set
    var pushSent: Boolean = false
        private set

    /**
     * Track caches: null means not built yet. initTrackContents fills this, _pipTrackContents and
     * _stockContents together.
     */
    private var _allTrackContents: List<TrackContentsIOS>? = null
    private var _styleBaseTrackContents: MutableList<TrackContentsIOS>? = null
    private var _pipTrackContents: List<TrackContentsIOS>? = null
    var _stockContents: List<Long>? = null
    /**
     * Zero means not computed; worldDurationUs caches its sum here only once it is positive.
     */
    private var _durationUs: Long = 0L

    // Loop item expansion: its items are added to the sorted content lists
    @Transient
    private var loopItemInfo: TemplateLoopExpander? = null

    /**
     * True when any item in any of the seven content lists has an anchor looping in absolute or
     * relative mode. A null list or a null anchorSource counts as no loop.
     */
    private fun hasLoopItem(): Boolean {
        return videoEffectContents.any { it.anchorSource?.isLoopingAbsolute == true || it.anchorSource?.isLoopingRelative == true } ||
            giphyContents?.any { it.anchorSource?.isLoopingAbsolute == true || it.anchorSource?.isLoopingRelative == true } == true ||
            textContents.any { it.anchorSource?.isLoopingAbsolute == true || it.anchorSource?.isLoopingRelative == true } ||
            stickerContents?.any { it.anchorSource?.isLoopingAbsolute == true || it.anchorSource?.isLoopingRelative == true } == true ||
            mosaicContents?.any { it.anchorSource?.isLoopingAbsolute == true || it.anchorSource?.isLoopingRelative == true } == true ||
            pipContents?.any { it.anchorSource?.isLoopingAbsolute == true || it.anchorSource?.isLoopingRelative == true } == true ||
            soundContents.any { it.anchorSource?.isLoopingAbsolute == true || it.anchorSource?.isLoopingRelative == true }
    }

    /** Calculate loop expansion and store results. */
    fun applyLoopItems() {
        // The expander is stored only after expandLoopingAnchors(this) has finished.
        val expander = TemplateLoopExpander()
        expander.expandLoopingAnchors(this)
        loopItemInfo = expander
    }

    /**
     * Synchronized on the instance, so concurrent first reads build the caches once. The check
     * below turns later calls into a no-op unless forced.
     */
    @Synchronized
    private fun initTrackContents(trackContents: List<TrackContentsIOS>, forced: Boolean = false) {
        // Forcing clears the all-tracks and pip caches so the early return is skipped.
        // _stockContents is not cleared here but is overwritten at the end.
        if (forced) {
            _allTrackContents = null
            _pipTrackContents = null
        }
        if (_allTrackContents != null && _pipTrackContents != null) return

        val trimAppliedContents = mutableListOf<TrackContentsIOS>()
        val allTrackContents = mutableListOf<TrackContentsIOS>()
        val allStockContents = mutableListOf<Long>()

        // Track ranges are keyed by trackKey and added as tracks are reached, so a pip anchored to
        // a later track stays pending until that track is processed.
        val trackContentsRangeMap = mutableMapOf<String, LongRange>()
        var beforeTransitionDurationUs = 0L
        val pipContents = this.pipContents?.toMutableList()
        var currentTimeUs = 0L
        trackContents.forEach { trackContent ->
            allTrackContents.add(trackContent)
            // Stock ids are deduplicated with a linear contains check, and first-seen order is
            // kept.
            if (trackContent.mediaKey.detailParams.downloadToStockFile != null) {
                if (!allStockContents.contains(trackContent.mediaKey.detailParams.downloadToStockFile!!)) {
                    allStockContents.add(trackContent.mediaKey.detailParams.downloadToStockFile!!)
                }
            }
            // Without pip contents, all tracks and stock ids are still collected, but no timing is
            // computed.
            if (pipContents.isNullOrEmpty()) return@forEach
            // Each track spans its duration minus half the previous transition and half its own.
            // Example: A is 3,000,000 us with a 1,000,000 transition and B is 2,000,000 us with
            // none. A gives 0..2,500,000, and B gives 2,500,001..4,000,000.
            val offsetUs = beforeTransitionDurationUs / 2L
            val currentTransitionDurationUs = trackContent.transitionDuration()
            beforeTransitionDurationUs = currentTransitionDurationUs
            // Each later track starts one microsecond after the previous end, so neighbouring
            // ranges do not share an endpoint.
            val trackStartTime = if (currentTimeUs == 0L) 0L else currentTimeUs + 1L
            currentTimeUs += trackContent.durationTime.timeUs - offsetUs - (currentTransitionDurationUs / 2L)
            val trackEndTime = currentTimeUs
            trackContentsRangeMap[trackContent.trackKey] = LongRange(trackStartTime, trackEndTime)
            // Pending pips whose anchor track has a range are mapped to world time and kept if
            // they start within 0..trackEndTime. They are ordered by pipTimeOrderComparator and
            // placed right after the current main track. Removing a placed pip means each pip is
            // added at most once. A pip whose anchor never appears, or whose start is negative, is
            // never added.
            pipContents.mapNotNull { pipContent ->
                trackContentsRangeMap[pipContent.anchorTrackKey]?.let { range ->
                    pipContent to pipContent.worldTimeBaseAnchor(range)
                }
            }.filter { (_, pipRange) ->
                pipRange.first in 0..trackEndTime
            }.sortedWith(pipTimeOrderComparator()).forEach { sortedPipContent ->
                sortedPipContent.first.trackContentsIOS.let { pipTrackContents ->
                    if (pipTrackContents.mediaKey.detailParams.downloadToStockFile != null) {
                        // Pip stock ids go into the same deduplicated list as the main-track ids.
                        if (!allStockContents.contains(pipTrackContents.mediaKey.detailParams.downloadToStockFile!!)) {
                            allStockContents.add(pipTrackContents.mediaKey.detailParams.downloadToStockFile!!)
                        }
                    }
                    trimAppliedContents.add(pipTrackContents)
                    allTrackContents.add(pipTrackContents)
                    pipContents.remove(sortedPipContent.first)
                }
            }
        }
        // The results are stored as read-only copies of the working lists.
        this._pipTrackContents = trimAppliedContents.toList()
        this._allTrackContents = allTrackContents.toList()
        this._stockContents = allStockContents.toList()
    }

    /**
     * Returns false and changes nothing when no track matches styleInfo.outroTrackKey and no item
     * loops. Otherwise it walks the tracks alongside the media list. An embed track or the outro
     * track takes a slot without using a media entry, and each slot past the last track becomes a
     * dummy. Example: tracks [T0, E1 embed, T2, O3 outro] with 3 media entries give [T0, T2, O3].
     * Tracks [T0, T1] with 5 entries give [T0, T1] plus three dummies using the durations of media
     * entries 2 to 4.
     */
    fun applyStyleTrackFromMediaInfoList(mediaPlayInfoList: List<MediaPlayInfo>): Boolean {
        val originMediaInfoListCount = mediaPlayInfoList.size
        val outroTrackKey = trackContents.find { it.trackKey == styleInfo?.outroTrackKey }
        if (outroTrackKey == null && !hasLoopItem()) {
            return false
        }
        if (_styleBaseTrackContents == null) {
            _styleBaseTrackContents = mutableListOf()
        } else {
            _styleBaseTrackContents?.clear()
        }
        // Only isEmbed tracks extend the walk. The outro track is skipped but does not add a slot
        // unless it is also embed.
        val embedMediaCount = trackContents.count { it.mediaKey.detailParams.isEmbed }
        val totalLength = originMediaInfoListCount + embedMediaCount
        var allTrackIndex = 0
        var embedIndex = 0
        while (allTrackIndex < totalLength) {
            val track = trackContents.getOrNull(allTrackIndex)
            // The media index lags the track index by the number of skipped tracks, and the walk
            // stops once the media list is used up.
            val originMediaInfo = mediaPlayInfoList.getOrNull(allTrackIndex - embedIndex) ?: break
            if (track == null) {
                _styleBaseTrackContents?.add(TrackContentsIOS.createDummy(originMediaInfo.durationWithoutTransition))
            } else if (track.trackKey == outroTrackKey?.trackKey) {
                embedIndex++
            } else if (track.mediaKey.detailParams.isEmbed) {
                embedIndex++
            } else {
                _styleBaseTrackContents?.add(track)
            }
            allTrackIndex++
        }

        // The outro track is always appended last, wherever it sat in trackContents.
        outroTrackKey?.let { _styleBaseTrackContents?.add(it) }
        // The forced rebuild makes allTrackContents, pip tracks and stock ids reflect the style
        // list instead of the original tracks.
        initTrackContents(_styleBaseTrackContents!!, true)
        return true
    }

    /**
     * Built from the original trackContents if it has not been built yet. After a style apply it
     * holds the style-based order.
     */
    val allTrackContents: List<TrackContentsIOS>
        get() {
            if (_allTrackContents == null) {
                initTrackContents(trackContents)
            }
            return _allTrackContents!!
        }

    /**
     * The style list once applyStyleTrackFromMediaInfoList has succeeded, otherwise the original
     * tracks.
     */
    val baseTrackContents: List<TrackContentsIOS>
        get() = _styleBaseTrackContents ?: trackContents

    /**
     * Ordered as initTrackContents placed the pips: grouped by the main track they follow, then by
     * the pip comparator.
     */
    val pipTrackContentsTimeSorted: List<TrackContentsIOS>
        get() {
            if (_pipTrackContents == null) {
                initTrackContents(trackContents)
            }
            return _pipTrackContents!!
        }

    val stockContents: List<Long>
        get() {
            if (_stockContents == null) {
                initTrackContents(trackContents)
            }
            return _stockContents!!
        }

    // Loop item expanded sorted lists
    private var _videoEffectContentsSortByOrder: List<VideoEffectContentsIOS>? = null
    /**
     * The first read merges the declared items with the expander's loop items and sorts them.
     * Later reads return the cached list, even if applyLoopItems runs again.
     */
    val videoEffectContentsSortByOrder: List<VideoEffectContentsIOS>
        get() {
            if (_videoEffectContentsSortByOrder == null) {
                _videoEffectContentsSortByOrder = mutableListOf<VideoEffectContentsIOS>().let { result ->
                    result.addAll(videoEffectContents)
                    result.addAll(loopItemInfo?.videoEffectItems?.map { it.item } ?: emptyList())
                    result.sortedWith(videoEffectOrderComparator())
                }
            }
            return _videoEffectContentsSortByOrder!!
        }

    private var _pipContentsSortByOrder: List<PipContentsIOS>? = null
    /**
     * Unlike the other lists, this keeps declared pips first and then loop items, with no
     * comparator applied.
     */
    val pipContentsSortByOrder: List<PipContentsIOS>?
        get() {
            // Returns null whenever the declared list is null, even if the expander holds pip
            // items. The giphy, sticker and mosaic getters work the same way.
            if (pipContents == null) return null
            if (_pipContentsSortByOrder == null) {
                _pipContentsSortByOrder = mutableListOf<PipContentsIOS>().let { result ->
                    result.addAll(pipContents)
                    result.addAll(loopItemInfo?.pipItems?.map { it.item } ?: emptyList())
                    result
                }
            }
            return _pipContentsSortByOrder!!
        }

    private var _giphyContentsSortByOrder: List<GiphyContentIOS>? = null
    val giphyContentsSortByOrder: List<GiphyContentIOS>?
        get() {
            if (giphyContents == null) return null
            if (_giphyContentsSortByOrder == null) {
                _giphyContentsSortByOrder = mutableListOf<GiphyContentIOS>().let { result ->
                    result.addAll(giphyContents)
                    result.addAll(loopItemInfo?.giphyItems?.map { it.item } ?: emptyList())
                    result.sortedWith(giphyOrderComparator())
                }
            }
            return _giphyContentsSortByOrder!!
        }

    private var _stickerContentsSortByOrder: List<StickerContentIOS>? = null
    val stickerContentsSortByOrder: List<StickerContentIOS>?
        get() {
            if (stickerContents == null) return null
            if (_stickerContentsSortByOrder == null) {
                _stickerContentsSortByOrder = mutableListOf<StickerContentIOS>().let { result ->
                    result.addAll(stickerContents)
                    result.addAll(loopItemInfo?.stickerItems?.map { it.item } ?: emptyList())
                    result.sortedWith(stickerOrderComparator())
                }
            }
            return _stickerContentsSortByOrder!!
        }

    private var _textContentsSortByOrder: List<TextContentsIOS>? = null
    val textContentsSortByOrder: List<TextContentsIOS>
        get() {
            if (_textContentsSortByOrder == null) {
                _textContentsSortByOrder = mutableListOf<TextContentsIOS>().let { result ->
                    result.addAll(textContents)
                    result.addAll(loopItemInfo?.textItems?.map { it.item } ?: emptyList())
                    result.sortedWith(textOrderComparator())
                }
            }
            return _textContentsSortByOrder!!
        }

    private var _soundContentsSortByOrder: List<SoundContents>? = null
    val soundContentsSortByOrder: List<SoundContents>
        get() {
            if (_soundContentsSortByOrder == null) {
                _soundContentsSortByOrder = mutableListOf<SoundContents>().let { result ->
                    result.addAll(soundContents)
                    result.addAll(loopItemInfo?.soundItems?.map { it.item } ?: emptyList())
                    result.sortedWith(soundOrderComparator())
                }
            }
            return _soundContentsSortByOrder!!
        }

    private var _mosaicContentsSortByOrder: List<MosaicContentIOS>? = null
    val mosaicContentsSortByOrder: List<MosaicContentIOS>?
        get() {
            if (mosaicContents == null) return null
            if (_mosaicContentsSortByOrder == null) {
                _mosaicContentsSortByOrder = mutableListOf<MosaicContentIOS>().let { result ->
                    result.addAll(mosaicContents)
                    result.addAll(loopItemInfo?.mosaicItems?.map { it.item } ?: emptyList())
                    result.sortedWith(mosaicOrderComparator())
                }
            }
            return _mosaicContentsSortByOrder!!
        }

    /**
     * Sums trimAppliedDuration over the original trackContents, not the style list, skipping empty
     * and dummy tracks. A zero total is not cached and is recomputed on every read.
     */
    val worldDurationUs: Long
        get() {
            if (_durationUs > 0) return _durationUs
            _durationUs = 0L
            trackContents.filter { !it.isEmpty() && !it.isDummy() }.forEach {
                _durationUs += it.trimAppliedDuration
            }
            return _durationUs
        }

    /**
     * Converts seconds to milliseconds with Math.rint, which rounds to the nearest value and sends
     * exact halves to the even neighbour.
     */
    fun dateToMill(v: Double): Long {
        return (Math.rint(v * 1000.0)).toLong()
    }

    /**
     * Matches by equals against the pip list, which builds the track caches if needed.
     */
    fun isPipTrack(track: TrackContentsIOS): Boolean {
        return pipTrackContentsTimeSorted.contains(track)
    }

    /**
     * Applies only to end-adjustable anchors. Walking forward from the anchor track, it sums
     * durations from the anchor track through index and tests whether the anchor's end lies in the
     * last transitionDuration before that sum. Example: durations 3,000,000 and 2,000,000, a
     * track-0 transition of 500,000 and an end of 2,800,000 give window 2,500,000..3,000,000, so
     * onFound(0) is called.
     */
    fun endInTransitionRange(anchorSourceModelIOS: ProjectAnchorSourceModelIOS, onFound: (Int) -> Unit) {
        if (!AnchorTypeAlias.from(anchorSourceModelIOS).isEndAdjustable) {
            return
        }
        val currentTrack = baseTrackContents.find { it.trackKey == anchorSourceModelIOS.anchorTrackKey } ?: return
        val currentIndex = baseTrackContents.indexOf(currentTrack)
        for (index in currentIndex..baseTrackContents.lastIndex) {
            val track = baseTrackContents.getOrNull(index) ?: continue
            // When the anchor track is the last base track, the previous track's transition is
            // used for every index.
            val transitionDuration = if (currentIndex == baseTrackContents.lastIndex) {
                baseTrackContents.getOrNull(currentIndex - 1)?.transitionDuration() ?: 0L
            } else {
                track.transitionDuration()
            }
            if (transitionDuration == 0L) continue
            var timeUs = 0L
            if (currentIndex <= index) {
                for (i in currentIndex..index) {
                    timeUs += baseTrackContents[i].durationTime.timeUs
                }
            }
            // The anchor's own track duration is used as both container ranges, so the computed
            // end is relative to that track's start.
            val containerTimeRange = TimeRange(0, currentTrack.durationTime.timeUs, 0, Long.MAX_VALUE)
            val calcTimeUs = anchorSourceModelIOS.calcAnchorInfo(
                containerTimeRange,
                containerTimeRange
            ) { baseTrackContents.getOrNull(baseTrackContents.lastIndex - 1)?.let { this.worldDurationUs - it.trimAppliedDuration } ?: 0L }.endUs

            if (timeUs - transitionDuration <= calcTimeUs && calcTimeUs <= timeUs) {
                onFound(index)
                return
            }
        }
    }

    /**
     * Applies only to start-adjustable anchors. The sum covers tracks 0 through index, which gives
     * that track's cumulative end, and the anchor start is computed against the whole world
     * duration.
     */
    fun startInTransitionRange(anchorSourceModelIOS: ProjectAnchorSourceModelIOS, onFound: (Int) -> Unit) {
        if (!AnchorTypeAlias.from(anchorSourceModelIOS).isStartAdjustable) {
            return
        }
        val currentTrack = baseTrackContents.find { it.trackKey == anchorSourceModelIOS.anchorTrackKey } ?: return
        val currentIndex = baseTrackContents.indexOf(currentTrack)
        val containerTimeRange = TimeRange(0, worldDurationUs, 0, Long.MAX_VALUE)
        // Index -1 gives no track and is skipped, so the search goes from the anchor track down to
        // the first.
        for (index in currentIndex downTo -1) {
            val track = baseTrackContents.getOrNull(index) ?: continue
            val transitionDuration = if (currentIndex == baseTrackContents.lastIndex) {
                baseTrackContents.getOrNull(currentIndex - 1)?.transitionDuration() ?: 0L
            } else {
                track.transitionDuration()
            }
            if (transitionDuration == 0L) continue
            var timeUs = 0L
            if (index >= 0) {
                for (i in 0..index) {
                    timeUs += baseTrackContents[i].durationTime.timeUs
                }
            }
            val targetRange = anchorSourceModelIOS.calcAnchorInfo(
                containerTimeRange,
                TimeRange(0, currentTrack.durationTime.timeUs, 0, Long.MAX_VALUE)
            ) { baseTrackContents.getOrNull(baseTrackContents.lastIndex - 1)?.let { this.worldDurationUs - it.trimAppliedDuration } ?: 0L }.startUs

            // Matches a start inside the transition window right after track index ends, and a
            // zero sum never matches. Example: durations 3,000,000, 2,000,000 and 1,000,000,
            // anchor track 1 with a 400,000 transition, track 0 with a 500,000 transition and a
            // start of 3,100,000. Index 1 tests 5,000,000..5,400,000 and misses, while index 0
            // tests 3,000,000..3,500,000 and calls onFound(0).
            if (timeUs in 1..targetRange && targetRange in timeUs..(timeUs + transitionDuration)) {
                onFound(index)
                return
            }
        }
    }

}
