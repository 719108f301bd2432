/*
 * Holds edit trims in TrimManager2 stores inside trimMap: one store under TIME_BASE_STORE_KEY for
 * time-based trims and one per media hash for media-based trims, each created on first use by
 * getOrCreateStore. The snapshot builders read the given media's store and the time store for one
 * play position and sort what is visible into a TrimGroupHolder. That holder carries decoder-level
 * trims, drawable trims ending with a shared SurfaceTrim, an optional transition with the trims it
 * takes along, and detection, mask and cache flags. Editing methods add, shift, rekey, merge and
 * shorten trims in place, and several report the changes to an EventStackMediator that is also
 * handed to every store. Frame index, time and readiness queries go to a swappable strategy over
 * the time store, and the class also keeps the player's decoded frames and progress.
 */
package unnamed

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.CoverTrimType
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant.Companion.TIME_BASE_STORE_KEY
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimStoreType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.SurfaceTrim
import com.quavetia.stuckyi.media.model.DecoderDrawable
import com.quavetia.stuckyi.media.model.EffectDrawAnchor
import com.quavetia.stuckyi.media.model.EffectDrawable
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.media.model.TransitionTrim
import com.quavetia.stuckyi.stack.EventStackMediator
import java.util.concurrent.ConcurrentHashMap
import io.reactivex.Single

/**
 * 编辑帧管理类
 */
class TrimManager {

    // 存储刷子、滤镜等帧的map
    val trimMap = ConcurrentHashMap<Int, TrimManager2>()
    /**
     * Handed to each store that getOrCreateStore creates, and used here to record removed or
     * changed trims. It stays null until setEventStackMediator is called, and while it is null the
     * recording calls are skipped.
     */
    private var eventStackMediator: EventStackMediator? = null
    /**
     * Starts as hierarchyStrategy, and setStrategyEnabled swaps it between coverStrategy and
     * hierarchyStrategy. applyStrategy, computeTimeValue, isTrimAvailable and computeIndex all go
     * through whichever strategy is current, always against the time store.
     */
    private var trimStrategy: FrameCallback = hierarchyStrategy
    /**
     * Created once, from the MediaPlayInfo of the first snapshot call, and then reused by every
     * later snapshot for any media. clearAll does not reset it.
     */
    var surfaceTrim: SurfaceTrim? = null
        private set

    /**
     * 获取事件栈管理类
     */
    fun getEventStackMediator(): EventStackMediator? = eventStackMediator

    /**
     * 通知所有存储池帧已变化
     */
    fun resetAllStores() {
        // Only notifies stores already in trimMap; it creates none.
        trimMap.values.forEach { it.notifyTrimsChanged() }
    }

    /**
     * 移除指定视频槽位数据
     */
    fun removeStore(hash: Int) {
        // remove returns the dropped store or null, so an unknown hash does nothing. Each trim of
        // a dropped store is passed to recordTrim after the store has left the map.
        trimMap.remove(hash)?.trims?.forEach {
            eventStackMediator?.recordTrim(it)
        }
    }

    /**
     * 应用
     */
    fun applyStrategy(isCover: Boolean) {
        // The time store is created here if absent. This only feeds the current strategy; choosing
        // the strategy is done by setStrategyEnabled.
        val timeStore = getOrCreateStore(TIME_BASE_STORE_KEY)
        trimStrategy.updateState(timeStore, isCover)
    }

    /**
     * 设置刷子、滤镜等帧
     */
    fun addTrims(trims: List<Trim<*>>) {
        // Holds the ids already placed in this call. Duplicates are dropped only within the given
        // list, so a trim whose id already sits in a store from an earlier call is still passed to
        // addTrim.
        val cache = HashSet<Int>()
        trims.forEach { trim ->
            // 此处需要进行排重处理
            if (!cache.contains(trim.id)) {
                // Only MEDIA_BASE trims go to the store keyed by their own anchor.mediaKey, and
                // every other store type lands in the time store. addTrim tests TIME_BASE instead,
                // so the two methods route the remaining store types differently.
                if (trim.type.storeType == TrimStoreType.MEDIA_BASE) {
                    val key = trim.anchor.mediaKey
                    getOrCreateStore(key).addTrim(trim, false)
                } else {
                    val timeStore = getOrCreateStore(TIME_BASE_STORE_KEY)
                    timeStore.addTrim(trim, false)
                }
                // The id is marked only after the trim is added, so the first trim with a given id
                // wins. For example, ids [4, 7, 4] add the first 4 and 7 and skip the second 4.
                cache.add(trim.id)
            }
        }
    }

    /**
     * 对帧进行排序
     */
    @Synchronized
    fun syncTimeBase() {
        // Locks on this manager and sorts only the time store; media stores keep their order.
        getOrCreateStore(TIME_BASE_STORE_KEY).sortTrims()
    }

    /**
     * 向时间存储池传入时间
     */
    fun updateTimeBase(timeUs: Long) {
        // Passes the world time to the time store's trimToWorldEndTime; no media store is touched.
        getOrCreateStore(TIME_BASE_STORE_KEY).trimToWorldEndTime(timeUs)
    }

    /**
     * 偏移帧
     */
    fun shiftTrimsInTimeBase(shiftDistance: Long, filter: (trim: Trim<*>) -> Boolean) {
        val timeBaseStore = getOrCreateStore(TIME_BASE_STORE_KEY)
        // The filter sees only the time store's trims, so trims in media stores are never shifted.
        val list = timeBaseStore.trims.filter(filter)
        list.forEach {
            // Nothing here bounds the result, and a negative shift moves the start earlier:
            // 2_000_000 plus -500_000 gives 1_500_000. The time store is not re-sorted here;
            // syncTimeBase is the method that sorts it.
            it.anchor.startPresentationTimeUsInWorld += shiftDistance
            // Each trim is reported to the mediator after its own start has changed, one call per
            // trim.
            eventStackMediator?.replaceTrim(it)
        }
    }

