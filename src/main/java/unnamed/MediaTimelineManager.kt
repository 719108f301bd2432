/*
 * Keeps an ordered list of MediaPlayInfo clips for a timeline, lays them end to end in
 * microseconds, and broadcasts every change through Rx subjects and an optional
 * MediaPlaybackListener. Public mutators edit the list and a hash map that mirrors it, clear the
 * cached all-muted flag, and then usually run applyTimeline. That pass walks the list from a start
 * index, renumbers order, recomputes offsets and transition halves through trimAdapter, and sets
 * endTimeUs. When asked, it also emits per-item updates, a modify-end index and a new Timeline2,
 * then calls trimAdapter.release(). startTimeUs is a playhead set by callers, trimming or list
 * resets, while endTimeUs changes only through the pass.
 */
package unnamed

import com.quavetia.plugin.media.bridge.BridgeDataInfo
import com.quavetia.plugin.media.codec.common.SearchType
import com.quavetia.plugin.media.codec.common.SortedKeySearch
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.VideoResolution
import com.quavetia.plugin.media.model.trim.TrimInfo
import io.reactivex.subjects.Subject
import io.reactivex.Maybe
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.BackpressureStrategy
import io.reactivex.subjects.PublishSubject
import io.reactivex.Flowable

/**
 * trimAdapter supplies the per-clip transition trims and is released after most broadcasts;
 * pipInfoAdapter is read only by getMediaPlayInfoAt, never for the local list.
 */
