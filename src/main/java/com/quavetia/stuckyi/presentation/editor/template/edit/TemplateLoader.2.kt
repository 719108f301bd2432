package com.quavetia.stuckyi.presentation.editor.template.edit

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.template.converter.model.CoverMeta
import com.quavetia.stuckyi.data.template.converter.model.DownloadModel
import com.quavetia.stuckyi.data.template.converter.model.StickerMetaModel
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.ui.decoration.DisplayObjectConverter
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import java.io.File
import java.util.concurrent.Executors
import unnamed.BackgroundRepository
import unnamed.BridgeRepository
import unnamed.ExpressionRepository
import unnamed.StickerRepository
import unnamed.VoiceChangeRepository
import unnamed.ai5
import unnamed.ci5
import unnamed.ph5
import unnamed.rh5
import unnamed.sh5
import unnamed.th5
import unnamed.wh5
import unnamed.xs5

/**
 * Manager responsible for loading a template.
 */
class TemplateLoader(lifecycleOwner: LifecycleOwner) {

    /**
     * The failing download model is kept so a handler can tell which download failed.
     */
    class DownloadException(
        val downloadModel: DownloadModel,
        msg: String,
    ) : Throwable(msg)

    private val disposables = ci5()

    private var listener: TemplateLoadListener? = null
    private var decorationListener: DecorationListener? = null
    private var adapter: MediaEngine? = null
    private var mediaInfoProvider: MediaInfoProvider? = null
    private var canvasHost: PlaybackSource? = null

    private var completionCallback: (() -> Unit)? = null

    private var onPlaybackChanged: ((didAddSticker: Long, isPlaying: Boolean) -> Unit)? = null

    private var cachedId: Long? = null

    lateinit var bridgeRepository: BridgeRepository
    lateinit var animationSource: StickerRepository
    lateinit var assetVersionSource: VoiceChangeRepository
    lateinit var contentStore: ExpressionRepository
    lateinit var backgroundHelper: BackgroundRepository