    /**
     * 取出所有存储池中的帧并设置其顺序
     */
    fun collectAllTrims(): List<Trim<*>> {
        val allTrims = mutableListOf<Trim<*>>()
        trimMap.values.forEach {
            // The size before this store's trims are appended is the offset for their order, so
            // orders run on across stores without gaps. A first store with 3 trims gets 0, 1 and
            // 2, and the next store's first trim gets 3. Store order follows the map's iteration
            // order.
            val size = allTrims.size
            allTrims.addAll(
                it.trims.mapIndexed { index, trim ->
                    trim.order = index + size
                    // Sets order on the trim object itself; the returned list holds the same
                    // objects.
                    trim
                }
            )
        }
        return allTrims
    }

    /**
     * 查询当前世界坐标内所绘制处于显示状态的帧
     */
    fun buildSnapshotSingle(
        mediaPlayInfo: MediaPlayInfo,
        localTimeUs: Long,
        minimal: Boolean = false,
        decoderId: Int?,
        excludedId: Int?,
        coverTrimType: CoverTrimType = CoverTrimType.NONE
    ): Single<TrimGroupHolder> {
        // The work runs only when the Single is subscribed, on whatever scheduler the caller
        // supplies. The media store for mediaPlayInfo.hash is looked up, or created, at that
        // moment.
        return Single.fromCallable {
            buildSnapshotInternal(
                localTimeUs,
                mediaPlayInfo,
                getOrCreateStore(mediaPlayInfo.hash),
                minimal,
                decoderId,
                excludedId,
                coverTrimType
            )
        }

    }

    /**
     * 查询当前世界坐标内所绘制处于显示状态的帧,同步方法
     */
    fun buildSnapshot(
        mediaPlayInfo: MediaPlayInfo,
        localTimeUs: Long,
        minimal: Boolean = false,
        decoderId: Int?,
        excludedId: Int?,
        coverTrimType: CoverTrimType = CoverTrimType.NONE
    ): TrimGroupHolder {
        // Same work as buildSnapshotSingle, run at once on the calling thread.
        return buildSnapshotInternal(
            localTimeUs,
            mediaPlayInfo,
            getOrCreateStore(mediaPlayInfo.hash),
            minimal,
            decoderId,
            excludedId,
            coverTrimType
        )
    }

