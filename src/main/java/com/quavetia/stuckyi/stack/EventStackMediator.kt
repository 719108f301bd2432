/*
 * Records editor changes (trims, the media list, a duration value and a boolean flag) into
 * numbered undo frames and replays them on undo and redo. Each recording callback opens a frame
 * through pushNewState when currentId is null, adds items to that frame, and adds them to a
 * per-kind StackItemIndex. commitState labels and closes the frame. Undo and redo rebuild a frame
 * and hand it to the registered handler, which must call onFinish to resume recording. The
 * ignoreEvents flag gates every recorder, and the two subjects publish stack counts to the UI.
 */
package com.quavetia.stuckyi.stack

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.media.model.DecorationTrim
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import unnamed.ErrorLog
import unnamed.MediaPlaybackListener
import unnamed.MediaTimelineManager
import unnamed.TrimManager
import javax.inject.Inject

/**
 * A lifecycle observer registered in init clears the undo history and ids when the owner is
 * destroyed.
 */
class EventStackMediator @Inject constructor(lifecycleOwner: LifecycleOwner): MediaPlaybackListener {

    /**
     * Baseline snapshot with stackId -1, built once by initRootFrame. applyState falls back to it
     * when an item has no record, and trimOverflow merges evicted frames into it.
     */
    private var rootFrame: EventStack? = null
    /**
     * Id of the frame now receiving events. It is null between commits, so the next event opens a
     * new frame.
     */
    private var currentId: Long? = null
    /**
     * Id of the newest kept undo frame, or null when there is none; undo does nothing while it is
     * null.
     */
    private var lastId: Long? = null
    /**
     * Starts true, so nothing is recorded until startRecording. Restores set it true again, and it
     * is cleared only when a handler calls onFinish.
     */
    private var ignoreEvents: Boolean = true
    /**
     * Holds a single saved value, so a second pushIgnoreEvents overwrites the first one.
     */
    private var savedIgnoreEvents: Boolean? = null
    /**
     * trimOverflow evicts the oldest frame once the total frame count across undo and redo reaches
     * this value, or items reach maxItemCount.
     */
    private var maxStackCount = 100
    private var maxItemCount = 5000
    /**
     * Only ever set to true, by commitState.
     */
    private var stopped = false
    @Inject
    lateinit var dataStore: DebugSettings
    /**
     * Receives the rebuilt frame, addUnfreeze, loop and an onFinish callback. Undo and applyState
     * do nothing while it is null.
     */
    private var stackHandler: ((EventStack, Boolean, Boolean, onFinish: () -> Unit) -> Unit)? = null
    /**
     * Required by redo, which returns early while it is null.
     */
    private var onRestore: ((EventStack, onFinish: () -> Unit) -> Unit)? = null

    // undo/redo stacks
    private val undoStates = LinkedHashMap<Long, EventStack>()
    /**
     * Keyed by frame id. redo takes the smallest key, which is the most recently undone frame, and
     * pushNewState clears the map because a new edit starts a new branch.
     */
    private val redoStates = LinkedHashMap<Long, EventStack>()
    /**
     * Per-kind records fed by every recorder and by redo. They are pruned by stack id on undo,
     * finishCurrent and overflow; applyState reads the latest entry per item id.
     */
    private val trimRecords = StackItemIndex<StackItem.Trim>()
    private val mediaRecords = StackItemIndex<StackItem.Media>()
    private val valueRecords = StackItemIndex<StackItem.Ratio>()
    private val flagRecords = StackItemIndex<StackItem.Mute>()
    /**
     * The default State(0, 0) gives new subscribers a count at once. Converting with LATEST keeps
     * only the newest state for a slow consumer.
     */
    private val undoSubject: Subject<State> = BehaviorSubject.createDefault(State(0, 0))
    private val redoSubject: Subject<State> = BehaviorSubject.createDefault(State(0, 0))
    private val undoFlowableSource = undoSubject.toFlowable(BackpressureStrategy.LATEST)
    private val redoFlowableSource = redoSubject.toFlowable(BackpressureStrategy.LATEST)
    private var trimsProvider: (() -> List<Trim<*>>)? = null
    private var mediaInfoProvider: (() -> List<MediaPlayInfo>)? = null
    private var durationProvider: (() -> Double)? = null
    private var flagProvider: (() -> Boolean)? = null
    /**
     * Maps a media hash to the value stored as the item's prevHash.
     */
    private var orderMapper: ((Int) -> Int?)? = null
    private var trimFilter: ((Trim<*>) -> Boolean)? = null
    private var mediaInfoFilter: ((MediaPlayInfo) -> Boolean)? = null