    init {
        lifecycleOwner.lifecycle.addObserver(
            object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
                @Suppress("UNUSED_PARAMETER")
                fun onAny(
                    source: LifecycleOwner,
                    event: Lifecycle.Event,
                ) {
                    when (event) {
                        // Releasing on destroy ties the loader's resources to the owner's
                        // lifecycle.
                        Lifecycle.Event.ON_DESTROY -> this@TemplateLoader.release()
                        else -> Unit
                    }
                }
            },
        )
    }

    private fun prepareGroupTrims(trim: Trim<*>): wh5<List<Trim<*>>> {
        // Anything other than a group trim with a source yields an empty list.
        val trims = (trim as? GroupTrim)?.source?.trimList ?: return wh5.p(emptyList())
        // Without a prepare scheduler the trims come back unprepared.
        val scheduler = requireAdapter().getPrepareScheduler() ?: return wh5.p(trims)
        // Indices travel with the trims because prepareKuruScene builds the scene id from them.
        return sh5.Y(trims.withIndex())
            .K { isKuruSceneTrim(it) }
            .i0(scheduler)
            .N { prepareKuruScene(this, it) }
            .O0()
    }

    data class TrackMotionCreateParam(
        val mediaHash: Int,
        val animationModel: AnimationModel,
    )

    data class CoverResult(private val coverMeta: CoverMeta)

    interface DecorationListener {
        fun applyTrim(item: DecorationTrim)

        fun getDecorationView(decorationItem: DecorationItem): DecorationItemView

        fun createDecorationView(
            decorationItem: DecorationItem,
            param: DecorationCreateParam,
            selected: Boolean,
        ): DecorationItemView

        fun onLayerChanged(selectedItemIndex: Int)
    }

    interface PlaybackSource {
        fun refresh()

        fun getSize(): SizeCompat?

        fun getScale2(): Double
    }

    interface TemplateLoadListener {
        fun onTemplateLoaded(
            templateMeta: TemplateMeta,
            position: Int,
        )
    }

    interface MediaInfoProvider {
        fun getMediaPlayInfos(): List<MediaPlayInfo>
    }

    companion object {
        /**
         * One single-thread executor is shared by every loader instance, so work handed to it runs
         * one task at a time.
         */
        private val executor = Executors.newSingleThreadExecutor()

        private fun pairInfoListWithTemplate(
            infos: List<MediaPlayInfo>,
            templateMeta: TemplateMeta,
            unit: Unit,
        ): Pair<List<MediaPlayInfo>, TemplateMeta> = infos to templateMeta

        private fun prepareGroupTrimsOf(
            loader: TemplateLoader,
            trim: Trim<*>,
        ): ai5<List<Trim<*>>> = loader.prepareGroupTrims(trim)

        private fun prepareAndPair(
            loader: TemplateLoader,
            pair: Pair<List<MediaPlayInfo>, TemplateMeta>,
        ): rh5<Pair<List<MediaPlayInfo>, TemplateMeta>> {
            val (infos, meta) = pair
            return loader.prepareTemplateMeta(meta).z { unit -> pairInfoListAfterPrepare(infos, meta, unit) }
        }

        private fun pairMediaPlayInfoListWithTemplate(
            mediaPlayInfoList: List<MediaPlayInfo>,
            templateMeta: TemplateMeta,
            list: List<*>,
        ): Pair<List<MediaPlayInfo>, TemplateMeta> = mediaPlayInfoList to templateMeta

        private fun isNotDownloadError(
            downloadErrorIds: List<Long>,
            value: IndexedValue<StickerMetaModel>,
        ): Boolean {
            val (_, stickerModel) = value
            // Stickers whose id appears in the download error list are excluded.
            return !downloadErrorIds.contains(stickerModel.meta.stickerId)
        }

        private fun pairInfoListAfterPrepare(
            infos: List<MediaPlayInfo>,
            templateMeta: TemplateMeta,
            unit: Unit,
        ): Pair<List<MediaPlayInfo>, TemplateMeta> = infos to templateMeta

        private fun loadStickerOf(
            loader: TemplateLoader,
            value: IndexedValue<StickerMetaModel>,
        ): rh5<StickerData2> {
            val (index, stickerModel) = value
            return loader.requireAdapter()
                .loadSticker(StickerLoadParam(stickerModel.meta.stickerId, null, false))
                .z { pair -> toStickerData(index, stickerModel, pair) }
        }

        private fun resolveCutOffs(
            loader: TemplateLoader,
            pair: Pair<List<MediaPlayInfo>, TemplateMeta>,
        ): rh5<*> {
            val (infos, meta) = pair
            return sh5.Y(infos)
                .N { info -> applyCutOff(meta, loader, info) }
                .K { info -> shouldApplyCutOff(loader, info) }
                .o { info -> applyCutOffTrim(loader, meta, info) }
                .S { cutOffPair -> applyCutOffPair(loader, cutOffPair) }
                .O0()
                .n { list -> pairCutOffInfos(infos, meta, list) }
        }

        private fun isKuruSceneTrim(value: IndexedValue<Trim<*>>): Boolean {
            val (_, trim) = value
            return trim is KuruSceneTrim
        }

        private fun toStickerData(
            index: Int,
            stickerModel: StickerMetaModel,
            pair: Pair<String, Sticker>,
        ): StickerData2 = StickerData2(index, stickerModel, pair.first, pair.second)

        private fun applyCutOff(
            templateMeta: TemplateMeta,
            loader: TemplateLoader,
            info: MediaPlayInfo,
        ): th5<MediaPlayInfo> {
            // Only the first track with a matching media hash counts, and none matches unless the
            // info is marked as cut-off.
            val trackModel = templateMeta.allTrackList.firstOrNull { it.mediaHashId == info.hash && info.isCutoff }
            // A track's local cut-off path replaces any path already set on the info.
            if (trackModel != null && trackModel.localCutOffFilePath != null) {
                info.videoResolution.cutoffFilePath = trackModel.localCutOffFilePath
            }
            if (info.videoResolution.cutoffFilePath != null && File(info.videoResolution.cutoffFilePath!!).exists()) {
                // Without an adapter or cut-off mediator the info is passed on with its cut-off
                // path kept.
                return loader.adapter?.getCutOffMediator()
                    ?.loadCutOff(info.videoResolution.cutoffFilePath!!, info)
                    ?.q { success -> clearCutOffIfFailed(info, success) }
                    ?.B { e -> onCutOffError(info, e) }
                    ?.R()
                    ?.g0 { info }
                    ?: sh5.f0(info)
            }
            // The cut-off file is missing, so the media is used without it
            info.videoResolution.cutoffFilePath = null
            return sh5.f0(info)
        }

        private fun prepareKuruScene(
            loader: TemplateLoader,
            value: IndexedValue<Trim<*>>,
        ): th5<Trim<*>> {
            val (index, trim) = value
            // Non-scene trims are returned unchanged.
            val sceneTrim = trim as? KuruSceneTrim ?: return sh5.f0(trim)
            // Without an engine the scene trim is returned without a prepared scene id.
            val engine = loader.requireAdapter().getEngine() ?: return sh5.f0(trim)
            val templateSize = loader.requireAdapter().getTemplateSize()
            // Aspect ratio as width over height, e.g. 1080x1920 gives 0.5625. A zero height yields
            // an infinite or NaN ratio because this is double division.
            val engineRatio = templateSize.width.toDouble() / templateSize.height
            // A trim without a sticker id uses -1, so its scene id is the index minus 100, e.g.
            // -98 for index 2.
            val resId = sceneTrim.source.stickerId?.toInt() ?: -1
            // Scene id is built from the trim index and the sticker id
            val sceneId = index + resId * 100
            sceneTrim.preparedSceneId = sceneId
            engine.filterSceneProvider.g(
                sceneId,
                sceneTrim,
                engineRatio,
                engine,
                null,
                null,
            )
            val sticker = sceneTrim.source.stickerItems.firstOrNull()?.owner
            val scene =
                engine.filterSceneProvider.k(
                    sceneId,
                )
            // A single prepare render runs only when the first sticker item has an owner and the
            // scene was created.
            if (sticker != null && scene != null) {
                engine.renderOnceForPrepare(
                    sticker,
                    scene,
                    templateSize.width,
                    templateSize.height,
                )
            }
            return sh5.f0(trim)
        }

        private fun addStickerDecoration(
            loader: TemplateLoader,
            originalSize: DoubleArray,
            scaleFactor: Float,
            waitForLoad: Boolean,
            stickerData: StickerData2,
        ): rh5<Unit> {
            // The subject is only fed when waitForLoad is true; otherwise the result below does
            // not depend on it.
            val loadSubject = xs5.W0<Boolean>()
            val onLoaded: (Boolean) -> Unit = { loaded ->
                if (waitForLoad) {
                    loadSubject.d(loaded)
                }
            }
            stickerData.sticker.fixStretchTypeOnSequenceSticker(true)
            // Template size over source size per axis. Example: template width 1080 over original
            // 540 gives 2.0; a zero original size gives Infinity.
            val widthRatio = loader.requireAdapter().getTemplateSize().width.toFloat() / originalSize[0].toFloat()
            val heightRatio = loader.requireAdapter().getTemplateSize().height.toFloat() / originalSize[1].toFloat()
            // Radians are turned into degrees and negated, so a rotate of pi/2 becomes -90.
            val rotation =
                Math.toDegrees(stickerData.stickerModel.meta.transform.rotate.toDouble()).toFloat() * -1.0f
            // scaleX follows the width ratio only in fit-to-width mode; scaleY always follows the
            // height ratio. Example: scale 1.0, scaleFactor 2, heightRatio 2 gives 1.0.
            val scaleX =
                if (loader.isFitToWidth()) {
                    stickerData.stickerModel.meta.transform.scale.toFloat() / scaleFactor * widthRatio
                } else {
                    stickerData.stickerModel.meta.transform.scale.toFloat() / scaleFactor * heightRatio
                }
            val scaleY = stickerData.stickerModel.meta.transform.scale.toFloat() / scaleFactor * heightRatio
            // Anchors are converted into the host's coordinates when the host size is known
            val anchorX =
                if (loader.canvasHost?.getSize() != null) {
                    // Centres the template inside the host and rescales the anchor to host width.
                    // Example: host 1200, template 1080, anchor 0.25 gives (60 + 270) / 1200 =
                    // 0.275.
                    val hostSize = loader.canvasHost!!.getSize()!!
                    ((hostSize.width - loader.requireAdapter().getTemplateSize().width) / 2.0f +
                        stickerData.stickerModel.meta.transform.anchor[0].toFloat() *
                        loader.requireAdapter().getTemplateSize().width) / hostSize.width
                } else {
                    // With no host size the template-relative anchor is used as is.
                    stickerData.stickerModel.meta.transform.anchor[0].toFloat()
                }
            val anchorY =
                if (loader.canvasHost?.getSize() != null) {
                    val hostSize = loader.canvasHost!!.getSize()!!
                    ((hostSize.height - loader.requireAdapter().getTemplateSize().height) / 2.0f +
                        stickerData.stickerModel.meta.transform.anchor[1].toFloat() *
                        loader.requireAdapter().getTemplateSize().height) / hostSize.height
                } else {
                    stickerData.stickerModel.meta.transform.anchor[1].toFloat()
                }
            val animationModel = stickerData.stickerModel.animationModel
            val chromakeyData = stickerData.stickerModel.chromakeyData
            // The target layer hierarchy, when present, takes precedence over the meta order.
            val layerOrder = stickerData.stickerModel.targetLayerHierarchy ?: stickerData.stickerModel.meta.order
            // The name carries the sticker index, so each sticker in one template gets its own
            // item name.
            val item = DecorationImageItem("DecorationImageItem_" + stickerData.index, -1)
            item.setStickerData(stickerData.stickerPath, stickerData.sticker, null)
            item.updateTemplateInfo(true, anchorX, anchorY, 1.0f, loader.isEditMode())
            item.scaleX = scaleX
            item.scaleY = scaleY
            item.rotation = rotation
            val onContainerCreated: (DecorationItemView) -> Unit = { container ->
                val displayObject =
                    DisplayObjectConverter.createDisplayObject(
                        container,
                        loader.requireAdapter().getTemplateSize().width,
                        loader.requireAdapter().getTemplateSize().height,
                        (loader.getPlaybackSource()?.getSize() ?: loader.requireAdapter().getTemplateSize()).width,
                        (loader.getPlaybackSource()?.getSize() ?: loader.requireAdapter().getTemplateSize()).height,
                    )
                displayObject?.let {
                    // The same surface scale divisor is applied to each key frame transform below,
                    // keeping layer and key frames in one scale.
                    displayObject.scaleX = displayObject.scaleX / item.surfaceScaleFromDecorationBase
                    displayObject.scaleY = displayObject.scaleY / item.surfaceScaleFromDecorationBase
                    val keyFrameModel = stickerData.stickerModel.keyFrameModel
                    if (keyFrameModel != null) {
                        // Key frame transforms are rewritten in place, so running the same model
                        // through here twice would divide and rescale them again.
                        for (keyFrameData in keyFrameModel.keyFrameList) {
                            if (loader.isFitToWidth()) {
                                keyFrameData.transform.scaleX =
                                    keyFrameData.transform.scaleX / scaleFactor * widthRatio /
                                    item.surfaceScaleFromDecorationBase
                            } else {
                                keyFrameData.transform.scaleX =
                                    keyFrameData.transform.scaleX / scaleFactor * heightRatio /
                                    item.surfaceScaleFromDecorationBase
                            }
                            keyFrameData.transform.scaleY =
                                keyFrameData.transform.scaleY / scaleFactor * heightRatio /
                                item.surfaceScaleFromDecorationBase
                        }
                    }
                    loader.requireAdapter().addLayer(
                        DecorationLayerParam(
                            displayObject,
                            item,
                            animationModel,
                            chromakeyData,
                            stickerData.stickerModel.keyFrameModel,
                            layerOrder,
                            stickerData.stickerModel.startPresentationTimeUs,
                            stickerData.stickerModel.duration,
                            TrimExpressionType.DRAWER,
                            false,
                            false,
                            false,
                            loader.isEditMode(),
                            onPrepared = { loaded -> onLoaded(loaded) },
                        ),
                    )
                } ?: onLoaded(false)
            }
            val decorationAddParam =
                DecorationAddParam(
                    item,
                    false,
                    false,
                    { attachDecoration(loader, item, onContainerCreated, onLoaded) },
                    false,
                    false,
                )
            loader.requireAdapter().addDecoration(decorationAddParam)
            // With waitForLoad the result follows the load subject's emission; without it Unit is
            // returned right after the decoration is added.
            return if (waitForLoad) loadSubject.M().z { loaded -> ignoreResult(loaded) } else ph5.y(Unit)
        }

        private fun segmentImages(
            loader: TemplateLoader,
            pair: Pair<List<MediaPlayInfo>, TemplateMeta>,
        ): rh5<*> {
            val (infos, meta) = pair
            return sh5.Y(infos.filter { it.isImageSeg })
                .N { info -> prepareSegmentation(meta, loader, info) }
                .K { info -> needsSegmentation(loader, info) }
                .o { info -> segmentImage(loader, meta, info) }
                .O0()
                .n { list -> pairSegmentedInfos(infos, meta, list) }
        }

        /**
         * A failed cut-off load clears the path so the media is used without a cut-off.
         */
        private fun clearCutOffIfFailed(
            info: MediaPlayInfo,
            success: Boolean,
        ) {
            if (!success) {
                info.videoResolution.cutoffFilePath = null
            }
        }
    }
}