    /**
     * 查询指定相对时间下，显示的绘制帧。
     *
     * 该方法会根据不同类型的绘制帧进行分类处理，包括解码器帧、效果帧、特效帧等，
     * 同时处理封面帧等特殊帧类型。
     *
     * @param localTimeUs 相对于当前媒体开始的时间点（微秒）
     * @param mediaPlayInfo 当前播放的媒体信息
     * @param contextMediaStore 媒体存储实例，用于获取相关帧数据
     * @param minimal 为true时仅返回解码器帧与SurfaceTrim
     * @param decoderId 指定的解码器ID（可选）
     * @param excludedId 需移至可绘制帧末尾的帧ID（可选）
     * @param coverType 封面帧类型
     * @return 返回包含所有相关帧信息的TrimGroupHolder对象
     */
    private fun buildSnapshotInternal(
        localTimeUs: Long,
        mediaPlayInfo: MediaPlayInfo,
        contextMediaStore: TrimManager2,
        minimal: Boolean,
        decoderId: Int?,
        excludedId: Int?,
        coverType: CoverTrimType
    ): TrimGroupHolder {
        // All time matching below uses this world time, converted from the media-local time.
        // buildPlaybackSnapshot repeats this routine without the conversion.
        val absTime = mediaPlayInfo.getWorldPresentationTimeUsFromLocal(localTimeUs)
        // Visibility rule shared by both time-store filters. COVER shows trims flagged as cover
        // trims or allowed in cover preview at the time, PREVIEW shows only the latter, and any
        // other type shows trims whose anchor contains the time.
        val isInPlayOnCover: (Trim<*>, Long) -> Boolean = { trim: Trim<*>, time: Long ->
            coverType.let {
                when (it) {
                    CoverTrimType.COVER -> trim.isCoverTrim ||
                            trim.allowPreviewOnCoverMode(time)

                    CoverTrimType.PREVIEW -> trim.allowPreviewOnCoverMode(time)

                    else -> trim.anchor.contains(time)
                }
            }
        }
        // 获取所有DecoderType（无需针对时间匹配）
        val decoderTrims = contextMediaStore.findTrimsByType(TrimType.Decoder)
        // 获取所有符合时间点的帧
        val timeBasedTrims = contextMediaStore.findTrimsAtTime(absTime, TrimType.Decoder)
            .toMutableList().apply {
                // Time-store trims join here only when they are decoder drawables that are either
                // visible at absTime or carry decoderId; a decoderId trim is taken even outside
                // the time. The tmp list built next uses the negated decoder-drawable test, so
                // each qualifying time-store trim lands in exactly one of the two lists.
                addAll(
                    getOrCreateStore(TIME_BASE_STORE_KEY).filterTrims {
                        (isInPlayOnCover(it, absTime) && it is DecoderDrawable && (it as DecoderDrawable).isDecoderDrawable()) || (decoderId != null && it.id == decoderId && it is DecoderDrawable && it.isDecoderDrawable())
                    }
                )
            }
        // 获取除解码器绘制帧外所有绘制帧
        val tmp = getOrCreateStore(TIME_BASE_STORE_KEY).filterTrims {
            (isInPlayOnCover(it, absTime) && !(it is DecoderDrawable && (it as DecoderDrawable).isDecoderDrawable())) || (decoderId != null && it.id == decoderId && !(it is DecoderDrawable && (it as DecoderDrawable).isDecoderDrawable()))
        }.toMutableList()
        // 查询转场帧并测量
        val optionalTrim =
            timeBasedTrims.indexOfFirst { it.type == TrimType.Transition }.takeIf { it != -1 }
                ?.let { index ->
                    // 抽取转场帧
                    val transitionTrim = timeBasedTrims.removeAt(index) as TransitionTrim
                    // 筛选需随转场移除的帧
                    val mediaLayerTrims = tmp.filter {
                        (it.type == TrimType.Effect) && it.source.let {
                            // The inner it is the trim's source, not the trim. Only Effect trims
                            // whose source is a GroupTrim.Source reporting isMediaLayer are
                            // picked.
                            it is GroupTrim.Source && it.isMediaLayer()
                        }
                    }
                    // Picks Effect pip drawables that have a non-null draw-anchor hash. One trim
                    // can match both this filter and the media-layer filter, so removeList may
                    // hold it twice, which removeAll tolerates.
                    val pipDrawableTrims = tmp.filter {
                        (it.type == TrimType.Effect) && ((it as? EffectDrawable)?.isPipDrawable()
                            ?: false) && ((it as? EffectDrawable)?.drawAnchorHashId() != null)
                    }
                    // Every Pip-type trim in tmp goes along with the transition, whatever its
                    // anchor.
                    val pipTrims = tmp.filter { it.type == TrimType.Pip }
                    // These trims leave tmp and are returned as extensionDecoderGroupTrimList.
                    // During a transition they are therefore carried there instead of in
                    // worldGroupTrimList.
                    val removeList = mediaLayerTrims + pipDrawableTrims + pipTrims
                    // 移除本应该被移除的帧
                    tmp.removeAll { removeList.contains(it) }
                    // Only the first Transition in timeBasedTrims is extracted, and later ones
                    // stay in the decoder list. With no transition, optionalTrim is null and tmp
                    // is left whole.
                    Pair(transitionTrim, removeList)
                }

        // 懒加载SurfaceTrim
        if (surfaceTrim == null) surfaceTrim = SurfaceTrim.create(info = mediaPlayInfo)
        // Full snapshot path. When minimal is true, control falls through to the short holder at
        // the end.
        if (minimal.not()) {
            // 构建滤镜、画笔、特效结果集
            val metaTrims = mutableListOf<Trim<*>>()
            // Decoder-level list: every Decoder-type trim of the media store regardless of time,
            // then timeBasedTrims, which no longer hold the extracted transition.
            metaTrims.addAll(decoderTrims)
            metaTrims.addAll(timeBasedTrims)
            // 构建可绘制帧结果集
            val list = mutableListOf<Trim<*>>()
            // The excludedId trim, if present in tmp, is pulled out and appended after the rest,
            // so it sits last before the surface. For example, ids [3, 8, 5] with excludedId 8
            // become [3, 5, 8]; an id that is not found leaves the order unchanged.
            val (originalList, coverTrim) = splitTimeBasedTrimsByID(
                timeBasedTrims = tmp,
                coverId = excludedId
            )
            // The surface trim is always the final element of worldGroupTrimList, in both
            // branches.
            list.addAll(originalList)
            // 指定id的帧非空则添加至集合末尾
            coverTrim?.let { list.add(it) }
            // 添加SurfaceTrim至集合
            list.add(surfaceTrim!!)
            // 记录转场帧（取最终结果集）
            val transitionTrim = optionalTrim?.first
            // 取其第一层（解码器）刷子、滤镜、特效等帧
            val firstLayerTrims = transitionTrim?.let {
                // Start trims of the transition source's media at its playStartTimeUs, built by
                // collectStartTrims; null when there is no transition.
                collectStartTrims(it.source.mediaPlayInfo)
            }
            // 查询列表中是否存在特效帧用于做动作识别
            val timeBasedEffectTrims = timeBasedTrims.filter {
                (it as? EffectDrawable)?.needDetection() ?: false
            }
            // Detection is decided from the decoder-side list only. The pip detection id comes
            // from the first trim in tmp that is a pip drawable needing detection. Each ?: false
            // binds tighter than &&, so both checks default to false for trims that are not
            // EffectDrawable. With a transition, Effect pip drawables that have an anchor hash are
            // already in removeList and cannot supply the id.
            val hasDetection = timeBasedEffectTrims.isNotEmpty()
            // 查询需要动作识别的贴纸特效帧所关联的媒体hashId
            val mediaHashId = tmp.find {
                (it as? EffectDrawable)?.isPipDrawable() ?: false && (it as? EffectDrawable)?.needDetection() ?: false
            }?.let { (it as? EffectDrawable)?.drawAnchorHashId() }
            // 查询是否存在需要图像分割遮罩的帧
            val allEffectTrims = (timeBasedTrims + tmp).toMutableList()
            // The mask and cache flags look at both lists together, so a trim on either side sets
            // them. Trims moved out with a transition are not examined.
            val maskTrims = allEffectTrims.filter {
                (it as? EffectDrawable)?.needImageSegMask() ?: false
            }
            val hasMask = maskTrims.isNotEmpty()
            // 查询是否有需要缓存检测类型的帧存在
            val needCache = allEffectTrims.any {
                (it as? EffectDrawable)?.needCacheDetectionType() ?: false
            }
            // Full holder; fields not passed keep the holder's defaults.
            return TrimGroupHolder(
                decoderGroupTrimList = metaTrims,
                worldGroupTrimList = list,
                transitionTrim = transitionTrim,
                nextDecoderGroupTrimList = firstLayerTrims,
                extensionDecoderGroupTrimList = optionalTrim?.second,
                needDetection = hasDetection,
                pipDetectionId = mediaHashId,
                mediaPlayinfo = mediaPlayInfo,
                needImageSegMask = hasMask,
                needCacheDetectionType = needCache
            )
        }
        // minimal模式仅返回解码器帧与SurfaceTrim
        return TrimGroupHolder(
            decoderGroupTrimList = decoderTrims.toMutableList(),
            worldGroupTrimList = mutableListOf<Trim<*>>().apply {
                // The minimal holder carries decoderTrims as a new list plus the shared surface.
                // Fields not passed, such as needDetection, keep the holder's defaults.
                add(surfaceTrim!!)
            },
            transitionTrim = null,
            nextDecoderGroupTrimList = null,
            mediaPlayinfo = mediaPlayInfo
        )
    }

