/*
 * Turns timeline trims into drawable expression trees and caches the GL drawers behind them. Each
 * public builder calls expressionFor for every trim. expressionFor routes by expression type to
 * createTrimExpression or createViewExpression, then pushes the matching YUV frame from the
 * YuvDataCache into any YuvUpdateExpression. createTrimExpression looks up a drawer in chainStore
 * under trimKey and creates and stores one only on a miss, so later builds reuse that drawer until
 * releaseDrawers, removeDrawers or release drops it. Several drawers and both DrawerTrimState
 * objects are single instances shared by every build, so each build rewrites their settings
 * instead of getting fresh ones.
 */
package unnamed

import io.reactivex.Single
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.DrawerChainStore
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimExpression
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.YuvUpdateExpression
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.plugin.media.model.component.impl.SurfaceTrim
import com.quavetia.plugin.media.model.component.trimExpression.BaseDrawerTrimExpression
import com.quavetia.plugin.media.model.component.trimExpression.DrawerTrimExpression
import com.quavetia.plugin.media.model.component.trimExpression.GroupDrawerTrimExpression
import com.quavetia.plugin.media.model.component.trimExpression.YuvBaseDrawerExpression
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.engine.gl.drawer.ImageSegDrawer
import com.quavetia.stuckyi.engine.gl.drawer.MediaFrameDrawer
import com.quavetia.stuckyi.engine.gl.drawer.MosaicDrawer
import com.quavetia.stuckyi.engine.gl.drawer.PboFrameDrawer
import com.quavetia.stuckyi.engine.gl.drawer.PipYuvDrawer
import com.quavetia.stuckyi.engine.gl.drawer.StickerDrawer
import com.quavetia.stuckyi.engine.gl.drawer.TransitionDrawer
import com.quavetia.stuckyi.engine.gl.drawer.VideoTransformDrawer
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.EffectDrawAnchor
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.media.model.MosaicTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.media.model.PreviewTrim
import com.quavetia.stuckyi.media.model.TrimPlaybackExpression
import com.quavetia.stuckyi.media.model.TransitionTrim
import com.quavetia.stuckyi.ui.decoration.view.DecorationType

/**
 * surfaceSize seeds the mutable property read when refreshing the image-seg expression.
 * mediaInfoFinder maps a media key to its MediaPlayInfo or null, and every caller here handles
 * null, either by skipping the work or by substituting MediaPlayInfo.empty.
 */