class MediaTimelineManager(
    private val trimAdapter: TrimTimeline,
    private val pipInfoAdapter: MediaPlayInfoProvider
) {
    // listener
    private var listener: MediaPlaybackListener? = null

    // time
    private var startTimeUs: Long = 0
    /**
     * End of the last clip as computed by the latest applyTimeline pass: the sum of the durations
     * plus one microsecond for each gap between adjacent clips.
     */
    private var endTimeUs: Long = 0

    /**
     * Lazy result of isAllMuted; null means stale, and every mutator that changes membership or
     * mute flags resets it.
     */
    private var allMutedCache: Boolean? = null

    // Model
    private val mediaPlayInfos: MutableList<MediaPlayInfo> = mutableListOf()
    /**
     * Mirrors mediaPlayInfos by hash for constant-time lookup; mutators update both, so clips
     * added straight into the list from getMediaPlayInfos are missing here.
     */
    private val mediaPlayInfoByHash = HashMap<Int, MediaPlayInfo>()

    // Rx
    private val mediaPlayInfosSubject: Subject<List<UpdatedMediaPlayInfo>> = BehaviorSubject.create()
    /**
     * PublishSubjects deliver only to subscribers present at emission, unlike the two
     * BehaviorSubjects, which replay their latest value to new subscribers.
     */
    private val mediaPlayInfoSubject: Subject<UpdatedMediaPlayInfo> = PublishSubject.create()
    /**
     * Carries the first list index of a batch of per-item emissions, sent after that batch.
     */
    private val mediaModifyEndSubject: Subject<Int> = PublishSubject.create()
    /**
     * Starts with a 0..0 timeline so a new subscriber gets a value before any pass runs.
     */
    private val timelineSubject: Subject<Timeline2> = BehaviorSubject.createDefault(Timeline2(0L, 0L))
    /**
     * Pairs the removed clip with the adjustMediaBaseTrimDuration flag of the call that removed
     * it.
     */
    private val removedSubject: Subject<Pair<MediaPlayInfo, Boolean>> = PublishSubject.create()

    /**
     * Input to createMediaPlayInfos: filepath, itemType and stockInfo build the VideoResolution,
     * and the whole request goes to MediaPlayInfo.create.
     */
    data class Request(
        val filepath: String,
        val itemType: MediaItemType = MediaItemType.VIDEO,
        val initialScale: Float? = null,
        val stockInfo: BridgeDataInfo? = null,
        val duration: Long? = null
    )

    /**
     * Wraps a clip for subscribers together with the flag passed down from the mutator; whole-list
     * emissions always use the default true.
     */
    data class UpdatedMediaPlayInfo(
        val info: MediaPlayInfo,
        val adjustMediaBaseTrimDuration: Boolean = true,
    )

    // ===== Observation =====

    fun observeMediaPlayInfos(): Flowable<List<UpdatedMediaPlayInfo>> =
        mediaPlayInfosSubject.toFlowable(BackpressureStrategy.LATEST).share()

    /**
     * LATEST backpressure keeps only the newest item when a consumer lags, and share() lets all
     * collectors use one upstream subscription; the other observe methods work the same way.
     */
    fun observeMediaPlayInfo(): Flowable<UpdatedMediaPlayInfo> =
        mediaPlayInfoSubject.toFlowable(BackpressureStrategy.LATEST).share()

    fun observeMediaModifyEnd(): Flowable<Int> =
        mediaModifyEndSubject.toFlowable(BackpressureStrategy.LATEST).share()

    fun observeTimeline(): Flowable<Timeline2> =
        timelineSubject.toFlowable(BackpressureStrategy.LATEST).share()

    /**
     * Returns the subject itself rather than an observable, so holders can also push values into
     * it.
     */
    fun getRemovedSubject(): Subject<Pair<MediaPlayInfo, Boolean>> = removedSubject

    /**
     * Loads a saved list without removal events. It lays the list out from zero silently, emits
     * the full list and calls onPlaylistChanged, but emits no Timeline2, so timeline observers
     * keep the previous value until a later pass or setter.
     */
    fun resetMediaPlayInfos(preMediaPlayInfos: List<MediaPlayInfo>) {
        mediaPlayInfos.clear()
        mediaPlayInfos.addAll(preMediaPlayInfos)
        startTimeUs = 0
        allMutedCache = null
        mediaPlayInfoByHash.clear()
        mediaPlayInfos.forEach {
            mediaPlayInfoByHash[it.hash] = it
        }

        applyTimeline(mediaPlayInfos, false, Timeline2.ApplyLevel.NONE, false)
        mediaPlayInfosSubject.onNext(mediaPlayInfos.map { UpdatedMediaPlayInfo(it) })
        listener?.onPlaylistChanged(mediaPlayInfos)
    }

    /**
     * Swaps in a whole new list. Clips whose hash is absent from list get a removal event and
     * onRemove before the swap; then a full pass at FORCE_APPLY emits per-item updates and the
     * timeline. No onPlaylistChanged is sent.
     */
    fun replaceAllMediaPlayInfos(list: List<MediaPlayInfo>, adjustMediaBaseTrimDuration: Boolean = true) {
        mediaPlayInfos.forEach {
            // Membership is judged by hash alone, so a new object carrying an old hash counts as
            // kept and gets no removal event.
            val isFind = list.any { waterMarkSticker -> waterMarkSticker.hash == it.hash }
            if (!isFind) {
                removedSubject.onNext(it to adjustMediaBaseTrimDuration)
                listener?.onRemove(it.hash)
            }
        }

        allMutedCache = null

        mediaPlayInfos.clear()
        mediaPlayInfos.addAll(list)
        mediaPlayInfoByHash.clear()
        mediaPlayInfos.forEach {
            mediaPlayInfoByHash[it.hash] = it
        }

        applyTimeline(mediaPlayInfos, true, Timeline2.ApplyLevel.FORCE_APPLY)
        mediaPlayInfosSubject.onNext(mediaPlayInfos.map { UpdatedMediaPlayInfo(it) })
        trimAdapter.release()
    }

    /**
     * Reruns the pass from index over the current list; notifyMedia controls both the per-item and
     * the timeline emissions, always at ApplyLevel NONE.
     */
    fun applyTimelineFrom(notifyMedia: Boolean = true, index: Int = 0) {
        applyTimeline(mediaPlayInfos, notifyMedia, Timeline2.ApplyLevel.NONE, notifyMedia, index = index)
    }

    /**
     * Core layout pass from index to endIndex, which defaults to the last clip. Each clip gets its
     * position as order, has its transition halves cleared, takes its transition with the
     * predecessor from that predecessor's trim, and is placed at the running offset. With
     * durations 100, 200 and 300 and no trims, the offsets are 0, 101 and 302, and endTimeUs is
     * 602.
     */
    private fun applyTimeline(
        mediaPlayInfos: List<MediaPlayInfo>,
        notifyMedia: Boolean = true,
        applyLevel: Timeline2.ApplyLevel = Timeline2.ApplyLevel.NONE,
        notifyTimeline: Boolean = true,
        index: Int = 0,
        endIndex: Int? = null,
        adjustMediaBaseTrimDuration: Boolean = true
    ) {
        // When endIndex stops before the last clip, endTimeUs below gets the running offset at
        // that point, which includes the trailing 1 µs gap.
        val mLastIndex = endIndex ?: mediaPlayInfos.lastIndex
        // A partial pass continues from the end of the item before index, so items before index
        // keep their offsets and must already be consistent.
        var offsetTimeUs = if (index == 0) {
            0L
        } else {
            mediaPlayInfos[index - 1].let { it.offsetTimeUs + it.duration + 1 }
        }

        (index..mLastIndex).forEach { i ->
            val mediaPlayInfo = mediaPlayInfos[i]
            // After a pass, order matches list position; findPreviousMediaPlayInfo,
            // findNextMediaPlayInfo and upsert ordering read this field, not the index.
            mediaPlayInfo.order = i

            val frontMediaPlayInfo = mediaPlayInfos.getOrNull(i - 1)

            // Halves are cleared first so no stale transition survives when the predecessor has no
            // trim; the left half is set below from the predecessor, and the right half when the
            // next clip is processed.
            mediaPlayInfo.halfLeftTransitionDuration = 0L
            mediaPlayInfo.halfRightTransitionDuration = 0L

            frontMediaPlayInfo?.let {
                // The transition between two clips lives on the front clip's trim; computeTrimTime
                // gets that trim and both clips' durations without transition.
                val frontTrimInfo = trimAdapter.getTrim(frontMediaPlayInfo.hash)
                if (frontTrimInfo != null) {
                    val transitionDuration = trimAdapter.computeTrimTime(
                        frontTrimInfo, frontMediaPlayInfo.durationWithoutTransition, mediaPlayInfo.durationWithoutTransition
                    )
                    // The anchor ends where the front clip ends in world time: a front clip ending
                    // at 5,000,000 with a 400,000 transition starts it at 4,600,000.
                    frontTrimInfo.anchor.startPresentationTimeUsInWorld =
                        frontMediaPlayInfo.worldEndTimeUs - transitionDuration
                    frontTrimInfo.anchor.duration = transitionDuration
                    frontMediaPlayInfo.endAudioFilterDuration = frontTrimInfo.anchor.duration
                    // The transition is split evenly across both clips; integer division drops an
                    // odd microsecond, so 401 gives 200 on each side.
                    frontMediaPlayInfo.halfRightTransitionDuration = frontTrimInfo.anchor.duration / 2
                    mediaPlayInfo.halfLeftTransitionDuration = frontTrimInfo.anchor.duration / 2
                }
            }

            val trimInfo = trimAdapter.getTrim(mediaPlayInfo.hash)
            // Only the last clip of the range has its trim position set, using its own trim id.
            if (trimInfo != null && i == mLastIndex) {
                trimAdapter.setTrimPosition(mediaPlayInfo.hash, trimInfo.id)
            }

            // This is 1 for every clip except the list's last, so endTimeUs ends exactly at the
            // last clip's end.
            val oneThousand = if (i < mediaPlayInfos.lastIndex) 1 else 0
            mediaPlayInfo.offsetTimeUs = offsetTimeUs
            offsetTimeUs += mediaPlayInfo.duration + oneThousand

            // The listener gets the clip and a callback that copies this pass's layout fields onto
            // whatever object the listener hands back.
            listener?.onPrepare(mediaPlayInfo) {
                it.order = mediaPlayInfo.order
                it.offsetTimeUs = mediaPlayInfo.offsetTimeUs
                it.endAudioFilterDuration = mediaPlayInfo.endAudioFilterDuration
                it.halfRightTransitionDuration = mediaPlayInfo.halfRightTransitionDuration
                it.halfLeftTransitionDuration = mediaPlayInfo.halfLeftTransitionDuration
                it.speed = mediaPlayInfo.speed
            }
        }

        // Update timeline
        val endTime = offsetTimeUs
        endTimeUs = endTime

        // Per-item emissions cover only the recomputed range, followed by the start index on
        // mediaModifyEndSubject.
        if (notifyMedia) {
            (index..mLastIndex).forEach { i ->
                mediaPlayInfoSubject.onNext(UpdatedMediaPlayInfo(mediaPlayInfos[i], adjustMediaBaseTrimDuration))
            }
            mediaModifyEndSubject.onNext(index)
            trimAdapter.release()
        }

        if (notifyTimeline) {
            // An emptied list also resets the playhead, so the emitted timeline becomes 0..0.
            if (mediaPlayInfos.isEmpty()) {
                startTimeUs = 0
            }
            timelineSubject.onNext(Timeline2(startTimeUs, endTimeUs, applyLevel))
        }
    }

    /**
     * Removes one clip by hash. An unknown hash returns at once with no side effects, because
     * check runs its lazy lambda only on failure and the return inside exits this method.
     */
    fun removeMediaPlayInfo(
        mediaHash: Int,
        adjustMediaBaseTrimDuration: Boolean = true,
        notifyTimeline: Boolean = false
    ) {
        val index = mediaPlayInfos.indexOfFirst { it.hash == mediaHash }
        check(index != -1) { return }

        val playInfo = mediaPlayInfos[index]

        mediaPlayInfos.removeAt(index)
        mediaPlayInfoByHash.remove(mediaHash)
        listener?.onRemove(playInfo.hash)

        // The pass restarts one clip earlier so the clip now before the gap is laid out again with
        // its new neighbour: removing index 3 reruns from 2, and removing index 0 reruns from 0.
        val checkIndex = if (index != 0) index - 1 else index
        // No per-item emissions here; subscribers get the whole list below, and a Timeline2 only
        // when notifyTimeline is set.
        applyTimeline(mediaPlayInfos, false, Timeline2.ApplyLevel.NONE, notifyTimeline, checkIndex)

        allMutedCache = null

        removedSubject.onNext(Pair(playInfo, adjustMediaBaseTrimDuration))
        mediaPlayInfosSubject.onNext(mediaPlayInfos.map { UpdatedMediaPlayInfo(it) })
        trimAdapter.release()
        listener?.onPlaylistChanged(mediaPlayInfos)
    }

    /**
     * Batch removal by hash: unknown hashes are skipped, and a full pass from 0 emits only a
     * timeline. Each removed clip gets onRemove, but no removal event or whole-list emission is
     * sent.
     */
    fun removeMediaPlayInfos(removalInfos: List<Int>) {
        removalInfos.forEach { removalMedia ->
            val index = mediaPlayInfos.indexOfFirst { it.hash == removalMedia }
            if (index != -1) {
                val media = mediaPlayInfos.removeAt(index)
                mediaPlayInfoByHash.remove(media.hash)
                listener?.onRemove(media.hash)
            }
        }

        allMutedCache = null

        applyTimeline(mediaPlayInfos, false, Timeline2.ApplyLevel.NONE)
    }

    /**
     * Puts newMediaPlayInfo at playInfoIndex and returns the clip it replaced, or null when the
     * index is past the end. The new clip takes over the old order and offset, so it sits in place
     * even when no pass runs.
     */
    fun replaceMediaPlayInfo(
        newMediaPlayInfo: MediaPlayInfo,
        playInfoIndex: Int,
        notifyMedia: Boolean,
        notifyTimeline: Boolean = true,
        adjustMediaBaseTrimDuration: Boolean = true
    ): MediaPlayInfo? {
        check(playInfoIndex <= mediaPlayInfos.lastIndex) {
            return null
        }

        val oldPlayInfo = mediaPlayInfos[playInfoIndex]

        newMediaPlayInfo.order = oldPlayInfo.order
        newMediaPlayInfo.offsetTimeUs = oldPlayInfo.offsetTimeUs

        mediaPlayInfoByHash.remove(oldPlayInfo.hash)
        mediaPlayInfoByHash[newMediaPlayInfo.hash] = newMediaPlayInfo

        mediaPlayInfos[playInfoIndex] = newMediaPlayInfo
        allMutedCache = null
        listener?.onRemove(oldPlayInfo.hash)

        // With notifyMedia the old clip is reported removed and the new one updated. onPlay is
        // called only when no pass follows; with notifyTimeline the pass reruns from this index,
        // calls onPrepare and emits the clip again.
        if (notifyMedia) {
            removedSubject.onNext(Pair(oldPlayInfo, adjustMediaBaseTrimDuration))
            mediaPlayInfoSubject.onNext(UpdatedMediaPlayInfo(newMediaPlayInfo))
            mediaModifyEndSubject.onNext(playInfoIndex)
            if (!notifyTimeline) {
                listener?.onPlay(newMediaPlayInfo)
            }
        }

        if (notifyTimeline) {
            applyTimeline(
                mediaPlayInfos, true, Timeline2.ApplyLevel.NONE, index = playInfoIndex,
                adjustMediaBaseTrimDuration = adjustMediaBaseTrimDuration
            )
        }

        return oldPlayInfo
    }

    /**
     * Replaces the clip with the same hash in place, or inserts it by its order value. shouldOrder
     * first gives it the order after the current last clip, which makes an insert append. The
     * Boolean parameter applyTimeline shadows the method's name, but the call below still reaches
     * the method, since a Boolean can't be invoked.
     */
    fun upsertMediaPlayInfo(
        mediaPlayInfo: MediaPlayInfo,
        applyTimeline: Boolean,
        shouldOrder: Boolean,
        notifyTimeline: Boolean
    ) {
        var playInfoIndex = this.mediaPlayInfos.indexOfFirst { it.hash == mediaPlayInfo.hash }

        if (shouldOrder && this.mediaPlayInfos.isNotEmpty()) {
            val lastOne = this.mediaPlayInfos.last()
            mediaPlayInfo.order = lastOne.order + 1
        }
        if (playInfoIndex != -1) {
            this.mediaPlayInfos[playInfoIndex] = mediaPlayInfo
        } else {
            val order = mediaPlayInfo.order
            // Inserts before the first clip whose order is at least the new one: with orders 0, 1
            // and 3, a new order 2 goes in at index 2.
            playInfoIndex = this.mediaPlayInfos.indexOfFirst { it.order >= order }
            if (playInfoIndex == -1) {
                this.mediaPlayInfos.add(mediaPlayInfo)
                // After an append, the pass starts at the clip before the new one: with three
                // clips, the new clip sits at 3 and the pass starts at 2; a lone clip gives 0.
                playInfoIndex = maxOf(this.mediaPlayInfos.lastIndex - 1, 0)
            } else {
                this.mediaPlayInfos.add(playInfoIndex, mediaPlayInfo)
            }
        }

        allMutedCache = null
        mediaPlayInfoByHash[mediaPlayInfo.hash] = mediaPlayInfo

        // notifyTimeline doubles as notifyMedia for the pass; without a pass, only this clip is
        // emitted and onPlay is called, with no layout change.
        if (applyTimeline) {
            applyTimeline(this.mediaPlayInfos,
                notifyTimeline,
                Timeline2.ApplyLevel.NONE,
                notifyTimeline,
                index = playInfoIndex
            )
        } else if (notifyTimeline) {
            mediaPlayInfoSubject.onNext(UpdatedMediaPlayInfo(mediaPlayInfo))
            mediaModifyEndSubject.onNext(playInfoIndex)
            trimAdapter.release()
            listener?.onPlay(mediaPlayInfo)
        }
    }

    /**
     * Inserts infos as a block at index, which must lie in 0..size for addAll. A pass from index
     * lays out the block and, through the front-trim step, the transition with the clip just
     * before it. When no pass runs, onPlaylistChanged receives only the inserted infos.
     */
    fun insertMediaPlayInfos(
        infos: List<MediaPlayInfo>,
        index: Int,
        applyTimeline: Boolean,
        notifyTimeline: Boolean
    ) {
        this.mediaPlayInfos.addAll(index, infos)
        infos.forEach {
            this.mediaPlayInfoByHash[it.hash] = it
        }

        allMutedCache = null

        if (applyTimeline) {
            applyTimeline(this.mediaPlayInfos,
                notifyTimeline,
                Timeline2.ApplyLevel.NONE,
                notifyTimeline,
                index = index
            )
        } else if (notifyTimeline) {
            mediaPlayInfosSubject.onNext(this.mediaPlayInfos.map { UpdatedMediaPlayInfo(it) })
            trimAdapter.release()
            listener?.onPlaylistChanged(infos)
        } else {
            listener?.onPlaylistChanged(infos)
        }
    }

    /**
     * Swaps in new objects for clips already present by hash, keeping each old order and list
     * position; hashes not in the list are ignored. No pass runs, so offsets and transition halves
     * are taken from the new objects as given.
     */
    fun updateMediaPlayInfos(newInfos: List<MediaPlayInfo>) {
        this.mediaPlayInfos.forEach { preInfo ->
            newInfos.find { it.hash == preInfo.hash }?.let {
                it.order = preInfo.order
                mediaPlayInfoByHash[preInfo.hash] = it
            }
        }

        // The first loop has to run before this one, because it reads each old object's order
        // before the object is replaced here.
        newInfos.forEach { preInfo ->
            val idx = this.mediaPlayInfos.indexOfFirst { preInfo.hash == it.hash }
            if (idx >= 0) {
                this.mediaPlayInfos[idx] = preInfo
                listener?.onPlay(preInfo)
            }
        }

        allMutedCache = null

        mediaPlayInfosSubject.onNext(this.mediaPlayInfos.map { UpdatedMediaPlayInfo(it) })
    }

    /**
     * Switches the clip to play from reversedPath, then reruns the pass from its index with
     * per-item emissions; an unknown hash returns null.
     */
    fun reversePlayMediaPlayInfo(mediaHash: Int, reversedPath: String): MediaPlayInfo? {
        val index = mediaPlayInfos.indexOfFirst { it.hash == mediaHash }
        if (index == -1) return null
        val playInfo = mediaPlayInfos[index]
        playInfo.reversePlay(reversedPath)
        applyTimeline(mediaPlayInfos, true, Timeline2.ApplyLevel.NONE, index = index)
        return playInfo
    }

    /**
     * Works like reversePlayMediaPlayInfo, but calls unReversePlay.
     */
    fun unReversePlayMediaPlayInfo(mediaHash: Int): MediaPlayInfo? {
        val index = mediaPlayInfos.indexOfFirst { it.hash == mediaHash }
        if (index == -1) return null
        val playInfo = mediaPlayInfos[index]
        playInfo.unReversePlay()
        applyTimeline(mediaPlayInfos, true, Timeline2.ApplyLevel.NONE, index = index)
        return playInfo
    }

    fun setListener(listener: MediaPlaybackListener?) {
        this.listener = listener
    }

    /**
     * Returns the live internal list, not a copy; edits made through it skip the hash map, the
     * mute cache and every emission.
     */
    fun getMediaPlayInfos(): MutableList<MediaPlayInfo> {
        return mediaPlayInfos
    }

    /**
     * Each clip is copied with copy(true), so callers get new objects in the same order.
     */
    fun copyMediaPlayInfos(): List<MediaPlayInfo> {
        val list = ArrayList<MediaPlayInfo>()
        mediaPlayInfos.forEach {
            list.add(it.copy(true))
        }
        return list
    }

    fun getMediaPlayInfoCount(): Int {
        return mediaPlayInfos.size
    }

    /**
     * Reads from pipInfoAdapter by index, not from this manager's list.
     */
    fun getMediaPlayInfoAt(index: Int): MediaPlayInfo? {
        return pipInfoAdapter.getMediaPlayInfo(index)
    }

    fun getMediaPlayInfoByHash(hash: Int): MediaPlayInfo? {
        return mediaPlayInfoByHash[hash]
    }

    /**
     * Wraps the map entry as it is at call time; the Maybe completes empty for an unknown hash and
     * does not follow later changes.
     */
    fun observeMediaPlayInfoByHash(hash: Int): Maybe<MediaPlayInfo> {
        return mediaPlayInfoByHash[hash]?.let {
            Maybe.just(it)
        } ?: Maybe.empty()
    }

    /**
     * Matches by the order field, not list position, so it depends on order having been renumbered
     * by the latest pass or insert.
     */
    fun findPreviousMediaPlayInfo(info: MediaPlayInfo): MediaPlayInfo? {
        return mediaPlayInfos.firstOrNull { it.order == info.order - 1 }
    }

    fun findNextMediaPlayInfo(info: MediaPlayInfo): MediaPlayInfo? {
        return mediaPlayInfos.firstOrNull { it.order == info.order + 1 }
    }

    /**
     * Inserts each clip after the clip named by its prevHash, or at the front when prevHash is
     * null or not found, first removing any clip with the same hash. Entries are handled in
     * sequence, so a later entry can link to one inserted earlier. lowestIndex tracks the first
     * position touched: with [A,B,C] and D after B it is 2, and the pass reruns from there.
     */
    fun insertLinkedMediaPlayInfos(mediaLinkedInfos: List<MediaPlayLinkedInfo>) {
        if (mediaLinkedInfos.isEmpty()) return

        var lowestIndex = Int.MAX_VALUE

        mediaLinkedInfos.forEach { linkedInfo ->
            val info = linkedInfo.mediaInfo
            val prevMediaHash = linkedInfo.prevHash

            val mediaDuplicatedIndex = mediaPlayInfos.indexOfFirst { it.hash == info.hash }
            if (mediaDuplicatedIndex > -1) {
                val duplicated = mediaPlayInfos[mediaDuplicatedIndex]
                lowestIndex = minOf(lowestIndex, mediaDuplicatedIndex).coerceAtLeast(0)

                mediaPlayInfos.removeAt(mediaDuplicatedIndex)
                mediaPlayInfoByHash.remove(duplicated.hash)
            }

            if (prevMediaHash != null) {
                val prevIndex = mediaPlayInfos.indexOfFirst { it.hash == prevMediaHash }
                if (prevIndex < 0) {
                    mediaPlayInfos.add(0, info)
                    lowestIndex = minOf(lowestIndex, 0)
                } else {
                    mediaPlayInfos.add(prevIndex + 1, info)
                    lowestIndex = minOf(lowestIndex, prevIndex + 1)
                }
            } else {
                mediaPlayInfos.add(0, info)
                lowestIndex = minOf(lowestIndex, 0)
            }

            this.mediaPlayInfoByHash[info.hash] = info
        }

        allMutedCache = null

        // Every clip gets its position as order, including those before lowestIndex that the pass
        // does not visit.
        this.mediaPlayInfos.forEachIndexed { index, mediaPlayInfo ->
            mediaPlayInfo.order = index
        }

        // Every per-item emission of this pass carries adjustMediaBaseTrimDuration false.
        applyTimeline(
            mediaPlayInfos,
            true,
            Timeline2.ApplyLevel.NONE,
            true,
            index = lowestIndex,
            adjustMediaBaseTrimDuration = false
        )
    }

    /**
     * Builds new clips from requests without adding them to the list or the map.
     */
    fun createMediaPlayInfos(requests: List<Request>): List<MediaPlayInfo> {
        // order is the request's position in the list, and the two lists are paired by that index.
        val resolutions = requests.mapIndexed { index, component ->
            VideoResolution(
                srcFilePath = component.filepath,
                order = index,
                mediaType = component.itemType,
                stockInfo = component.stockInfo
            )
        }
        return resolutions.mapIndexed { index, resolution ->
            MediaPlayInfo.create(resolution, requests[index])
        }
    }

    fun getStartTimeUs(): Long {
        return startTimeUs
    }

    /**
     * These three setters store the playhead and emit a Timeline2 with endTimeUs unchanged; they
     * differ only in the ApplyLevel: APPLY here, NONE and FORCE_APPLY below.
     */
    fun setStartTimeUsAndApply(timeUs: Long) {
        startTimeUs = timeUs
        timelineSubject.onNext(Timeline2(startTimeUs, endTimeUs, Timeline2.ApplyLevel.APPLY))
    }

    fun setStartTimeUs(timeUs: Long) {
        startTimeUs = timeUs
        timelineSubject.onNext(Timeline2(startTimeUs, endTimeUs,  Timeline2.ApplyLevel.NONE))
    }

    fun setStartTimeUsForced(timeUs: Long) {
        startTimeUs = timeUs
        timelineSubject.onNext(Timeline2(startTimeUs, endTimeUs, Timeline2.ApplyLevel.FORCE_APPLY))
    }

    fun getEndTimeUs(): Long {
        return endTimeUs
    }

    /**
     * Returns the clip at the index SortedKeySearch.findNearestIndex picks for the time; an empty
     * list returns null before any search.
     */
    fun findMediaPlayInfoAtTime(
        timeInMicroSec: Long,
        searchType: SearchType = SearchType.PRIMARY
    ): MediaPlayInfo? {
        if (mediaPlayInfos.isEmpty()) return null
        return mediaPlayInfos[
            SortedKeySearch.findNearestIndex(
                timeInMicroSec, mediaPlayInfos, searchType
            )
        ]
    }

    fun findMediaPlayInfoByOrder(order: Int): MediaPlayInfo? {
        return mediaPlayInfos.firstOrNull { it.order == order }
    }

    /**
     * Shifts one edge of a clip's trim by timeInMicroSec scaled by speed, reruns the pass from the
     * clip, and moves the playhead just inside the edited edge. Returns the clip, that playhead
     * and a copy of the trim taken before the edit.
     */
    fun trimMediaPlayInfo(mediaHash: Int, timeInMicroSec: Long, isStart: Boolean): Triple<MediaPlayInfo, Long, TrimInfo>? {
        if (mediaPlayInfos.isEmpty()) return null

        // The hash map and the list have to agree: a hash found in the map but not in the list
        // throws below.
        val mediaPlayInfo = mediaPlayInfoByHash[mediaHash] ?: return null
        val trimInfo = mediaPlayInfo.trimInfo.copy()
        val index = mediaPlayInfos.indexOfFirst { it.hash == mediaPlayInfo.hash }

        if (index == -1) {
            throw RuntimeException("Media Time trim not found index mediaHash:${mediaPlayInfo.hash}")
        }

        // Timeline time becomes source time by multiplying by speed: 500,000 µs at speed 2.0 moves
        // the trim by 1,000,000 µs.
        val timeMicroSec = (timeInMicroSec * mediaPlayInfo.speed).toLong()

        if (mediaPlayInfo.videoResolution.isVideo) {
            if (isStart) {
                mediaPlayInfo.trimInfo.trimStartTimeUs += timeMicroSec
            } else {
                mediaPlayInfo.trimInfo.trimEndTimeUs += timeMicroSec
            }
        } else {
            // For non-video clips both drags move only the end: a start drag by +d shortens the
            // clip by d, and an end drag by +d lengthens it by d.
            if (isStart) {
                mediaPlayInfo.endTimeUs -= timeMicroSec
                mediaPlayInfo.trimInfo.trimEndTimeUs -= timeMicroSec
            } else {
                mediaPlayInfo.endTimeUs += timeMicroSec
                mediaPlayInfo.trimInfo.trimEndTimeUs += timeMicroSec
            }
        }

        applyTimeline(mediaPlayInfos, true, Timeline2.ApplyLevel.NONE, index = index)

        // The seek target sits 1 µs inside the edited edge of the clip as laid out by the pass
        // above.
        val seekTo = if (isStart) {
            mediaPlayInfo.visibleOffsetTime + 1L
        } else {
            mediaPlayInfo.visibleWorldEndTimeUs - 1L
        }

        // The playhead is stored without emitting a Timeline2.
        this.startTimeUs = seekTo

        return Triple(mediaPlayInfo, seekTo, trimInfo)
    }

    /**
     * Uses the same edge arithmetic as trimMediaPlayInfo on the clip from pipInfoAdapter, but runs
     * no pass and does not move the playhead; the current startTimeUs is returned as it is.
     */
    fun trimMediaPlayInfoAt(index: Int, timeInMicroSec: Long, isStart: Boolean): Triple<MediaPlayInfo, Long, TrimInfo>? {
        val mediaPlayInfo = getMediaPlayInfoAt(index) ?: return null
        val trimInfo = mediaPlayInfo.trimInfo.copy()

        val timeMicroSec = (timeInMicroSec * mediaPlayInfo.speed).toLong()

        if (mediaPlayInfo.videoResolution.isVideo) {
            if (isStart) {
                mediaPlayInfo.trimInfo.trimStartTimeUs += timeMicroSec
            } else {
                mediaPlayInfo.trimInfo.trimEndTimeUs += timeMicroSec
            }
        } else {
            if (isStart) {
                mediaPlayInfo.endTimeUs -= timeMicroSec
                mediaPlayInfo.trimInfo.trimEndTimeUs -= timeMicroSec
            } else {
                mediaPlayInfo.endTimeUs += timeMicroSec
                mediaPlayInfo.trimInfo.trimEndTimeUs += timeMicroSec
            }
        }

        return Triple(mediaPlayInfo, startTimeUs, trimInfo)
    }

    /**
     * Returns the previous speed and the clip, or null for an unknown hash, an unchanged speed or
     * a non-video clip; on a change, the pass reruns from the clip.
     */
    fun setMediaPlayInfoSpeed(mediaHash: Int, speed: Double): Pair<Double, MediaPlayInfo>? {
        val index = mediaPlayInfos.indexOfFirst { it.hash == mediaHash }
        if (index == -1) return null
        val mediaPlayInfo = mediaPlayInfos[index]
        // This is an exact Double comparison, so 1.0 and 1.0000001 count as different speeds.
        if (mediaPlayInfo.speed == speed) return null
        if (!mediaPlayInfo.videoResolution.isVideo) return null
        val currentSpeed = mediaPlayInfo.speed
        mediaPlayInfo.speed = speed
        applyTimeline(mediaPlayInfos, true, Timeline2.ApplyLevel.NONE, index = index)
        return Pair(currentSpeed, mediaPlayInfo)
    }

    /**
     * Copies trim start and end only for video clips, yet the pass runs from the clip either way.
     */
    fun setMediaPlayInfoTrim(mediaHash: Int, trimInfo: TrimInfo): MediaPlayInfo? {
        if (mediaPlayInfos.isEmpty()) return null
        val mediaPlayInfo = mediaPlayInfoByHash[mediaHash] ?: return null
        val index = mediaPlayInfos.indexOfFirst { it.hash == mediaPlayInfo.hash }
        if (index == -1) {
            throw RuntimeException("Media Time trim not found index mediaHash:${mediaPlayInfo.hash}")
        }
        if (mediaPlayInfo.videoResolution.isVideo) {
            mediaPlayInfo.trimInfo.trimStartTimeUs = trimInfo.trimStartTimeUs
            mediaPlayInfo.trimInfo.trimEndTimeUs = trimInfo.trimEndTimeUs
        }
        applyTimeline(mediaPlayInfos, true, Timeline2.ApplyLevel.NONE, index = index)

        return mediaPlayInfo
    }

    /**
     * Computed once and cached until a mutator clears it; an empty list counts as all muted,
     * because all over no items is true.
     */
    fun isAllMuted(): Boolean {
        if (allMutedCache == null) {
            allMutedCache = mediaPlayInfos.all { it.muteSound }
        }
        return allMutedCache!!
    }

    /**
     * Unmuting also raises a stored amp rate of 0.0 to 1.0, so a clip is not left silent after
     * unmute.
     */
    fun setAllMuted(isMuted: Boolean) {
        mediaPlayInfos.forEach {
            it.muteSound = isMuted
            if (!isMuted && it.audioAmpRate == 0.0) {
                it.audioAmpRate = 1.0
            }
        }

        allMutedCache = null
        mediaPlayInfosSubject.onNext(mediaPlayInfos.map { UpdatedMediaPlayInfo(it) })
        listener?.onPlaylistChanged(mediaPlayInfos)
        listener?.onLoading(isMuted)
    }

    /**
     * Returns the amp rate before and the effective rate after: muting at 0.8 gives (0.8, 0.0)
     * while 0.8 stays stored; unmuting a clip stored at 0.0 stores and returns 1.0.
     */
    fun toggleMute(mediaHash: Int): Pair<Double, Double>? {
        val mediaPlayInfo = mediaPlayInfoByHash[mediaHash] ?: return null
        val newMuted = !mediaPlayInfo.muteSound
        val prevAudioAmpRate = mediaPlayInfo.audioAmpRate
        mediaPlayInfo.muteSound = newMuted

        if (!newMuted && mediaPlayInfo.audioAmpRate == 0.0) {
            mediaPlayInfo.audioAmpRate = 1.0
        }

        val newAudioAmpRate = if (newMuted) 0.0 else mediaPlayInfo.audioAmpRate

        allMutedCache = null

        mediaPlayInfoSubject.onNext(UpdatedMediaPlayInfo(mediaPlayInfo))
        listener?.onPlay(mediaPlayInfo)
        return Pair(prevAudioAmpRate, newAudioAmpRate)
    }

    /**
     * A null mute changes only the amp rate; true mutes and keeps the stored rate; false unmutes
     * and stores the rate. Returns the previous and stored rates: stored 0.8, rate 0.5 and mute
     * true give (0.8, 0.8).
     */
    fun setAudioAmpRate(mediaHash: Int, audioAmpRate: Double, mute: Boolean?): Pair<Double, Double>? {
        val mediaPlayInfo = mediaPlayInfoByHash[mediaHash] ?: return null
        val prevAudioAmpRate = mediaPlayInfo.audioAmpRate

        when (mute == null) {
            true -> {
                mediaPlayInfo.audioAmpRate = audioAmpRate
            }
            else -> {
                mediaPlayInfo.muteSound = mute
                if (!mute) {
                    mediaPlayInfo.audioAmpRate = audioAmpRate
                }
            }
        }

        allMutedCache = null

        mediaPlayInfoSubject.onNext(UpdatedMediaPlayInfo(mediaPlayInfo))
        listener?.onPlay(mediaPlayInfo)
        return Pair(prevAudioAmpRate, mediaPlayInfo.audioAmpRate)
    }

    fun isEmpty(): Boolean {
        return mediaPlayInfos.isEmpty()
    }

    fun notifyMediaPlayInfo(hash: Int) {
        getMediaPlayInfoByHash(hash)?.let { mediaPlayInfo ->
            listener?.onPlay(mediaPlayInfo)
        }
    }

    /**
     * Calls onPlay from startIndex to endIndex, or to the last clip when endIndex is null; indices
     * outside the list are skipped.
     */
    fun notifyMediaPlayInfoRange(startIndex: Int, endIndex: Int?) {
        val mLastIndex = endIndex ?: mediaPlayInfos.lastIndex
        (startIndex..mLastIndex).forEach { i ->
            mediaPlayInfos.getOrNull(i)?.let { mediaPlayInfo ->
                listener?.onPlay(mediaPlayInfo)
            }
        }
    }

    /**
     * Returns the path read back from the clip after setting it, together with its mute flag; the
     * mute cache is left alone because mute does not change.
     */
    fun setVoiceChange(mediaHash: Int, voiceChangeAssetPath: String, assetHash: Long?): Pair<String?, Boolean>? {
        val mediaPlayInfo = mediaPlayInfoByHash[mediaHash] ?: return null
        mediaPlayInfo.setVoiceChangeAssetPath(voiceChangeAssetPath)
        mediaPlayInfo.voiceChangeAssetId = assetHash

        mediaPlayInfoSubject.onNext(UpdatedMediaPlayInfo(mediaPlayInfo))
        listener?.onPlay(mediaPlayInfo)
        return Pair(mediaPlayInfo.getVoiceChangeAssetPath(), mediaPlayInfo.muteSound)
    }

    /**
     * Emits the whole list as it stands, with no pass and no listener call.
     */
    fun notifyMediaPlayInfosChanged() {
        mediaPlayInfosSubject.onNext(mediaPlayInfos.map { UpdatedMediaPlayInfo(it) })
        trimAdapter.release()
    }

    /**
     * The canvas mode the sub menus follow: 0 while the project has no clip (nothing to copy,
     * delete, rotate or scale), 1 otherwise.
     */
    fun getCanvasMode(): Int = if (getMediaPlayInfoCount() == 0) 0 else 1
}