    /**
     * 按id拆分帧列表，返回剩余帧与指定id的帧
     */
    private fun splitTimeBasedTrimsByID(
        timeBasedTrims: List<Trim<*>>,
        coverId: Int?
    ): Pair<List<Trim<*>>, Trim<*>?> {
        // Without an id, the same list instance is returned, not a copy.
        if (coverId == null) return Pair(timeBasedTrims, null)
        // Only the first trim with that id is split off; later trims with the same id stay in the
        // remaining list.
        val index = timeBasedTrims.indexOfFirst { it.id == coverId }
        val mutableListTimeBasedTrims = timeBasedTrims.toMutableList()
        val coverTrim = if (index != -1) {
            // 删除指定帧并返回
            mutableListTimeBasedTrims.removeAt(index)
        } else null
        // Ids [1, 2, 3] with coverId 2 give ([1, 3], trim 2). With coverId 9 the result is a copy
        // of [1, 2, 3] and null.
        return Pair(mutableListTimeBasedTrims, coverTrim)
    }

    /**
     * 查询指定时间（不做世界坐标转换）内所绘制处于显示状态的帧
     */
    private fun buildPlaybackSnapshot(
        localTimeUs: Long,
        mediaPlayInfo: MediaPlayInfo,
        contextMediaStore: TrimManager2,
        minimal: Boolean,
        decoderId: Int?,
        excludedId: Int?,
        coverType: CoverTrimType
    ): TrimGroupHolder {
        // localTimeUs is used as the world time unchanged. Apart from this, the body duplicates
        // buildSnapshotInternal line for line, so a change to one is not seen by the other.
        val absTime = localTimeUs
        val isInPlayOnCover: (Trim<*>, Long) -> Boolean = { trim: Trim<*>, time: Long ->
            coverType.let {
                when (it) {
                    CoverTrimType.COVER -> trim.isCoverTrim || trim.allowPreviewOnCoverMode(time)

                    CoverTrimType.PREVIEW -> trim.allowPreviewOnCoverMode(time)

                    else -> trim.anchor.contains(time)
                }
            }
        }
        // 获取所有DecoderType（无需针对时间匹配）
        val decoderTrims = contextMediaStore.findTrimsByType(TrimType.Decoder)
        // 获取所有符合时间点的帧
        val timeBasedTrims = contextMediaStore.findTrimsAtTime(absTime, TrimType.Decoder)
            .toMutableList().apply {
                // Same decoder-drawable split as the world-time version, but applied to the
                // unconverted time.
                addAll(
                    getOrCreateStore(TIME_BASE_STORE_KEY).filterTrims {
                        (isInPlayOnCover(it, absTime) && it is DecoderDrawable && (it as DecoderDrawable).isDecoderDrawable()) || (decoderId != null && it.id == decoderId && it is DecoderDrawable && it.isDecoderDrawable())
                    }
                )
            }
        // 获取除解码器绘制帧外所有绘制帧
        val tmp = getOrCreateStore(TIME_BASE_STORE_KEY).filterTrims {
            (isInPlayOnCover(it, absTime) && !(it is DecoderDrawable && (it as DecoderDrawable).isDecoderDrawable())) || (decoderId != null && it.id == decoderId && !(it is DecoderDrawable && (it as DecoderDrawable).isDecoderDrawable()))
        }.toMutableList()
        // 查询转场帧并测量
        val optionalTrim =
            timeBasedTrims.indexOfFirst { it.type == TrimType.Transition }.takeIf { it != -1 }
                ?.let { index ->
                    // 抽取转场帧
                    val transitionTrim = timeBasedTrims.removeAt(index) as TransitionTrim
                    // 筛选需随转场移除的帧
                    val mediaLayerTrims = tmp.filter {
                        (it.type == TrimType.Effect) && it.source.let {
                            it is GroupTrim.Source && it.isMediaLayer()
                        }
                    }
                    val pipDrawableTrims = tmp.filter {
                        (it.type == TrimType.Effect) && ((it as? EffectDrawable)?.isPipDrawable()
                            ?: false) && ((it as? EffectDrawable)?.drawAnchorHashId() != null)
                    }
                    val pipTrims = tmp.filter { it.type == TrimType.Pip }
                    // The same three groups as in buildSnapshotInternal leave tmp and become the
                    // transition's extension list.
                    val removeList = mediaLayerTrims + pipDrawableTrims + pipTrims
                    // 移除本应该被移除的帧
                    tmp.removeAll { removeList.contains(it) }
                    Pair(transitionTrim, removeList)
                }

        // 懒加载SurfaceTrim
        if (surfaceTrim == null) surfaceTrim = SurfaceTrim.create(info = mediaPlayInfo)
        if (minimal.not()) {
            // 构建滤镜、画笔、特效结果集
            val metaTrims = mutableListOf<Trim<*>>()
            metaTrims.addAll(decoderTrims)
            metaTrims.addAll(timeBasedTrims)
            // 构建可绘制帧结果集
            val list = mutableListOf<Trim<*>>()
            // Same excludedId rule as the world-time builder: the matching trim moves to just
            // before the surface.
            val (originalList, coverTrim) = splitTimeBasedTrimsByID(
                timeBasedTrims = tmp,
                coverId = excludedId
            )
            list.addAll(originalList)
            // 指定id的帧非空则添加至集合末尾
            coverTrim?.let { list.add(it) }
            // 添加SurfaceTrim至集合
            list.add(surfaceTrim!!)
            // 记录转场帧（取最终结果集）
            val transitionTrim = optionalTrim?.first
            // 取其第一层（解码器）刷子、滤镜、特效等帧
            val firstLayerTrims = transitionTrim?.let {
                collectStartTrims(it.source.mediaPlayInfo)
            }
            // 查询列表中是否存在特效帧用于做动作识别
            val timeBasedEffectTrims = timeBasedTrims.filter {
                (it as? EffectDrawable)?.needDetection() ?: false
            }
            val hasDetection = timeBasedEffectTrims.isNotEmpty()
            // 查询需要动作识别的贴纸特效帧所关联的媒体hashId
            val mediaHashId = tmp.find {
                (it as? EffectDrawable)?.isPipDrawable() ?: false && (it as? EffectDrawable)?.needDetection() ?: false
            }?.let { (it as? EffectDrawable)?.drawAnchorHashId() }
            // 查询是否存在需要图像分割遮罩的帧
            val allEffectTrims = (timeBasedTrims + tmp).toMutableList()
            val maskTrims = allEffectTrims.filter {
                (it as? EffectDrawable)?.needImageSegMask() ?: false
            }
            val hasMask = maskTrims.isNotEmpty()
            // 查询是否有需要缓存检测类型的帧存在
            val needCache = allEffectTrims.any {
                (it as? EffectDrawable)?.needCacheDetectionType() ?: false
            }
            return TrimGroupHolder(
                decoderGroupTrimList = metaTrims,
                worldGroupTrimList = list,
                transitionTrim = transitionTrim,
                nextDecoderGroupTrimList = firstLayerTrims,
                extensionDecoderGroupTrimList = optionalTrim?.second,
                needDetection = hasDetection,
                pipDetectionId = mediaHashId,
                mediaPlayinfo = mediaPlayInfo,
                needImageSegMask = hasMask,
                needCacheDetectionType = needCache
            )
        }
        // minimal模式仅返回解码器帧与SurfaceTrim
        return TrimGroupHolder(
            decoderGroupTrimList = decoderTrims.toMutableList(),
            worldGroupTrimList = mutableListOf<Trim<*>>().apply {
                // Only path for minimal playback snapshots; no transition or flags are computed.
                add(surfaceTrim!!)
            },
            transitionTrim = null,
            nextDecoderGroupTrimList = null,
            mediaPlayinfo = mediaPlayInfo
        )
    }