class TrimDrawerController(
    surfaceSize: SizeCompat,
    private val mediaInfoFinder: (Int) -> MediaPlayInfo?,
) {

    /**
     * Drawer cache keyed by trimKey strings; an entry stays until releaseDrawers, removeDrawers or
     * release takes it out.
     */
    private val chainStore = DrawerChainStore()
    /**
     * Shared placeholder returned for NONE and unknown expression types and for non-Pip view
     * trims; it is one instance, so the same object can appear many times in one build.
     */
    private val noneExpression = PresentationTrimExpression()
    /**
     * One sticker drawer serves every decoration drawer created here, and its character animator
     * is what releaseDrawers clears by tag for text decorations.
     */
    private val stickerDrawer = StickerDrawer()
    /**
     * The two states handed out by selectDrawerState; the same two objects are reused by every
     * build, with presentation time, seek position and pending flag rewritten each time.
     */
    private val firstDrawerState: DrawerTrimState = DrawerTrimState(EmptyTrim(), PboFrameDrawer(), 0L)
    private val secondDrawerState: DrawerTrimState = DrawerTrimState(EmptyTrim(), PboFrameDrawer(), 0L)
    /**
     * Transition drawer that buildExpressions reconfigures whenever a transition is active.
     */
    private var transitionPresentation = TrimPresentation(EmptyTrim(), TransitionDrawer(), 0L)
    /**
     * Shared by every TrimRenderer and TransitionDrawerGroup built here.
     */
    private val glFilterRenderer = GlFilterRenderer(false)
    /**
     * Used by the merged MosaicTrimExpression in buildGroupExpression; mosaic trims that reach
     * createTrimExpression get their own new MosaicDrawer instead.
     */
    private val mosaicDrawer: MosaicDrawer = MosaicDrawer()
    /**
     * Shared by every EffectTrimExpression that createEffectExpression returns.
     */
    private val trimFrameRenderer = TrimFrameRenderer(MediaFrameDrawer())
    /**
     * One image-seg expression; selectState refreshes its media info and surface size and can add
     * it to more than one list.
     */
    private val imageSegExpression: TrimExpressionImpl<EmptyTrim, ImageSegDrawer> = TrimExpressionImpl(EmptyTrim(), ImageSegDrawer(), 0L)
    /**
     * Shared by all preview trims; each PreviewTrim in buildGroupExpression rewrites its transform
     * and sizes, so the last preview trim processed decides them.
     */
    private val videoTransformDrawer = VideoTransformDrawer()

    /**
     * Read only when a Pip drawer is created, so changing it does not affect Pip drawers already
     * held in chainStore.
     */
    var previewFrameCache: PreviewFrameCache? = null
    /**
     * Passed to newly created scene drawers, and when true it keeps selectState from adding the
     * image-seg expression.
     */
    var debugEnabled: Boolean = false
    /**
     * Read by selectState when it refreshes imageSegExpression.
     */
    var surfaceSize: SizeCompat = surfaceSize

    /**
     * Returns an expression wrapping a cached or a new drawer. On a cache hit the stored drawer is
     * wrapped again and no drawer is created. On a miss a drawer is built by trim type, stored
     * under the key, then wrapped the same way. Pip, Decoder and Transition wrappers also get the
     * MediaPlayInfo for the trim's mediaKey. The casts in the creation branch require the trim
     * class and source to match the type, e.g. a Pip type must be a PipTrim.
     */
    private fun createTrimExpression(
        index: Int,
        trim: Trim<*>,
        mediaPlayerHashId: Int,
        baseTimeUs: Long
    ): TrimExpression {
        val key = trimKey(mediaPlayerHashId, trim)
        // A hit means any trim producing the same key reuses the stored drawer; for example, all
        // Decoder trims with the same mediaPlayerHashId share one drawer because their key carries
        // nothing trim-specific.
        if (chainStore.contains(key)) {
            return when (trim.type) {
                TrimType.Pip -> {
                    // A missing MediaPlayInfo becomes MediaPlayInfo.empty rather than null.
                    val cacheResult = trim.anchor.mediaKey
                    EffectTrimDrawerExpression(
                        trim, chainStore.get(key), baseTimeUs, mediaInfoFinder(cacheResult) ?: MediaPlayInfo.empty
                    )
                }

                TrimType.Decoder, TrimType.Transition -> {
                    val cacheResult = trim.anchor.mediaKey
                    YuvBaseDrawerExpression(
                        trim, chainStore.get(key), baseTimeUs, mediaInfoFinder(cacheResult) ?: MediaPlayInfo.empty
                    )
                }

                TrimType.Kuru -> TrimDrawerExpression(
                    trim,
                    chainStore.get(key),
                    baseTimeUs
                )

                else -> BaseDrawerTrimExpression(trim, chainStore.get(key), baseTimeUs)
            }
        }
        // Transition has no branch of its own here, so a first-time Transition trim gets a
        // PassThroughFilter while still being wrapped in a YuvBaseDrawerExpression below.
        val drawer = when (trim.type) {
            TrimType.Pip -> PipYuvDrawer.create(
                trim as PipTrim,
                previewFrameCache
            )

            TrimType.Decoder -> DrawerFactory.decoderFactory.create(
                index,
                trim,
                trim.source as DecoderTrim.Source
            )

            TrimType.Decoration -> DrawerFactory.createDecorationDrawer(
                trim as DecorationTrim,
                stickerDrawer
            )

            TrimType.Kuru -> DrawerFactory.createSceneDrawer(
                trim as KuruSceneTrim,
                debugEnabled
            )

            TrimType.Output -> DrawerChainStore.surfaceOutputChainFactory.create(
                index, trim, trim.source as SurfaceTrim.Source
            )

            TrimType.Mosaic -> MosaicDrawer()
            TrimType.Gif -> PassThroughFilter()
            TrimType.Preview -> VideoTransformDrawer()
            else -> PassThroughFilter()
        }
        // Storing before wrapping means the next call with this key takes the hit path above.
        chainStore.put(key, drawer)
        return when (trim.type) {
            TrimType.Pip -> {
                val cacheResult = trim.anchor.mediaKey
                EffectTrimDrawerExpression(
                    trim,
                    drawer,
                    baseTimeUs,
                    mediaInfoFinder(cacheResult) ?: MediaPlayInfo.empty
                )
            }

            TrimType.Decoder, TrimType.Transition -> {
                val cacheResult = trim.anchor.mediaKey
                YuvBaseDrawerExpression(
                    trim,
                    drawer,
                    baseTimeUs,
                    mediaInfoFinder(cacheResult) ?: MediaPlayInfo.empty
                )
            }

            // chainStore.get(key) returns the drawer just stored, so this gives the same result as
            // the hit path.
            TrimType.Kuru -> TrimDrawerExpression(
                trim, chainStore.get(key),
                baseTimeUs
            )

            else -> BaseDrawerTrimExpression(trim, drawer, baseTimeUs)
        }
    }

    /**
     * Only Pip trims get a playback expression; every other type gets the shared noneExpression.
     */
    private fun createViewExpression(
        index: Int,
        trim: Trim<*>,
        mediaPlayerHashId: Int,
        baseTimeUs: Long
    ): TrimExpression {
        return when (trim.type) {
            TrimType.Pip -> TrimPlaybackExpression(trim, baseTimeUs)
            else -> noneExpression
        }
    }

    /**
     * Every effect expression shares trimFrameRenderer and differs only in media info, layer type
     * and base time.
     */
    private fun createEffectExpression(
        mediaPlayInfo: MediaPlayInfo,
        layerType: EffectDrawAnchor.EffectDrawLayerType,
        basePresentTimeUs: Long
    ): EffectTrimExpression {
        return EffectTrimExpression(
            trimFrameRenderer,
            basePresentTimeUs,
            mediaPlayInfo,
            layerType
        )
    }

    /**
     * Builds the list for one TrimGroupHolder, and the list always has exactly two entries. The
     * first is the decoder layer, either a TransitionDrawerGroup or a single TrimRenderer. The
     * second is the world group from buildGroupExpression.
     */
    private fun buildExpressions(
        container: TrimGroupHolder,
        cacheResult: YuvDataCache,
        baseTimeUs: Long
    ): List<GroupDrawerTrimExpression> {
        val expressionList = mutableListOf<GroupDrawerTrimExpression>()
        val transition = container.transitionTrim
        val nextGroupTrimList = container.nextDecoderGroupTrimList
        // The type checks also reject null, so the transition path needs both a next decoder list
        // and a TransitionTrim; otherwise the plain path below runs.
        if (nextGroupTrimList is List<Trim<*>> && transition is TransitionTrim) {
            val source = transition.source
            val startTimeUs = transition.anchor.startPresentationTimeUsInWorld
            val durationUs = transition.anchor.duration
            // Sets the world start time and duration on the shared transition drawer before either
            // side is built.
            transitionPresentation.drawer.setTransition(
                source.transitionModel,
                startTimeUs,
                durationUs,
                baseTimeUs
            )
            val layer1 = transitionPresentation
            // Both sides pass true for blockUntilFirstFrame and share the extension list and
            // detection flags; only the decoder list differs. Both use selectDrawerState, so sides
            // whose media orders have the same parity may receive the same state object.
            val state1 = selectState(
                container.decoderGroupTrimList,
                container.extensionDecoderGroupTrimList,
                cacheResult,
                baseTimeUs,
                container.needDetection,
                true,
                container.needImageSegMask,
                container.needCacheDetectionType,
                container.pipDetectionId
            )
            val state2 = selectState(
                nextGroupTrimList,
                container.extensionDecoderGroupTrimList,
                cacheResult,
                baseTimeUs,
                container.needDetection,
                true,
                container.needImageSegMask,
                container.needCacheDetectionType,
                container.pipDetectionId
            )
            expressionList.add(TransitionDrawerGroup(layer1, state1, state2, glFilterRenderer))
        } else {
            // Without a transition, the decoder list is built once and does not wait for the first
            // frame.
            expressionList.add(
                selectState(
                    trimList = container.decoderGroupTrimList,
                    extensionTrimList = container.extensionDecoderGroupTrimList,
                    cacheResult = cacheResult,
                    baseTimeUs = baseTimeUs,
                    isPlaying = container.needDetection,
                    blockUntilFirstFrame = false,
                    needImageSegMask = container.needImageSegMask,
                    needCacheDetectionType = container.needCacheDetectionType,
                    pipDetectionId = container.pipDetectionId
                )
            )
        }
        // The first Decoder trim of the current list, if any, is the input for image-seg effect
        // expressions in the world group.
        expressionList.add(
            buildGroupExpression(
                container.worldGroupTrimList,
                cacheResult,
                baseTimeUs,
                container.pipDetectionId,
                container.decoderGroupTrimList.firstOrNull { it.type == TrimType.Decoder } as? DecoderTrim,
                container.needCacheDetectionType
            )
        )
        return expressionList
    }

    /**
     * Walks the world trims in order and collects their expressions. All MosaicTrims fold into one
     * MosaicTrimExpression at the position of the first one, and all PreviewTrims fold into one
     * DrawerTrimExpressionImpl the same way. Pip-drawable GroupTrims are set aside by anchor hash
     * and attached as effects to the PipTrim whose media hash matches. That match only happens
     * when the GroupTrim comes earlier in the list than the PipTrim.
     */
    private fun buildGroupExpression(
        trimList: List<Trim<*>>,
        cacheResult: YuvDataCache,
        baseTimeUs: Long,
        pipDetectionId: Int?,
        inputTrim: DecoderTrim?,
        needCacheDetectionType: Boolean,
    ): GroupTrimExpressionDrawer {
        val expressionList = mutableListOf<TrimExpression>()
        // These hold the merged expressions, so later trims of the same kind append to them
        // instead of adding a new entry.
        var lastPreviewExpression: DrawerTrimExpressionImpl? = null
        var lastMosaicExpression: MosaicTrimExpression? = null
        // Pip-drawable group trims keyed by drawAnchorHashId, filled while the loop runs.
        val pipTrimArray = hashMapOf<Int, MutableList<GroupTrim>>()
        trimList.forEachIndexed { id, trim ->
            when (trim) {
                is MosaicTrim -> {
                    if (lastMosaicExpression == null) {
                        // The first mosaic trim is both the constructor argument and the first
                        // trim added; later ones are only added.
                        lastMosaicExpression = MosaicTrimExpression(trim, mosaicDrawer, baseTimeUs)
                        lastMosaicExpression!!.addMosaicTrim(trim)
                        expressionList.add(lastMosaicExpression!!)
                    } else {
                        lastMosaicExpression!!.addMosaicTrim(trim)
                    }
                }

                is PreviewTrim -> {
                    videoTransformDrawer.let {
                        it.applyTransform(trim.source.transform)
                        it.setSize(trim.source.srcSize)
                        it.setPreviewSize(trim.source.outSize)
                    }
                    if (lastPreviewExpression == null) {
                        lastPreviewExpression = DrawerTrimExpressionImpl(
                            trim,
                            videoTransformDrawer,
                            baseTimeUs
                        )
                        lastPreviewExpression!!.addPreviewTrim(trim)
                        expressionList.add(lastPreviewExpression!!)
                    } else {
                        lastPreviewExpression!!.addPreviewTrim(trim)
                    }
                }

                is GroupTrim -> if (trim.isPipDrawable() && trim.drawAnchorHashId() != null) {
                    // Several group trims with the same anchor hash collect in one list, and the
                    // PipTrim branch later flattens all of their children into effects.
                    pipTrimArray.getOrPut(trim.drawAnchorHashId()!!) { mutableListOf() }.add(trim)
                } else {
                    // A segmentation effect expression is added only when there is an input
                    // decoder trim and media info exists for its key.
                    if (trim.needImageSegMask() && inputTrim != null) {
                        mediaInfoFinder(inputTrim.anchor.mediaKey)?.let { playInfo ->
                            val layerType =
                                trim.source.effectDrawAnchor?.effectDrawLayerType
                                    ?: EffectDrawAnchor.EffectDrawLayerType.MEDIA_FIT
                            createEffectExpression(
                                playInfo, layerType, baseTimeUs
                            ).also {
                                it.setTrim(inputTrim)
                                expressionList.add(it)
                            }
                        }
                    }
                    // Detection always uses the state at index 0, which is the first state. It
                    // stamps and seeks that state with baseTimeUs and clears drawPending before
                    // drawing.
                    if (trim.needDetection()) {
                        selectDrawerState(0).also { dest ->
                            dest.presentationTime = baseTimeUs
                            dest.seekTo(baseTimeUs)
                            dest.drawPending = false
                            val data = cacheResult.getYuvData(trim.anchor.mediaKey)
                            // The last argument is true only when a YUV entry exists for the
                            // trim's mediaKey and that entry is empty; a missing entry gives
                            // false.
                            dest.drawFrame(
                                0,
                                -1,
                                false,
                                false,
                                false,
                                null,
                                data?.isEmpty ?: false
                            )
                            expressionList.add(dest)
                        }
                    }
                    // Children of a non-Pip group share the group's index and take its layer type,
                    // but unlike selectState their enabled flag is not set.
                    expressionList.addAll(trim.source.trimList.map { item ->
                        expressionFor(id, item, cacheResult, baseTimeUs).also {
                            if (it is TrimDrawerExpression) {
                                it.layerType = trim.source.effectDrawAnchor?.effectDrawLayerType
                            }
                        }
                    })
                }

                is PipTrim -> {
                    // A PipTrim whose expression is not an EffectTrimDrawerExpression is left out
                    // of this list.
                    val expression = expressionFor(id, trim, cacheResult, baseTimeUs)
                    if (expression is EffectTrimDrawerExpression) {
                        // With no matching group trims, setEffects is not called for this pip.
                        pipTrimArray[trim.source.mediaPlayInfo.hash]?.run {
                            expression.setEffects(flatMap { pip ->
                                pip.source.trimList.map {
                                    expressionFor(
                                        id,
                                        it,
                                        cacheResult,
                                        baseTimeUs
                                    ).also { ex ->
                                        if (ex is TrimDrawerExpression) {
                                            ex.enabled = pip.cropApplied()
                                            ex.layerType = pip.source.effectDrawAnchor?.effectDrawLayerType
                                        }
                                    }
                                }
                            }.filterIsInstance<DrawerTrimExpression>(), if (pipDetectionId != null && pipDetectionId == trim.source.infoHash) {
                                // The detection state is attached only when pipDetectionId equals
                                // this pip's infoHash. The state is chosen by layerHierarchy
                                // parity, so hierarchy 2 gets the first state, and its drawPending
                                // follows needCacheDetectionType.
                                selectDrawerState(expression.trim.anchor.layerHierarchy).also {
                                    it.drawPending = needCacheDetectionType
                                }
                            } else null)
                        }
                        expressionList.add(expression)
                    }
                }

                else -> expressionFor(id, trim, cacheResult, baseTimeUs).run {
                    // Expressions that are not DrawerTrimExpression are not kept.
                    if (this is DrawerTrimExpression) {
                        expressionList.add(this)
                    }
                }
            }
        }
        // Entries that are not DrawerTrimExpression are dropped here.
        return GroupTrimExpressionDrawer(expressionList.filterIsInstance<DrawerTrimExpression>())
    }

    // 按奇偶交替使用两个绘制状态
    private fun selectDrawerState(selectIndex: Int): DrawerTrimState {
        return if (selectIndex % 2 == 0) firstDrawerState else secondDrawerState
    }

    /**
     * Builds a TrimRenderer from a decoder trim list and an optional extension list. The main list
     * is folded into drawer expressions, and each YuvUpdateExpression may be followed by a drawer
     * state and the image-seg expression. The extension list gets the same pip grouping as
     * buildGroupExpression, using its own pip map. needEffectTrim prefers the first Decoder trim
     * of the main list and falls back to the extension list.
     */
    private fun selectState(
        trimList: List<Trim<*>>,
        extensionTrimList: List<Trim<*>>?,
        cacheResult: YuvDataCache,
        baseTimeUs: Long,
        isPlaying: Boolean,
        blockUntilFirstFrame: Boolean,
        needImageSegMask: Boolean,
        needCacheDetectionType: Boolean,
        pipDetectionId: Int?
    ): TrimRenderer {
        val needEffectTrim =
            (trimList.find { it.type == TrimType.Decoder } as? DecoderTrim) ?: (extensionTrimList?.find {
                it.type == TrimType.Decoder
            } as? DecoderTrim)
        // id is the trim's position in the main list and becomes the index for any drawer created
        // for it.
        val group = trimList.foldIndexed(mutableListOf<DrawerTrimExpression>()) { id, acc, trim ->
            when (trim) {
                is GroupTrim -> acc.apply {
                    if (trim.needImageSegMask() && needEffectTrim != null) {
                        mediaInfoFinder(needEffectTrim.anchor.mediaKey)?.let { playInfo ->
                            val layerType = trim.source.effectDrawAnchor?.effectDrawLayerType ?: EffectDrawAnchor.EffectDrawLayerType.MEDIA_FIT
                            createEffectExpression(
                                playInfo, layerType, baseTimeUs
                            ).also {
                                it.setTrim(needEffectTrim)
                                acc.add(it)
                            }
                        }
                    }
                    // Group children take the group's crop flag as enabled, and they take the
                    // group's layer type.
                    addAll(trim.source.trimList.map { item ->
                        expressionFor(id, item, cacheResult, baseTimeUs).also {
                            if (it is TrimDrawerExpression) {
                                it.enabled = trim.cropApplied()
                                it.layerType = trim.source.effectDrawAnchor?.effectDrawLayerType
                            }
                        }
                    }.filterIsInstance<DrawerTrimExpression>())
                }
                is PipTrim -> acc.add(expressionFor(id, trim, cacheResult, baseTimeUs) as DrawerTrimExpression)
                else -> expressionFor(id, trim, cacheResult, baseTimeUs).run {
                    if (this is DrawerTrimExpression) {
                        acc.add(this)
                        // Only YUV-fed expressions get a drawer state or the image-seg expression.
                        // The trim's source is then read as DecoderTrim.Source, so such a trim
                        // must carry one.
                        if (this is YuvUpdateExpression) {
                            if (isPlaying) {
                                // 检查是否为图片
                                val isVideo = mediaInfoFinder(this.mediaPlayInfoKey)?.let { mediaPlayInfo ->
                                    mediaPlayInfo.videoResolution?.isImage ?: false
                                } ?: false

                                // 获取媒体顺序，默认为0
                                val milestone = (trim.source as DecoderTrim.Source).mediaOrder ?: 0
                                // The presentation time is the cached frame's presentationTimeUs,
                                // and falls back to baseTimeUs when the media
                                // key has no YUV entry. Seeking still uses baseTimeUs.
                                val drawTimeUs = cacheResult.getYuvData(trim.anchor.mediaKey)?.let { data ->
                                    data.presentationTimeUs
                                } ?: baseTimeUs

                                // The state is chosen by media order parity: mediaOrder 1 takes
                                // the second state, and a null order counts as 0 and takes the
                                // first.
                                selectDrawerState(milestone).also { dest ->
                                    dest.presentationTime = drawTimeUs
                                    dest.seekTo(baseTimeUs)
                                    dest.drawPending = needCacheDetectionType
                                    // The fifth argument is true when the cached frame has
                                    // MediaCodec.BUFFER_FLAG_END_OF_STREAM set or is empty. The
                                    // last argument is true only for an entry that exists and is
                                    // empty. With no entry, data is null and both are false.
                                    cacheResult.getYuvData(trim.anchor.mediaKey).let { data ->
                                        dest.drawFrame(milestone, this.mediaPlayInfoKey, blockUntilFirstFrame, isVideo, cacheResult.getYuvData(trim.anchor.mediaKey)?.let {
                                            it.flags and android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0 || it.isEmpty
                                        } ?: false, data, data != null && data.isEmpty)
                                    }
                                }.also {
                                    // The state is placed directly after its expression in the
                                    // list.
                                    acc.add(it)
                                }
                            }
                            // Added only when masking is requested, debugEnabled is false and
                            // DebugSettings reports debug mode; as one shared object, it can be
                            // added once per qualifying trim.
                            if (needImageSegMask && !debugEnabled && DebugSettings.isDebugMode()) {
                                mediaInfoFinder(trim.anchor.mediaKey)?.let { mediaPlayInfo ->
                                    imageSegExpression.updateMediaInfo(mediaPlayInfo, surfaceSize)
                                    acc.add(imageSegExpression)
                                }
                            }
                        }
                    }
                }
            }
            acc
        }
        // Pip groups found in the extension list are matched only against pips that come later in
        // that same list.
        val pipTrimArray = hashMapOf<Int, MutableList<GroupTrim>>()
        // The main list is folded first, so its drawer-state writes happen before any made for
        // extension pips.
        return TrimRenderer(
            group,
            extensionTrimList?.foldIndexed(mutableListOf<DrawerTrimExpression>()) { id, acc, trim ->
                when (trim) {
                    is GroupTrim -> if (trim.isPipDrawable() && trim.drawAnchorHashId() != null) {
                        pipTrimArray.getOrPut(trim.drawAnchorHashId()!!) { mutableListOf() }.add(trim)
                    } else {
                        acc.apply {
                            if (trim.needImageSegMask() && needEffectTrim != null) {
                                mediaInfoFinder(needEffectTrim.anchor.mediaKey)?.let { playInfo ->
                                    val layerType = trim.source.effectDrawAnchor?.effectDrawLayerType ?: EffectDrawAnchor.EffectDrawLayerType.MEDIA_FIT
                                    createEffectExpression(
                                        playInfo, layerType, baseTimeUs
                                    ).also {
                                        it.setTrim(needEffectTrim)
                                        acc.add(it)
                                    }
                                }
                            }
                            // Unlike the main list, extension group children keep whatever enabled
                            // flag and layer type their expressions already have.
                            addAll(trim.source.trimList.map { item ->
                                expressionFor(id, item, cacheResult, baseTimeUs)
                            }.filterIsInstance<DrawerTrimExpression>())
                        }
                    }

                    is PipTrim -> {
                        val expression = expressionFor(id, trim, cacheResult, baseTimeUs)
                        if (expression is EffectTrimDrawerExpression) {
                            // Same matching as buildGroupExpression: group trims with the pip's
                            // media hash become its effects, and the detection state goes to the
                            // pip whose infoHash equals pipDetectionId.
                            pipTrimArray[trim.source.mediaPlayInfo.hash]?.run {
                                expression.setEffects(flatMap { pip ->
                                    pip.source.trimList.map {
                                        expressionFor(
                                            id,
                                            it,
                                            cacheResult,
                                            baseTimeUs
                                        ).also { ex ->
                                            if (ex is TrimDrawerExpression) {
                                                ex.enabled = pip.cropApplied()
                                                ex.layerType = pip.source.effectDrawAnchor?.effectDrawLayerType
                                            }
                                        }
                                    }
                                }.filterIsInstance<DrawerTrimExpression>(), if (pipDetectionId != null && pipDetectionId == trim.source.infoHash) {
                                    selectDrawerState(expression.trim.anchor.layerHierarchy).also {
                                        it.drawPending = (
                                            needCacheDetectionType
                                        )
                                    }
                                } else null)
                            }
                        }
                        // The pip is kept even when no effects matched, as long as its expression
                        // is a drawer expression.
                        if (expression is DrawerTrimExpression) {
                            acc.add(expression)
                        }
                    }

                    else -> expressionFor(id, trim, cacheResult, baseTimeUs).run {
                        if (this is DrawerTrimExpression) {
                            acc.add(this)
                        }
                    }
                }
                acc
            },
            glFilterRenderer
        )
    }

    /**
     * Builds the chainStore key by string concatenation. For mediaPlayerHashId 42, a Decoder trim
     * gets "42" followed by its type suffix. A Pip trim adds its source infoHash after the suffix,
     * or 0 for another source type, so each pip source gets its own drawer.
     */
    private fun trimKey(mediaPlayerHashId: Int, trim: Trim<*>): String {
        return when (trim.type) {
        TrimType.Pip -> {
                "$mediaPlayerHashId${trim.type.suffix}${if (trim.source is PipTrim.Source) (trim.source as PipTrim.Source).infoHash else 0}"
        }

        TrimType.Decoder -> "$mediaPlayerHashId${trim.type.suffix}"

        TrimType.Transition -> {
                "$mediaPlayerHashId${trim.type.suffix}${if (trim.source is TransitionTrim.Source) (trim.source as TransitionTrim.Source).infoHash else 0}"
        }

        // Decoration keys ignore mediaPlayerHashId. They are the source's infoHash, or the fixed
        // "decorationChain" when the source is not a DecorationTrim.Source or has no infoHash, in
        // which case those decorations share one key.
        TrimType.Decoration -> {
                (trim.source as? DecorationTrim.Source)?.infoHash ?: "decorationChain"
    }

        // Kuru keys end with the scene trim's id, or with 0 when the trim is not a KuruSceneTrim.
        TrimType.Kuru -> {
         "$mediaPlayerHashId${trim.type.suffix}${if (trim is KuruSceneTrim) trim.id else 0}"
        }

        else -> "$mediaPlayerHashId${trim.type.suffix}"
    }
}

    /**
     * The dispatch every builder goes through, with the trim's own anchor mediaKey as the player
     * id for trimKey. After the expression is made, any YuvUpdateExpression is refreshed from the
     * cache by its own mediaPlayInfoKey. A missing entry clears its YUV data, so an expression
     * reused across builds does not keep the previous frame when the cache has none.
     */
    private fun expressionFor(
        index: Int,
        trim: Trim<*>,
        cacheResult: YuvDataCache,
        baseTimeUs: Long
    ): TrimExpression {
        val mediaKey = trim.anchor.mediaKey
        return when (trim.expressionType) {
            TrimExpressionType.NONE -> noneExpression
            TrimExpressionType.DRAWER -> {
                createTrimExpression(index, trim, mediaKey, baseTimeUs)
            }

            TrimExpressionType.VIEW -> {
                createViewExpression(index, trim, mediaKey, baseTimeUs)
            }

            else -> noneExpression
        }.also {
            if (it is YuvUpdateExpression) {
                val key = it.mediaPlayInfoKey
                cacheResult.getYuvData(key).also { data ->
                    if (data == null) it.clearYUVData() else it.updateYUVData(
                        data
                    )
                }
            }
        }
    }

    /**
     * Empties the drawer cache and releases each shared drawer and renderer; nothing here
     * recreates those shared instances.
     */
    fun release() {
        chainStore.clear()
        firstDrawerState.drawer.release()
        secondDrawerState.drawer.release()
        stickerDrawer.release()
        transitionPresentation.drawer.release()
        glFilterRenderer.release()
        mosaicDrawer.release()
        videoTransformDrawer.release()
        trimFrameRenderer.release()
        // The image-seg expression is reset before its drawer is released.
        imageSegExpression.reset()
        imageSegExpression.drawer.release()
    }

    /**
     * Builds a flat group with no transition, drawer states or pip matching. groupIndex advances
     * once per top-level trim, and all children of a GroupTrim share its index; for [decoder,
     * group(a, b), sticker] the indices are 0, 1, 1, 2.
     */
    fun buildTrimGroup(
        trimList: List<Trim<*>>,
        yuvStore: YuvDataCache,
        baseTimeUs: Long
    ): GroupTrimExpressionDrawer {
        val groups = mutableListOf<TrimExpression>()
        var groupIndex = 0
        trimList.forEach { trim ->
            when (trim) {
                is GroupTrim -> groupIndex++.also { index ->
                    groups.addAll(trim.source.trimList.map { item ->
                        expressionFor(index, item, yuvStore, baseTimeUs).also {
                            // Children take the group's crop flag as enabled, and they take the
                            // group's layer type.
                            if (it is TrimDrawerExpression) {
                                it.enabled = trim.cropApplied()
                                it.layerType = trim.source.effectDrawAnchor?.effectDrawLayerType
                            }
                        }
                    })
                }
                else -> expressionFor(
                    groupIndex++,
                    trim,
                    yuvStore,
                    baseTimeUs
                ).also { if (it is DrawerTrimExpression) groups.add(it) }
            }
        }
        // Any expression that is not a DrawerTrimExpression, group children included, is dropped
        // here.
        return GroupTrimExpressionDrawer(groups.filterIsInstance<DrawerTrimExpression>())
    }

    /**
     * Defers buildExpressions until subscription. Each subscription rebuilds the expressions on
     * whatever thread the subscriber uses, and in doing so writes to the shared drawers and states
     * from that thread.
     */
    fun createExpressionGroupSingle(
        trimContainer: TrimGroupHolder,
        yuvStore: YuvDataCache,
        baseTimeUs: Long
    ): Single<TrimExpressionGroup> {
        return Single.fromCallable {
            TrimExpressionGroup(
                trimContainer,
                buildExpressions(trimContainer, yuvStore, baseTimeUs)
            )
        }
    }

    /**
     * Removes and releases cached drawers for the given trims and returns the released layers.
     * Keys are rebuilt with trimKey from each trim's mediaKey; for a GroupTrim, the group's own
     * mediaKey is used for every child key and the group itself is not looked up. Keys not in
     * chainStore are skipped, so a second call for the same trims returns nothing for them.
     */
    fun releaseDrawers(trims: List<Trim<*>>): List<FrameLayer> {
        return mutableListOf<FrameLayer>().apply {
            trims.forEach { trim ->
                val id = trim.anchor.mediaKey
                when (trim) {
                    is GroupTrim -> {
                        trim.source.trimList.forEach {
                            trimKey(id, it).let { key ->
                                if (chainStore.contains(key)) add(
                                    chainStore.removeAndRelease(key)
                                )
                            }
                        }
                    }

                    is DecorationLayer -> {
                        // Text decorations also drop their character animation state from the
                        // shared sticker drawer, matched by view tag.
                        if (trim.decorationType == DecorationType.TEXT) {
                            stickerDrawer.characterAnimator.releaseByTag(trim.viewTag)
                        }
                        trimKey(id, trim).let { key ->
                            if (chainStore.contains(key)) add(
                                chainStore.removeAndRelease(key)
                            )
                        }
                    }

                    else -> trimKey(id, trim).let { key ->
                        if (chainStore.contains(key)) add(chainStore.removeAndRelease(key))
                    }
                }
            }
        }.toList()
    }

    /**
     * Takes drawers out of the cache without releasing them and returns them, so the caller
     * becomes responsible for their release. Only each trim's own key is checked, and GroupTrim
     * children are not visited.
     */
    fun removeDrawers(trims: List<Trim<*>>): List<FrameLayer> {
        return mutableListOf<FrameLayer>().apply {
            trims.forEach { trim ->
                val id = trim.anchor.mediaKey
                // A missing key yields null, and nothing is added.
                trimKey(id, trim).let { key ->
                    if (chainStore.contains(key)) chainStore.remove(key) else null
                }?.also {
                    add(it)
                }
            }
        }.toList()
    }
}