    init {
        lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
            fun onAny(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_DESTROY -> unbindSelf()
                    else -> {}
                }
            }
        })
    }

    @Inject
    fun reset() {
    }

    /**
     * Undo and redo emit forceDisable = true while they run, to block the button. For example,
     * State(3, null, true).isAvailable() is false, while State(3, null) is true.
     */
    data class State(private val stackCount: Int, private val itemCount: Int?, private val forceDisable: Boolean = false) {
        fun isAvailable(): Boolean {
            return stackCount > 0 && !forceDisable
        }

        fun getItemCount(): Int? {
            return itemCount
        }

        fun getStackCount(): Int {
            return stackCount
        }
    }

    /**
     * Both return null, so every emitted State carries a null item count.
     */
    private fun emptyStackCount(): Int? = null
    private fun emptyItemCount(): Int? = null

    fun undoFlowable(): Flowable<State> = undoFlowableSource

    fun redoFlowable(): Flowable<State> = redoFlowableSource

    fun setTrimsProvider(provider: (() -> List<Trim<*>>)?) {
        this.trimsProvider = provider
    }

    fun setMediaInfoProvider(provider: (() -> List<MediaPlayInfo>)?) {
        this.mediaInfoProvider = provider
    }

    fun setDurationProvider(provider: (() -> Double)?) {
        durationProvider = provider
    }

    fun setFlagProvider(provider: (() -> Boolean)?) {
        flagProvider = provider
    }

    fun setOrderMapper(mapper: ((Int) -> Int?)?) {
        orderMapper = mapper
    }

    fun setTrimFilter(filter: ((Trim<*>) -> Boolean)?) {
        trimFilter = filter
    }

    fun setMediaInfoFilter(filter: ((MediaPlayInfo) -> Boolean)?) {
        mediaInfoFilter = filter
    }

    /**
     * Walks the inclusive id range and skips ids with no frame, such as removed empty frames. For
     * example, 2..5 with 3 missing calls func for 2, 4 and 5.
     */
    fun forEachState(startStackId: Long, endStackId: Long, func: (EditorLabel, Long) -> Unit) {
        if (startStackId > endStackId) return
        for (stackId in startStackId..endStackId) {
            val state = undoStates[stackId] ?: continue
            func(state.type, stackId)
        }
    }

    /**
     * Returns -1 when no frame has been committed or all frames were undone.
     */
    fun getLastId() = lastId ?: -1L

    fun getRootFrame(): EventStack? = rootFrame

    fun canUndo(): Boolean {
        return undoStates.isNotEmpty()
    }

    fun canRedo(): Boolean {
        return redoStates.isNotEmpty()
    }

    /**
     * Runs only once. It snapshots whatever the providers return at that moment as items of frame
     * -1, copying media info and trims; any provider left null is skipped.
     */
    private fun initRootFrame() {
        if (rootFrame != null) {
            return
        }
        rootFrame = EventStack(-1, EditorLabel.SnapshotLabel)
        val rootFrame = rootFrame!!
        mediaInfoProvider?.invoke()?.forEach {
            val orderHash = orderMapper?.invoke(it.hash)
            rootFrame.addItem(
                StackItem.Media(it.hash, it.copy(), orderHash, rootFrame.stackId)
            )
        }
        trimsProvider?.invoke()?.forEach {
            rootFrame.addItem(
                StackItem.Trim(it.stackItemId, it.copy(), it.type, rootFrame.stackId)
            )
        }
        durationProvider?.invoke()?.let {
            rootFrame.addItem(
                StackItem.Ratio(it, rootFrame.stackId)
            )
        }
        flagProvider?.invoke()?.let {
            rootFrame.addItem(
                StackItem.Mute(it, rootFrame.stackId)
            )
        }
    }

    /**
     * Clears only the undo map and the ids. Redo frames and the per-kind records are left as they
     * are.
     */
    private fun unbindSelf() {
        Log.d(TAG, "unbindSelf")
        undoStates.clear()
        currentId = null
        lastId = null
    }

    /**
     * Rebuilds a frame holding one item per entry in state. Each payload is copied from the newest
     * record, or from the root frame, or is left null when neither has the id. Copies keep the
     * handler from changing stored records. ignoreEvents stays true until the handler calls
     * onFinish, so the handler's own edits are not recorded.
     */
    private fun applyState(stackId: Long, state: EventStack, addUnfreeze: Boolean, loop: Boolean) {
        if (stackHandler == null) {
            return
        }
        ignoreEvents = true
        val newStackFrame = EventStack(stackId, state.type)
        state.items.forEach { item ->
            // take the latest recorded item, falling back to the root frame's snapshot
            val dstItem = when (item) {
                is StackItem.Trim -> trimRecords.getLastOrCreate(item.id) {
                    rootFrame?.items?.firstOrNull { (it is StackItem.Trim) && (it.id == item.id) } as? StackItem.Trim
                }?.let { it.copy(trim = it.trim?.copy(), stackId = newStackFrame.stackId) } ?: StackItem.Trim(item.id, null, item.trimType, newStackFrame.stackId)
                is StackItem.Media -> mediaRecords.getLastOrCreate(item.hash) {
                    rootFrame?.items?.firstOrNull { (it is StackItem.Media) && (it.hash == item.hash) } as? StackItem.Media
                }?.let { it.copy(info = it.info?.copy(), stackId = newStackFrame.stackId) } ?: StackItem.Media(item.hash, null, null, newStackFrame.stackId)
                is StackItem.Ratio -> valueRecords.getLastOrCreate(item.id) {
                    rootFrame?.items?.firstOrNull { it is StackItem.Ratio && it.id == item.id } as? StackItem.Ratio
                }?.copy(stackId = newStackFrame.stackId) ?: StackItem.Ratio(null, newStackFrame.stackId)
                is StackItem.Mute -> flagRecords.getLastOrCreate(item.id) {
                    rootFrame?.items?.firstOrNull { it is StackItem.Mute && it.id == item.id } as? StackItem.Mute
                }?.copy(stackId = newStackFrame.stackId) ?: StackItem.Mute(null, newStackFrame.stackId)
            }
            newStackFrame.items.add(dstItem)
        }
        // addUnfreeze and loop are passed through unchanged; undo passes false/true, finishCurrent
        // passes true/doRestore.
        stackHandler?.invoke(newStackFrame, addUnfreeze, loop) {
            ignoreEvents = false
        }
    }

    /**
     * Opens a new frame. It makes sure the root exists, drops the previous open frame if it
     * collected nothing, and numbers the new frame from lastId rather than currentId. lastId
     * itself is updated only on commit.
     */
    private fun pushNewState(): Long {
        initRootFrame()
        currentId?.let { removeIfEmpty(it) }
        // With lastId 4 the new frame is 5; with no frames it is 0.
        val nextId = (lastId ?: -1) + 1
        currentId = nextId
        undoStates[nextId] = EventStack(nextId)
        redoStates.clear()
        redoSubject.onNext(State(redoStates.size, emptyItemCount()))
        return nextId
    }

    /**
     * Keeps frames that hold at least one item. A missing frame is left alone.
     */
    private fun removeIfEmpty(targetId: Long) {
        if (undoStates[targetId]?.items?.isEmpty() == true) {
            undoStates.remove(targetId)
        }
    }

    /**
     * Evicts at most one frame per call: the oldest undo frame. Its items are merged into
     * rootFrame so the baseline moves forward, and their records are dropped. Redo frames count
     * toward the limits but are never evicted here.
     */
    private fun trimOverflow() {
        // 1. 校验
        val currentStackCount = undoStates.size + redoStates.size
        val currentItemCount = undoStates.values.sumOf { it.items.size } + redoStates.values.sumOf { it.items.size }
        if (currentStackCount < maxStackCount && currentItemCount < maxItemCount) {
            return
        }
        val oldestId = undoStates.keys.minOrNull() ?: return
        val oldestRoot = undoStates.remove(oldestId)
        if (oldestRoot == null) {
            return
        }
        val newRootFrame = rootFrame ?: return
        try {
            newRootFrame.mergeFrom(oldestRoot)

            // 重排
            var orderCount = 0
            var lastOrder: Int? = null
            newRootFrame.items.asSequence()
                .filterIsInstance<StackItem.Media>()
                .filter { it.info != null }
                .sortedBy { it.info!!.order }
                .forEach {
                    it.info!!.order = orderCount
                    it.prevHash = lastOrder
                    lastOrder = it.hash
                    orderCount++
                }
            // The evicted frame's state now lives in rootFrame, so its records are no longer
            // needed.
            trimRecords.removeByStackId(oldestId, null)
            mediaRecords.removeByStackId(oldestId, null)
            valueRecords.removeByStackId(oldestId, null)
            flagRecords.removeByStackId(oldestId, null)
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorLog.logError(e)
        }
    }

    /**
     * Closes the open frame. It applies the label, drops the frame if empty, moves lastId to the
     * newest kept id, then checks the caps before publishing the undo count.
     */
    fun commitState(type: EditorLabel) {
        stopped = true
        if (currentId != null) {
            // Sets the label, then drops the state if it has no items. lastId takes the newest kept id.
            undoStates[currentId!!]?.type = type
            removeIfEmpty(currentId!!)
            lastId = undoStates.keys.maxOrNull()
        }
        currentId = null
        trimOverflow()
        undoSubject.onNext(State(undoStates.size, emptyStackCount()))
    }

    /**
     * Moves the most recently undone frame back onto the undo map, re-adds its items to the
     * records, and sends copies to onRestore. For example, after undoing 5 and then 4, redo
     * restores 4 first.
     */
    fun redo() {
        onRestore ?: return
        val nextId = redoStates.keys.minOrNull() ?: return
        val nextState = redoStates.remove(nextId) ?: return
        ignoreEvents = true
        // Publishes a disabled redo state while the restore runs; the real count is sent at the
        // end.
        redoSubject.onNext(State(redoStates.size, emptyItemCount(), true))
        undoStates[nextState.stackId] = nextState
        lastId = undoStates.keys.maxOrNull()
        undoSubject.onNext(State(undoStates.size, emptyStackCount()))
        try {
            val newStackFrame = EventStack(nextState.stackId, nextState.type)
            nextState.items.forEach { item ->
                val dstItem = when (item) {
                    is StackItem.Trim -> {
                        // Re-adding the records lets a later undo prune them by this frame's id
                        // again.
                        trimRecords.add2(item)
                        StackItem.Trim(item.id, item.trim?.copy(), item.trimType, newStackFrame.stackId)
                    }
                    is StackItem.Media -> {
                        mediaRecords.add2(item)
                        StackItem.Media(item.hash, item.info?.copy(), item.prevHash, newStackFrame.stackId)
                    }
                    is StackItem.Ratio -> {
                        valueRecords.add2(item)
                        StackItem.Ratio(item.ratio, newStackFrame.stackId)
                    }
                    is StackItem.Mute -> {
                        flagRecords.add2(item)
                        StackItem.Mute(item.mute, newStackFrame.stackId)
                    }
                }
                newStackFrame.items.add(dstItem)
            }
            onRestore?.invoke(newStackFrame) {
                ignoreEvents = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorLog.logError(e)
        }
        redoSubject.onNext(State(redoStates.size, emptyItemCount()))
    }

    /**
     * Removes every frame with id at or above lastId, including an open uncommitted frame numbered
     * after it, and prunes their records. Only the lastId frame goes to redo. For example, with
     * lastId 4 and open frame 5, both are removed, 4 is kept for redo and 5 is discarded.
     */
    fun undo() {
        if (stackHandler == null || lastId == null) {
            return
        }
        undoSubject.onNext(State(undoStates.size, emptyStackCount(), true))
        try {
            val lastRedoId = lastId!!
            val undoState = undoStates[lastRedoId]
            undoStates.keys.filter { it >= lastRedoId }.forEach {
                undoStates.remove(it)
                // 清除
                trimRecords.removeByStackId(it, null)
                mediaRecords.removeByStackId(it, null)
                valueRecords.removeByStackId(it, null)
                flagRecords.removeByStackId(it, null)
            }
            currentId = null
            lastId = undoStates.keys.maxOrNull()
            // The frame may be missing if it was never stored; the removals still happen and only
            // the count is published.
            if (undoState == null) {
                undoSubject.onNext(State(undoStates.size, emptyStackCount()))
                return
            }
            redoStates[lastRedoId] = undoState
            redoSubject.onNext(State(redoStates.size, emptyItemCount()))
            // Runs after pruning, so the newest records come from earlier frames or the root,
            // which yields the pre-undo values.
            applyState(lastRedoId, undoState, false, true)
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorLog.logError(e)
        }
        undoSubject.onNext(State(undoStates.size, emptyStackCount()))
    }

    /**
     * Stores only the trim id and type with a null payload. replaceTrim stores a copy of the trim
     * instead. A later event for the same stackItemId replaces the earlier item in this frame.
     */
    fun recordTrim(trim: Trim<*>) {
        if (ignoreEvents) {
            return
        }
        // A null filter accepts every trim; only an explicit false rejects one.
        if (trimFilter?.invoke(trim) == false) {
            return
        }
        // The first accepted event after a commit opens a new frame.
        val id = currentId ?: pushNewState()
        val currentState = undoStates[id] ?: return
        val stackItem = StackItem.Trim(trim.stackItemId, null, trim.type, currentState.stackId)
        currentState.items.removeAll { (it is StackItem.Trim) && (it.stackItemId == stackItem.stackItemId) }
        currentState.addItem(stackItem)
        trimRecords.add2(stackItem)
    }

    fun replaceTrim(trim: Trim<*>) {
        if (ignoreEvents) {
            return
        }
        if (trimFilter?.invoke(trim) == false) {
            return
        }
        val id = currentId ?: pushNewState()
        val currentState = undoStates[id] ?: return
        val copiedItem = trim.copy()
        val stackItem = StackItem.Trim(copiedItem.stackItemId, copiedItem, copiedItem.type, currentState.stackId)
        currentState.items.removeAll { (it is StackItem.Trim) && (it.id == stackItem.id) }
        currentState.addItem(stackItem)
        trimRecords.add2(stackItem)
    }

    /**
     * With a filter set, only trims for which it returns true are kept. An empty result still
     * opens a frame, which removeIfEmpty drops later.
     */
    fun recordTrims(trims: List<Trim<*>>) {
        if (ignoreEvents) {
            return
        }
        val filteredItems = if (trimFilter == null) {
            trims
        } else {
            trims.filter { trimFilter?.invoke(it) == true }
        }
        val id = currentId ?: pushNewState()
        val currentState = undoStates[id] ?: return
        val stackItems = filteredItems.map { StackItem.Trim(it.stackItemId, null, it.type, currentState.stackId) }
        currentState.items.removeAll { (it is StackItem.Trim) && (stackItems.any { stackItem -> stackItem.id == it.id }) }
        currentState.addItems(stackItems)
        trimRecords.addAll(stackItems)
    }

    fun replaceTrims(trims: List<Trim<*>>) {
        if (ignoreEvents) {
            return
        }
        val filteredItems = if (trimFilter == null) {
            trims
        } else {
            trims.filter { trimFilter?.invoke(it) == true }
        }
        val id = currentId ?: pushNewState()
        val currentState = undoStates[id] ?: return
        val stackItems = filteredItems.map { StackItem.Trim(it.stackItemId, it.copy(), it.type, currentState.stackId) }
        currentState.items.removeAll { (it is StackItem.Trim) && (stackItems.any { stackItem -> stackItem.id == it.id }) }
        currentState.addItems(stackItems)
        trimRecords.addAll(stackItems)
    }

    /**
     * Discards the open frame and its records. With autoRestore, the frame's items are rebuilt
     * from the remaining records and root, rolling back the uncommitted edits; doRestore is passed
     * as loop.
     */
    fun finishCurrent(autoRestore: Boolean, doRestore: Boolean) {
        val removed = currentId ?: return
        try {
            val currentState = undoStates.remove(removed)
            trimRecords.removeByStackId(removed, null)
            mediaRecords.removeByStackId(removed, null)
            valueRecords.removeByStackId(removed, null)
            flagRecords.removeByStackId(removed, null)
            if (autoRestore && currentState != null) {
                applyState(removed, currentState, true, doRestore)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorLog.logError(e)
        }
        currentId = null
        lastId = undoStates.keys.maxOrNull()
        undoSubject.onNext(State(undoStates.size, emptyStackCount()))
    }

    /**
     * Has no body.
     */
    fun setTimelineManager(timelineManager: MediaTimelineManager?) {

    }

    /**
     * Keeps one duration item per frame by replacing an earlier one with the same id.
     */
    fun recordDuration(duration: Double) {
        if (ignoreEvents) {
            return
        }
        val id = currentId ?: pushNewState()
        val currentState = undoStates[id] ?: return
        val stackItem = StackItem.Ratio(duration, currentState.stackId)
        currentState.items.removeAll { (it is StackItem.Ratio) && (it.id == stackItem.id) }
        currentState.addItem(stackItem)
        valueRecords.add2(stackItem)
    }

    /**
     * A media item with null info records the removal of that hash.
     */
    override fun onRemove(hash: Int) {
        if (ignoreEvents) {
            return
        }
        val id = currentId ?: pushNewState()
        val currentState = undoStates[id] ?: return
        val stackItem = StackItem.Media(hash, null, null, currentState.stackId)
        currentState.items.removeAll { (it is StackItem.Media) && (it.hash == stackItem.hash) }
        currentState.addItem(stackItem)
        mediaRecords.add2(stackItem)
    }

    /**
     * The loading flag is stored as a Mute item, one per frame.
     */
    override fun onLoading(isLoading: Boolean) {
        if (ignoreEvents) {
            return
        }
        val id = currentId ?: pushNewState()
        val currentState = undoStates[id] ?: return
        val stackItem = StackItem.Mute(isLoading, currentState.stackId)
        currentState.items.removeAll { (it is StackItem.Mute) && (it.id == stackItem.id) }
        currentState.addItem(stackItem)
        flagRecords.add2(stackItem)
    }

    /**
     * Items from an earlier event with the same hash in this frame are replaced by the new copies.
     */
    override fun onPlaylistChanged(mediaInfos: List<MediaPlayInfo>) {
        if (ignoreEvents) {
            return
        }
        val filteredItems = if (mediaInfoFilter == null) {
            mediaInfos
        } else {
            mediaInfos.filter { mediaInfoFilter!!(it) }
        }
        val id = currentId ?: pushNewState()
        val currentState = undoStates[id] ?: return
        val stackItems = filteredItems.map {
            val orderHash = orderMapper?.invoke(it.hash)
            StackItem.Media(it.hash, it.copy(), orderHash, currentState.stackId)
        }
        currentState.items.removeAll { (it is StackItem.Media) && (stackItems.any { stackItem -> stackItem.hash == it.hash }) }
        currentState.addItems(stackItems)
        mediaRecords.addAll(stackItems)
    }

    override fun onPlay(mediaInfo: MediaPlayInfo) {
        if (ignoreEvents) {
            return
        }
        if (mediaInfoFilter?.invoke(mediaInfo) == false) {
            return
        }
        val id = currentId ?: pushNewState()
        val currentState = undoStates[id] ?: return
        val orderHash = orderMapper?.invoke(mediaInfo.hash)
        val stackItem = StackItem.Media(mediaInfo.hash, mediaInfo.copy(), orderHash, currentState.stackId)
        currentState.items.removeAll { (it is StackItem.Media) && (it.hash == stackItem.hash) }
        currentState.addItem(stackItem)
        mediaRecords.add2(stackItem)
    }

    /**
     * If the frame already holds an item for this hash, its stored info is passed to update, its
     * prevHash is refreshed, and it is re-added without a new record entry. Otherwise a copy of
     * mediaInfo is recorded.
     */
    override fun onPrepare(mediaInfo: MediaPlayInfo, update: (MediaPlayInfo) -> Unit) {
        if (ignoreEvents) {
            return
        }
        if (mediaInfoFilter?.invoke(mediaInfo) == false) {
            return
        }
        val id = currentId ?: pushNewState()
        val currentState = undoStates[id] ?: return
        val preStackItem = currentState.items.firstOrNull { (it is StackItem.Media) && (it.hash == mediaInfo.hash) }
        if (preStackItem != null) {
            currentState.items.remove(preStackItem)
        }
        (preStackItem as? StackItem.Media)?.run {
            info?.let(update)
            prevHash = orderMapper?.invoke(this.hash)
            currentState.addItem(this)
        } ?: run {
            val orderHash = orderMapper?.invoke(mediaInfo.hash)
            val stackItem = StackItem.Media(mediaInfo.hash, mediaInfo.copy(), orderHash, currentState.stackId)
            currentState.addItem(stackItem)
            mediaRecords.add2(stackItem)
        }
    }

    /**
     * Pair each call with popIgnoreEvents; nested pushes lose the outer saved value.
     */
    fun pushIgnoreEvents(value: Boolean) {
        this.savedIgnoreEvents = ignoreEvents
        ignoreEvents = value
    }

    /**
     * Without a saved value the flag is left unchanged.
     */
    fun popIgnoreEvents() {
        savedIgnoreEvents?.let {
            ignoreEvents = it
        }
        savedIgnoreEvents = null
    }

    fun setOnRestore(listener: ((EventStack, onFinish: () -> Unit) -> Unit)?) {
        this.onRestore = listener
    }

    fun setStackHandler(listener: ((EventStack, Boolean, Boolean, onFinish: () -> Unit) -> Unit)?) {
        stackHandler = listener
    }

    companion object {
        private const val TAG = "EventStackMediator"
    }

    /**
     * Gathers the trims recorded under stackId plus the root frame's trims. It then sets the
     * texture id to -1 and clears the bitmap on every DecorationTrim whose texture id is in the
     * list. Trims already at -1 are skipped.
     */
    fun removeTextures(stackId: Int, removeTextureIds: List<Int>) {
        if (removeTextureIds.isEmpty()) {
            return
        }
        val items = (trimRecords.getItems(stackId) ?: emptyList()) +
                (rootFrame?.items?.filterIsInstance<StackItem.Trim>() ?: emptyList())
        if (items.isEmpty()) {
            return
        }
        items
            .asSequence()
            .mapNotNull { item -> item.trim }
            .filterIsInstance<DecorationTrim>()
            .filter { trim ->
                trim.displayObject.textureId != -1 && trim.displayObject.textureId in removeTextureIds
            }
            .forEach { trim ->
                trim.displayObject.textureId = -1
                trim.displayObject.bitmap = null
            }
    }

    /**
     * Builds the root snapshot before enabling recording, so the baseline holds the state from
     * before the first event.
     */
    fun startRecording() {
        initRootFrame()
        ignoreEvents = false
    }

    fun isStopped(): Boolean {
        return stopped
    }

    /**
     * Counts frames in the inclusive range whose label passes the filter, skipping missing ids.
     * The loop stops on equality with endId. For example, 3..5 with frames 3 and 5 both matching
     * returns 2.
     */
    fun countMatching(startId: Long, endId: Long, filter: (EditorLabel) -> Boolean): Int {
        if (startId > endId) {
            return 0
        }
        var count = 0
        var i = startId
        while (true) {
            val state = undoStates[i]
            if (state != null && filter(state.type)) {
                count += 1
            }
            if (i == endId) {
                break
            }
            i += 1L
        }
        return count
    }

    /**
     * Has no body.
     */
    fun setTrimManager(trimManager: TrimManager?) {
    }

}