    /**
     * 查询指定时间（不做世界坐标转换）内所绘制处于显示状态的帧
     */
    fun buildPlaybackSnapshotSingle(
        mediaPlayInfo: MediaPlayInfo,
        localTimeUs: Long,
        minimal: Boolean,
        decoderId: Int?,
        excludedId: Int?,
        coverTrimType: CoverTrimType
    ): Single<TrimGroupHolder> {
        // Deferred like buildSnapshotSingle, but every argument must be passed because none has a
        // default.
        return Single.fromCallable {
            buildPlaybackSnapshot(
                localTimeUs,
                mediaPlayInfo,
                getOrCreateStore(mediaPlayInfo.hash),
                minimal,
                decoderId,
                excludedId,
                coverTrimType
            )
        }

    }

    /**
     * 获取第一次进入播放时的可绘制帧
     */
    private fun collectStartTrims(mediaPlayInfo: MediaPlayInfo): List<Trim<*>> {
        // 开始时间
        val startTime =
            mediaPlayInfo.getWorldPresentationTimeUsFromLocal(mediaPlayInfo.playStartTimeUs)
        // 获取当前存储池
        val contextMediaStore = getOrCreateStore(mediaPlayInfo.hash)
        // 获取所有DecoderType（无需针对时间匹配）
        val decoderTrims = contextMediaStore.findTrimsByType(TrimType.Decoder)
        // 获取所有符合时间点的帧
        val timeBasedTrims = contextMediaStore.findTrimsAtTime(startTime, TrimType.Decoder)
            .toMutableList().apply {
                // Transitions are dropped so a start list never contains one. also runs whether or
                // not anything was removed.
                removeAll { it.type == TrimType.Transition }.also {
                    addAll(getOrCreateStore(TIME_BASE_STORE_KEY).filterTrims {
                        // Plain anchor containment, with no cover-mode rule and no decoderId
                        // override as in the snapshot builders.
                        it.anchor.contains(startTime) && it is DecoderDrawable && (it as DecoderDrawable).isDecoderDrawable()
                    })
                }
            }
        val list = mutableListOf<Trim<*>>()
        list.addAll(decoderTrims)
        // Only the time-based part is sorted, by Trim's natural order; the Decoder-type trims stay
        // first in store order.
        list.addAll(timeBasedTrims.sorted())
        return list
    }

    /**
     * 恢复所有帧至初始状态
     */
    fun clearAll() {
        // Each store is cleared before the map is emptied, so a store still referenced elsewhere
        // is left empty. Later calls create fresh stores with the current mediator. surfaceTrim
        // and the strategy are not touched.
        trimMap.values.forEach { it.clearTrims() }
        trimMap.clear()
    }

    /**
     * 添加帧
     */
    fun addTrim(meidaKey: Int, trim: Trim<*>) {
        // meidaKey is ignored for TIME_BASE trims. Any other store type goes to the store for
        // meidaKey, created if missing, whatever the trim's own anchor.mediaKey says.
        val optionalStore = if (trim.type.storeType == TrimStoreType.TIME_BASE) {
            getOrCreateStore(TIME_BASE_STORE_KEY)
        } else {
            getOrCreateStore(meidaKey)
        }
        optionalStore.addTrim(trim)
    }

    /**
     * 从时间存储池与媒体存储池收集帧，必要时调整特效与贴纸时长
     */
    fun collectTransitionTrims(
        info: MediaPlayInfo,
        toMediaPlayInfo: MediaPlayInfo?,
        transitionTime: Long,
        timeBasedAdjustIfNecessary: Boolean = true
    ): List<Trim<*>> {
        val list = mutableListOf<Trim<*>>()
        // The time store is updated first, then the media store of info.hash, and the returned
        // list keeps that order.
        list.addAll(
            getOrCreateStore(TIME_BASE_STORE_KEY).updateTrimsForMedia(
                mediaInfo = info,
                newMedia = toMediaPlayInfo,
                startTime = transitionTime
            )
        )
        list.addAll(
            getOrCreateStore(info.hash).updateTrimsForMedia(
                mediaInfo = info,
                newMedia = toMediaPlayInfo,
                startTime = transitionTime
            )
        )
        // Durations are adjusted only after both stores are updated, effects before pips.
        // adjustEffectDurations also refreshes the pip fit modes.
        if (timeBasedAdjustIfNecessary) {
            adjustEffectDurations()
            adjustPipDurations()
        }
        return list
    }

    /**
     * 获取或创建独立媒体帧存储池
     */
    fun getOrCreateStore(key: Int): TrimManager2 {
        // A new store gets the mediator current at this moment; setEventStackMediator later
        // updates it.
        if (!trimMap.containsKey(key)) {
            trimMap[key] = TrimManager2(key, eventStackMediator)
        }
        // Not null after the branch above, so the assertion holds.
        return trimMap[key]!!
    }

    /**
     * 设置事件栈管理类
     */
    fun setEventStackMediator(mediator: EventStackMediator?) {
        // Existing stores get the new mediator as well as the field, so stores created before and
        // after this call report to the same one. Passing null detaches them all.
        trimMap.values.forEach {
            it.eventStack = mediator
        }
        eventStackMediator = mediator
    }

    fun getStoresForType(trimType: TrimType): List<TrimManager2> {
        // TIME_BASE types yield only the time store. Any other type yields every store, including
        // the time store when it already exists.
        return if (trimType.storeType == TrimStoreType.TIME_BASE) {
            listOf(getOrCreateStore(TIME_BASE_STORE_KEY))
        } else {
            trimMap.values.toList()
        }
    }

    /**
     * 选择某贴纸帧，调整其他帧
     */
    fun updateGroupsForPip(pipTrim: PipTrim, dontNeedPipFit: Boolean) {
        // Group trims from every store whose draw-anchor hash equals the pip's media hash.
        val groupTrims =
            trimMap.values.flatMap { it.trims }.filterIsInstance<GroupTrim>().filter {
                it.drawAnchorHashId() == pipTrim.source.mediaPlayInfo.hash
            }
        var hasChange = false
        groupTrims.forEach { groupTrim ->
            // 根据是否存在关联hashId来决定当前媒体帧是否参与贴纸变换
            groupTrim.drawAnchorHashId()
                ?.let {
                    // Overlapping in time with dontNeedPipFit false gives PIP_FIT; otherwise the
                    // layer type returns to the default picked by needDetection. If
                    // effectDrawAnchor is null nothing is set, but hasChange still becomes true.
                    if (groupTrim.anchor.intersect(pipTrim.anchor) && !dontNeedPipFit) {
                        groupTrim.source.effectDrawAnchor?.effectDrawLayerType =
                            EffectDrawAnchor.EffectDrawLayerType.PIP_FIT
                    } else {
                        groupTrim.source.effectDrawAnchor?.effectDrawLayerType =
                            EffectDrawAnchor.defaultLayerType(groupTrim.needDetection())
                    }
                    hasChange = true
                }
        }
        if (hasChange) {
            // Sorts the time store once after all updates, and only if some group matched.
            syncTimeBase()
        }
    }

    /**
     * 根据关联贴纸帧的相交情况更新特效帧的绘制层类型
     */
    fun updatePipFitModes(trimList: List<GroupTrim>) {
        // Trims without a draw-anchor hash are skipped.
        val groupTrims = trimList.filter { it.drawAnchorHashId() != null }
        var hasChange = false
        groupTrims.forEach { groupTrim ->
            // 根据是否存在关联hashId来决定当前媒体帧是否参与贴纸变换
            groupTrim.drawAnchorHashId()
                ?.let {
                    // Searches every store for the first PipTrim whose media hash matches. If none
                    // is found, this group is left unchanged and does not count as a change.
                    val pipTrim =
                        trimMap.values.flatMap { it.trims }.filterIsInstance<PipTrim>().firstOrNull {
                            it.source.mediaPlayInfo.hash == groupTrim.drawAnchorHashId()
                        }
                    pipTrim?.let {
                        // No dontNeedPipFit override here: an intersecting pip always gives
                        // PIP_FIT, and a non-intersecting one restores the default.
                        if (groupTrim.anchor.intersect(it.anchor).not()) {
                            groupTrim.source.effectDrawAnchor?.effectDrawLayerType =
                                EffectDrawAnchor.defaultLayerType(groupTrim.needDetection())
                        } else {
                            groupTrim.source.effectDrawAnchor?.effectDrawLayerType =
                                EffectDrawAnchor.EffectDrawLayerType.PIP_FIT
                        }
                        hasChange = true
                    }
                }
        }
        if (hasChange) {
            syncTimeBase()
        }
    }

    /**
     * 调整特效帧的时长
     */
    private fun adjustEffectDurations() {
        // Effect-type GroupTrims from the stores that getStoresForType picks for Effect, sorted by
        // world start. groupBy keeps that order inside each layerHierarchy.
        val effects =
            getStoresForType(TrimType.Effect).flatMap { it.trims }.filter { it.type == TrimType.Effect }
                .filterIsInstance<GroupTrim>()
                .sortedBy { it.anchor.startPresentationTimeUsInWorld }
        val effectsGroup = effects.groupBy { it.anchor.layerHierarchy }

        effectsGroup.forEach { (_, effects) ->
            effects.forEachIndexed { index, effect ->
                if (index != effects.lastIndex) {
                    // 如果不是最后一个特效，检查与下一个比较缩短
                    val nextEffect = effects[index + 1]
                    // Strictly greater, so trims that only touch are left alone. For example, end
                    // 5_000_000 and next start 4_600_000 give a diff of 400_000, so the duration
                    // drops by 400_001.
                    if (effect.anchor.endPresentationTimeUs > nextEffect.anchor.startPresentationTimeUsInWorld) {
                        val diff =
                            effect.anchor.endPresentationTimeUs - nextEffect.anchor.startPresentationTimeUsInWorld
                        effect.anchor.duration = effect.anchor.duration - (diff + 1)
                    }
                }
            }
        }
        // Fit modes depend on anchor intersection, so they are recomputed for all effects after
        // the shortening.
        updatePipFitModes(effects)
    }

    /**
     * 调整贴纸帧的时长
     */
    private fun adjustPipDurations() {
        // Same sorting and per-layer grouping as adjustEffectDurations, applied to PipTrims.
        val pipsGroup =
            getStoresForType(TrimType.Pip).flatMap { it.trims }.filter { it.type == TrimType.Pip }
                .filterIsInstance<PipTrim>()
                .sortedBy { it.anchor.startPresentationTimeUsInWorld }
                .groupBy { it.anchor.layerHierarchy }

        // The last pip in each layer always has its source matched to its duration; earlier pips
        // only when they were shortened. A pip ending at 8_000_000 with the next starting at
        // 7_000_000 loses 1_000_001 and then has its source matched.
        pipsGroup.forEach { (_, pips) ->
            pips.forEachIndexed { index, pip ->
                if (index == pips.lastIndex) {
                    // 最后一个pip，直接把末尾剪掉
                    pip.source.matchDuration(pip.anchor.duration)
                } else {
                    // 如果不是最后一个同类pip,调整重叠
                    val nextPip = pips[index + 1]
                    if (pip.anchor.endPresentationTimeUs > nextPip.anchor.startPresentationTimeUsInWorld) {
                        val diff =
                            pip.anchor.endPresentationTimeUs - nextPip.anchor.startPresentationTimeUsInWorld
                        pip.anchor.duration = pip.anchor.duration - (diff + 1)
                        pip.source.matchDuration(pip.anchor.duration)
                    }
                }
            }
        }
    }


    /**
     * 在指定的时间锚点调整所有相同类型帧的重叠。
     */
    fun adjustOverlaps(trimType: TrimType) {
        // Works on the filtered list's sorted and grouped form; the value of apply is discarded.
        // Unlike adjustPipDurations, pip sources are not matched here.
        getStoresForType(trimType).flatMap { it.trims }.filter { it.type == trimType }.apply {
            sortedBy { it.anchor.startPresentationTimeUsInWorld }.groupBy {
                it.anchor.layerHierarchy
            }.forEach { (_, trims) ->
                for (index in 0 until trims.size) {
                    if (index != trims.lastIndex) {
                        val next = trims[index + 1]
                        // Greater-or-equal, so touching trims are also cut: end 3_000_000 and next
                        // start 3_000_000 give a diff of 0 and a cut of 1.
                        if (trims[index].anchor.endPresentationTimeUs >= next.anchor.startPresentationTimeUsInWorld) {
                            val diff =
                                trims[index].anchor.endPresentationTimeUs - next.anchor.startPresentationTimeUsInWorld
                            // 剪去重叠部分
                            trims[index].let { it.anchor.duration = it.anchor.duration - (diff + 1) }
                        }
                    }
                }
            }
        }
    }

    /**
     * 遍历
     */
    fun forEachTrim(action: ((trim: Trim<*>) -> Unit)) {
        // Stores are visited in map order, and the action runs on each store's trims in that
        // store's own order.
        trimMap.values.forEach { controller ->
            controller.trims.forEach { trim ->
                action(trim)
            }
        }
    }


    /**
     * 取出当前logic帧所对应的index
     * @param id 图像帧可为空
     */
    fun computeIndex(
        id: Int?,
        logic: Int,
        lastPtsUs: Long,
        currentPtsUs: Long,
        excludedId: Int? = null
    ) =
        trimStrategy.selectFrame(
            trimManager = getOrCreateStore(TIME_BASE_STORE_KEY),
            passingIndex = id,
            frameIndex = logic,
            durationOffset = lastPtsUs,
            frameOffset = currentPtsUs,
            previousFrame = excludedId
        )

    /**
     * 通过当前策略计算[startTimeUs, endTimeUs]区间的时间值
     */
    fun computeTimeValue(
        decoderId: Int,
        trackIndex: Int,
        startTimeUs: Long,
        endTimeUs: Long,
        filterCacheById: Int? = null,
    ): Long {
        // Arguments go by name to the strategy's computeTime, whose names differ from these.
        // decoderId becomes passingIndex, trackIndex becomes nearestFrameIndex, startTimeUs
        // becomes durationOffset, endTimeUs becomes frameOffset and filterCacheById becomes
        // previousFrame.
        return trimStrategy.computeTime(
            trimManager = getOrCreateStore(TIME_BASE_STORE_KEY),
            passingIndex = decoderId,
            nearestFrameIndex = trackIndex,
            durationOffset = startTimeUs,
            frameOffset = endTimeUs,
            previousFrame = filterCacheById
        )
    }

    /**
     * 通过当前策略判断时间存储池中对应帧是否就绪
     */
    fun isTrimAvailable(
        decoderId: Int?,
        logic: Int,
        trackIndex: Int,
        startTimeUs: Long,
        endTimeUs: Long
    ): Boolean {
        // Positional call, so the order decoderId, logic, trackIndex, startTimeUs, endTimeUs must
        // match isReady's parameter order.
        return trimStrategy.isReady(
            getOrCreateStore(TIME_BASE_STORE_KEY),
            decoderId,
            logic,
            trackIndex,
            startTimeUs,
            endTimeUs
        )
    }

    /**
     * 包含某帧
     */
    fun containsTrim(trim: Trim<*>): Boolean {
        // Identity (===), not equals: an equal copy of a stored trim gives false.
        val trims = trimMap.values.flatMap { it.trims }
        return if (trims.isEmpty() || trims.none { it === trim }) {
            false
        } else {
            true
        }
    }

    /**
     * 替换
     * @param fromMedia 原媒体[MediaPlayInfo]
     * @param toMedia 替换目标[MediaPlayInfo]
     */
    fun replaceMediaKey(
        fromMedia: MediaPlayInfo,
        toMedia: MediaPlayInfo,
        trimFilter: ((trim: Trim<*>) -> Boolean) = { true },
        trimAction: ((trim: Trim<*>) -> Unit)? = null
    ) {
        (trimMap.values.flatMap { it.trims }.filter { it.anchor.mediaKey == fromMedia.hash }
            .filter(trimFilter).forEach { trim ->
                trim.anchor.mediaKey = toMedia.hash
                // Trims stay in their current store; only the anchor key changes, then trimAction
                // runs and the mediator records a replace for each trim.
                trimAction?.invoke(trim)
                eventStackMediator?.replaceTrim(trim)
            })
    }

    /**
     * 替换指定类型帧的表达类型
     */
    fun replaceExpressionType(
        trimType: TrimType,
        from: TrimExpressionType,
        to: TrimExpressionType
    ) {
        // Changes expression types in place without telling the mediator.
        trimMap.values.forEach {
            it.trims.forEach { trim ->
                if (trim.type == trimType && trim.expressionType == from) {
                    trim.expressionType = to
                }
            }
        }
    }

    /**
     * 替换
     * @param hashId GroupTrim所关联的mediaHashId
     * @param newHashId 替换后的mediaHashId
     */
    fun updateEffectMediaHash(hashId: Int, newHashId: Int) {
        (trimMap.values.flatMap { it.trims }.filterIsInstance<GroupTrim>()
            .filter { it.drawAnchorHashId() == hashId }.mapNotNull { it.source.effectDrawAnchor }
            .forEach { trim ->
                trim.mediaHashId = newHashId
            })
    }

    /**
     * 使用给定的meidaKey合并集合
     */
    fun mergeStores(fromMediaKey: Int, targetMediaKey: Int) {
        // Nothing happens when either key is the time store.
        if ((fromMediaKey == TIME_BASE_STORE_KEY || targetMediaKey == TIME_BASE_STORE_KEY).not()) {
            var fromStore = getOrCreateStore(fromMediaKey)
            var targetStore = getOrCreateStore(targetMediaKey)
            // The target's trims are recorded with the mediator, then the target list is emptied
            // in place before the source trims are copied in.
            targetStore.trims.also {
                eventStackMediator?.recordTrims(trims = it)
                it.clear()
            }
            fromStore.trims.forEach { trim ->
                if (trim.anchor.mediaKey == fromMediaKey) {
                    trim.anchor.mediaKey = targetMediaKey
                }
                targetStore.addTrim(trim)
            }
        }
    }

    /**
     * 更改某个特效帧的mediaKey
     */
    fun <T : Trim<*>> moveTrim(fromMediaKey: Int, targetMediaKey: Int, trim: T) {
        // mediaKey is rewritten even for TIME_BASE trims, which stay in the time store. The source
        // store is looked up without being created, and the target store is created if it is
        // missing.
        trim.anchor.mediaKey = targetMediaKey
        if (trim.type.storeType != TrimStoreType.TIME_BASE) {
            trimMap[fromMediaKey]?.removeTrimsById(listOf(trim.id))
            getOrCreateStore(targetMediaKey).addTrim(trim)
        }
    }

    /**
     * 设置当前的封面模式
     */
    fun setStrategyEnabled(isCover: Boolean) {
        // Only the strategy reference is swapped; no state is passed to it here, which
        // applyStrategy does.
        trimStrategy = if (isCover) {
            coverStrategy
        } else {
            hierarchyStrategy
        }
    }

    /** The player's last decoded frame of each clip (by the clip's hash). */
    val yuvDataCache = YuvDataCache()

    /** How far (percent) the player has played the timeline. */
    var progress = 0
        /**
         * Written only through updateProgress, and no range is enforced.
         */
        private set

    fun updateYuvData(yuvData: com.quavetia.plugin.media.codec.common.DecodedFrame) {
        // Hands the decoded frame to yuvDataCache unchanged.
        yuvDataCache.putYuvData(yuvData)
    }

    fun updateProgress(progress: Int) {
        // Stored as given, with no check.
        this.progress = progress
    }
}
