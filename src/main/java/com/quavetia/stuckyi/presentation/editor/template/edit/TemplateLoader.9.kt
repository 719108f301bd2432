package com.quavetia.stuckyi.presentation.editor.template.edit

import android.graphics.Color
import android.util.Range
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.cover.CoverTrimInfo
import com.quavetia.plugin.media.model.BackgroundBlur
import com.quavetia.plugin.media.model.BackgroundColor
import com.quavetia.plugin.media.model.BackgroundData
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.common.downloader.ZipDownloadLoader
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.template.converter.model.CoverMeta
import com.quavetia.stuckyi.data.template.converter.model.DownloadModel
import com.quavetia.stuckyi.data.template.converter.model.EffectMetaModel
import com.quavetia.stuckyi.data.template.converter.model.PipMetaModel
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.data.template.converter.model.TrackContentsIOS
import com.quavetia.stuckyi.data.template.converter.model.VideoEffectObjectType
import com.quavetia.stuckyi.extension.overlaps
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationData
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.BackgroundGradientColor
import com.quavetia.stuckyi.media.model.BackgroundImport
import com.quavetia.stuckyi.media.model.BackgroundPattern
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.DrawRatioType
import com.quavetia.stuckyi.media.model.EffectDrawAnchor
import com.quavetia.stuckyi.media.model.EffectRenderType
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.media.model.TransitionModel
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import kotlin.Pair
import kotlin.Triple
import kotlin.Unit
import kotlin.ranges.LongRange
import unnamed.BackgroundRepository
import unnamed.ExpressionPackManager
import unnamed.StickerIntensityResolver
import unnamed.VoiceChangeRepository
import unnamed.ai5
import unnamed.ci5
import unnamed.is5
import unnamed.lh5
import unnamed.ph5
import unnamed.rh5
import unnamed.wh5
import unnamed.ws5

// Part of TemplateLoader: the helpers that build the background, effect, transition
// and animation trims of a template, and the one-off apply steps for them.
class TemplateLoader {
    private val disposables = ci5()

    private var listener: TemplateLoadListener? = null

    private var cutOffProvider: CutOffMediatorProvider? = null

    private var stateListener: TemplateStateListener? = null

    private var cachedId: Long? = null

    private var onPlaybackChanged: ((Long, Boolean) -> Unit)? = null

    lateinit var voiceChangeRepository: VoiceChangeRepository

    lateinit var backgroundRepository: BackgroundRepository

    lateinit var expressionPackManager: ExpressionPackManager

    interface DecorationProvider {
        fun addTrim(trim: DecorationTrim)

        fun createView(item: DecorationItem): DecorationItemView

        fun createTemplateView(item: DecorationItem, param: DecorationViewParam, isEditing: Boolean): DecorationItemView

        fun onIndexChanged(index: Int)
    }

    data class TrackMotionCreateParam(
        val mediaHash: Int,
        val animationModel: AnimationModel
    )

    data class CoverResult(
        val coverMeta: CoverMeta
    )

    /**
     * Keeps the model whose download failed, so a handler can tell which item it was.
     */
    class DownloadException(val downloadModel: DownloadModel, msg: String) :
        Throwable(message = msg)

    interface PlaybackSource {
        val size: SizeCompat
        val scale: Double
        fun refresh()
    }

    /**
     * Track covers are used when a prepare listener or preview host exists, or when debug mode is
     * on.
     */
    private fun shouldUseTrackCover(): Boolean {
        return hasPrepareListener() || hasPreviewHost() || DebugSettings.isDebugMode()
    }

    private fun createBackground(trackContentsIOS: TrackContentsIOS, dir: String, excludeIds: List<Long>): BackgroundData {
        val backgroundModelIOS = trackContentsIOS.background
        // The first non-null field decides the background, in this order: blur, color, gradation,
        // pattern, loadAsset, backgroundId. With none of them set, the result is a default
        // BackgroundBlur.
        return when {
            // Blur is checked first, so a blur value wins over every other background field. The
            // stored value is a 0–100 percentage scaled to 0–1, so 40 becomes 0.4F.
            backgroundModelIOS.blur != null -> BackgroundBlur(blurIntensity = backgroundModelIOS.blur!!.toFloat() / 100F)
            backgroundModelIOS.color != null -> {
                // The color list is read as red, green, blue at indices 0–2. A list with fewer
                // than three entries throws IndexOutOfBoundsException.
                BackgroundColor(
                    color = Color.rgb(
                        backgroundModelIOS.color!![0],
                        backgroundModelIOS.color!![1],
                        backgroundModelIOS.color!![2]
                    )
                )
            }
            backgroundModelIOS.gradation != null -> BackgroundGradientColor.from(backgroundIOS = backgroundModelIOS.gradation!!)
            backgroundModelIOS.pattern != null -> BackgroundPattern.from(backgroundIOS = backgroundModelIOS.pattern!!)
            backgroundModelIOS.loadAsset != null -> {
                // A loadAsset without a mediaKey has no file to point at, so it falls back to a
                // default BackgroundColor.
                if (backgroundModelIOS.loadAsset!!.mediaKey != null) {
                    BackgroundImport(
                        fileName = "$dir/" + backgroundModelIOS.loadAsset!!.mediaKey!!.detailParams.validResourceFileName
                    ).apply {
                        importType = BackgroundImport.ImportType.IMPORTED_IMAGE
                    }
                } else {
                    BackgroundColor()
                }
            }
            backgroundModelIOS.backgroundId != null -> {
                val id = backgroundModelIOS.backgroundId!!
                // Excluded background ids are replaced by a plain default color instead of loading
                // the server image.
                if (excludeIds.contains(id)) {
                    BackgroundColor()
                } else {
                    // The Long id is narrowed with toInt(), so an id beyond the Int range would
                    // wrap to a different number.
                    BackgroundImport(
                        fileName = ZipDownloadLoader.getBackgroundFileName(id.toInt()),
                        fileId = id.toInt()
                    ).apply {
                        importType = BackgroundImport.ImportType.SERVER_IMAGE
                    }
                }
            }
            else -> BackgroundBlur()
        }
    }

    private fun applyTransition(model: TransitionModel) {
        // Nothing is scheduled when the adapter returns no scheduler.
        requireAdapter()
            .getScheduler()
            ?.let { wrapper ->
                ph5
                    .x { model }
                    .A(wrapper)
                    .J(
                        { transitionModel ->
                            renderTransition(this, model)
                        },
                        { throwable ->
                            logError2(throwable)
                        }
                    ).also { disposable ->
                        is5.a(disposable, disposables)
                    }
            }
    }

    /**
     * Every helper that goes through the adapter throws IllegalStateException until cutOffProvider
     * is set.
     */
    private fun requireAdapter(): CutOffMediatorProvider = cutOffProvider ?: throw IllegalStateException("templateLoader adapter is null")

    companion object {

        private fun pairWithTracks(
            meta: TemplateMeta,
            tracks: List<String>
        ) = tracks to meta

        private fun isNotDownloadFailed(
            downloadErrorIds: List<Long>,
            effectModel: EffectMetaModel
        ) = !downloadErrorIds.contains(effectModel.id)

        private fun buildPipMotionChain(
            pipModel: PipMetaModel,
            downloadErrorIds: List<Long>,
            loader: TemplateLoader,
            trim: PipTrim
        ): rh5<PipTrim> = pipModel.motionMetaModel?.takeIf { motionMetaModel ->
            motionMetaModel.animationModel.animationList.isNotEmpty()
        }.let { motionMetaModel ->
            if (motionMetaModel != null) {
                // Removal goes through the iterator because removing from the list inside a for
                // loop would throw ConcurrentModificationException. This edits the model's
                // animation list in place.
                val iterator = motionMetaModel.animationModel.animationList.iterator()
                while (iterator.hasNext()) {
                    val animation = iterator.next()
                    if (downloadErrorIds.contains(animation.id)) {
                        iterator.remove()
                    }

                    // The full-time check still runs for an animation removed on this pass.
                    if (
                        motionMetaModel.animationModelIOS.animations.find { animationIOS ->
                            animationIOS.animationActionType == animation.actionType
                        }?.isFullTime == true
                    ) {
                        // A full-time animation is stretched to the whole PiP anchor duration.
                        animation.duration = trim.anchor.duration
                    }
                }

                lh5.c0<AnimationData>(motionMetaModel.animationModel.animationList).X { animation ->
                    loadAnimationTrim(loader, trim, animation)
                }
                    .X0()
                    .F()
                    .q { trims ->
                        applyMotionModel(trim, motionMetaModel, trims)
                    }
                    .v { trims ->
                        collectGroupTrims(loader, trims)
                    }
                    .z { trims ->
                        emitUnitOther(trims)
                    }
                    .A(ws5.c())
                    .z { trim }
                    .B { fallbackTrim(trim, it) }
            } else {
                //為什麼沒有找到動畫也需要呼叫一次
                ph5.y(trim)
            }
        }

        private fun loadTrackTrims(
            loader: TemplateLoader,
            getCoverProgressStatus: ((Range<Long>) -> ((Float) -> Unit))?,
            currentProgressShowRange: Range<Long>,
            pair: Pair<List<String>, TemplateMeta>
        ): rh5<Pair<List<String>, TemplateMeta>> {
            val tracks = pair.first
            val templateMeta = pair.second
            // A progress callback for the current range is built only when a provider is given.
            // Otherwise loadTracks receives null.
            return loader.requireAdapter().loadTracks(tracks, templateMeta, getCoverProgressStatus?.invoke(currentProgressShowRange))
                .q { pair ->
                    updateGifTracks(pair)
                }
        }

        private fun loadEffectWithCover(
            loader: TemplateLoader,
            effectRecipe: EffectMetaModel
        ) = loader
            .requireAdapter()
            .prepareSticker(StickerPrepareParam(effectRecipe.id, null, false))
            .z { pair ->
                toEffectTriple(effectRecipe, pair)
            }

        private fun loadAnimationTrim(
            loader: TemplateLoader,
            trim: PipTrim,
            data: AnimationData
        ) = loader
            .requireAdapter()
            .prepareSticker(StickerPrepareParam(data.id, null, true))
            .q { pair ->
                applyAnimationTrim(data, trim, pair)
            }.z { data }
            .B { fallbackAnimation(data, it) }

        private fun updateGifTracks(pair: Pair<List<String>, TemplateMeta>) {
            val tracks = pair.first
            val templateMeta = pair.second
            // GIF tracks are re-registered as VIDEO items at their selected path. selectedPath
            // must be non-null for every GIF track, or the !! throws.
            templateMeta.trackModelList
                .filter { it.isGif }
                .forEach { trackModel ->
                    val assetPath = trackModel.selectedPath!!
                    trackModel.update(assetPath, MediaItemType.VIDEO)
                }
        }

        private fun toEffectTriple(
            effectRecipe: EffectMetaModel,
            pair: Pair<String, Sticker>
        ) = Triple(effectRecipe, pair.first, pair.second)

        private fun applyAnimationTrim(
            animationData: AnimationData,
            trim: PipTrim,
            pair: Pair<String, Sticker>
        ) {
            val assetPath = pair.first
            val sticker = pair.second
            // An animation that already has a trim is left as it is. The return exits the
            // function, so no new GroupTrim is built.
            val targetTime = if (animationData.trim != null) {
                return
            } else {
                when (animationData.actionType) {
                    // FrameOut is placed so that it ends with the anchor. With an anchor end of
                    // 5,000,000 µs and a duration of 500,000 µs, it starts at 4,500,000 µs. Every
                    // other action starts at the anchor's start in world time.
                    AnimationActionType.FrameOut -> trim.anchor.endPresentationTimeUs - animationData.duration
                    else -> trim.anchor.startPresentationTimeUsInWorld
                }
            }

            animationData.trim = GroupTrim.createTrim(
                trim.source.mediaPlayInfo,
                targetTime,
                animationData.duration,
                GroupTrim.Source(
                    GroupTrim.createTrims(assetPath, sticker.items, null, null, true)
                ),
                0,
                TrimExpressionType.DRAWER,
                TrimType.Effect,
                ColorConstant.EFFECT_COLOR
            )
        }

        private fun renderTransition(loader: TemplateLoader, transitionModel: TransitionModel) =
            loader.requireAdapter().getKuruEngine()?.let { wrapper ->
                wrapper
                    .transitionSceneProvider
                    .e(transitionModel, wrapper)
            } ?: Unit

        private fun applyDownloadedTransitions(
            loader: TemplateLoader,
            downloadErrorModels: List<DownloadModel>,
            pair: Pair<List<String>, TemplateMeta>
        ): rh5<Triple<List<String>, TemplateMeta, Boolean>> {
            val tracks = pair.first
            val templateMeta = pair.second
            val failedTransitionIds =
                downloadErrorModels
                    .filterIsInstance<DownloadModel.Transition>()
                    .map { it.id }
            // Ids of failed transition downloads are handed to applyDownloadedInfos along with the
            // meta and tracks.
            val hasDownloaded = loader.applyDownloadedInfos(
                templateMeta,
                tracks,
                transitionErrorIds = failedTransitionIds
            )
            // The adapter is notified only when applyDownloadedInfos reports that something was
            // applied.
            if (hasDownloaded) {
                loader
                    .requireAdapter()
                    .onDownloadedInfosApplied()
            }
            return ph5.y(Triple(tracks, templateMeta, hasDownloaded))
        }

        private fun prepareEffectSticker(
            loader: TemplateLoader,
            mediaPlayInfoList: List<MediaPlayInfo>,
            triple: Triple<EffectMetaModel, String, Sticker>
        ): Pair<EffectMetaModel, List<GroupTrim>> {
            val effectRecipe = triple.first
            val assetPath = triple.second
            val sticker = triple.third
            val (defaultIntensity, defaultFilterIntensity) = StickerIntensityResolver().resolve(null, null, sticker)
            // When effectAdjustList has entries, both intensities stay null and the adjust list is
            // handed over instead. Otherwise the recipe's intensity wins over the sticker default.
            // The default is a percentage scaled to 0–1, so 80 becomes 0.8F.
            val intensity = if (effectRecipe.effectAdjustList.isNullOrEmpty()) {
                (defaultIntensity?.let { it.toFloat() / 100F }).let { effectRecipe.intensity ?: it }
            } else {
                null
            }
            val filterIntensity = if (effectRecipe.effectAdjustList.isNullOrEmpty()) {
                effectRecipe.filterIntensity.let {
                    // The sticker's default filter intensity is used only for recipe version 2 or
                    // later. Older recipes without a value keep null.
                    if (it == null && effectRecipe.version >= 2) {
                        defaultFilterIntensity?.let { it.toFloat() / 100F }
                    } else {
                        it
                    }
                }
            } else {
                null
            }
            val drawRatioType = effectRecipe.drawRatioType
            val renderType =
                if (sticker.detectionType?.useSenseTime == true) {
                    EffectRenderType.SENSETIME
                } else {
                    effectRecipe.renderType
                }

            val trims = GroupTrim.createTrims(
                assetPath,
                sticker.items,
                intensity,
                filterIntensity,
                true,
                effectAdjustList = effectRecipe.effectAdjustList,
                coverTrimInfo = if (loader.hasPreviewHost()) {
                    CoverTrimInfo.fromStickerId(sticker.stickerId)
                } else {
                    null
                }
            )

            // Anchor priority: an object key pins the effect to a PiP, then AFTER_TEXT rendering,
            // then effects for all objects, and finally the draw ratio.
            val effectDrawAnchor = when {
                effectRecipe.objectKey != null -> {
                    EffectDrawAnchor(
                        EffectDrawAnchor.EffectDrawLayerType.PIP_FIT,
                        objectKey = effectRecipe.objectKey
                    )
                }
                renderType == EffectRenderType.AFTER_TEXT -> {
                    EffectDrawAnchor(
                        EffectDrawAnchor.EffectDrawLayerType.AFTER_TEXT
                    )
                }
                effectRecipe.objectType == VideoEffectObjectType.all -> {
                    EffectDrawAnchor(
                        EffectDrawAnchor.EffectDrawLayerType.AFTER_PIP
                    )
                }
                else -> {
                    with(drawRatioType) {
                        when (this) {
                            DrawRatioType.SURFACE -> EffectDrawAnchor(EffectDrawAnchor.EffectDrawLayerType.MEDIA_FILL)
                            DrawRatioType.MEDIA -> EffectDrawAnchor(EffectDrawAnchor.EffectDrawLayerType.MEDIA_FIT)
                        }
                    }
                }
            }

            // Media segments whose play range overlaps the effect's time range
            val targetMediaInfoList = mediaPlayInfoList.filter {
                // Both ranges are LongRange, so the ends are inclusive. For example, a segment of
                // 0..3,000,000 and an effect starting at 2,500,000 with a duration of 1,000,000
                // (2,500,000..3,500,000) overlap.
                LongRange(it.offsetTimeUs, it.worldEndTimeUs).overlaps(
                    LongRange(
                        effectRecipe.startPresentationTimeUs,
                        effectRecipe.startPresentationTimeUs + effectRecipe.duration
                    )
                )
            }
            // Motion is set when at least one overlapping segment is an image segment.
            val motion = targetMediaInfoList.isNotEmpty() && targetMediaInfoList.any { it.isImageSeg }

            loader
                .requireAdapter()
                .createEffectTrim(
                    EffectTrimCreateParam(
                        trims = trims,
                        startPresentationTimeUs = effectRecipe.startPresentationTimeUs,
                        stickerName = loader
                            .getStickerRepository()
                            .getStickerViews(sticker.stickerId)
                            .d()
                            .firstOrNull()
                            ?.name
                            ?: sticker.name,
                        durationUs = effectRecipe.duration,
                        isTranslation = false,
                        reverse = loader.hasPrepareListener(),
                        speedFactor = effectRecipe.speedFactor,
                        effectDrawAnchor = effectDrawAnchor,
                        stickerDecorationHandler = null,
                        videoLayerIndex = effectRecipe.targetLayerHierarchy ?: renderType.layerIndex,
                        shouldConvertColorSpace = sticker.detectionType?.useSenseTime == true,
                        motion = motion
                    )
                )
            // The same trim list handed to createEffectTrim is returned alongside the recipe.
            return effectRecipe to trims
        }

        private fun logError2(throwable: Throwable) {
            // The error is only printed. Nothing is rethrown.
            throwable.printStackTrace()
        }

        private fun applyStyleOutro(
            loader: TemplateLoader,
            triple: Triple<List<String>, TemplateMeta, Boolean>
        ) {
            val tracks = triple.first
            val templateMeta = triple.second
            // Style anchors are converted only when a prepare listener is set. The playback
            // callback fires only when both a cached id and a callback exist.
            if (loader.hasPrepareListener()) {
                templateMeta.convertStyleAnchor(tracks)
                val templateId = loader.cachedId
                val callback = loader.onPlaybackChanged
                if (templateId != null && callback != null) {
                    callback(templateId, templateMeta.isStyleOutroExcluded)
                }
            }
        }

        private fun buildEffectChain(
            effectTaskListRequired: Boolean,
            loader: TemplateLoader,
            pair: Pair<EffectMetaModel, List<GroupTrim>>
        ): ai5<List<GroupTrim>> {
            val effectRecipe = pair.first
            val tracks = pair.second
            // Without a required task list, the trims are passed on as they are and
            // loadEffectTrims is skipped.
            return if (effectTaskListRequired) {
                loader.loadEffectTrims(
                    effectDuration = effectRecipe.duration,
                    effectTrackContents = tracks,
                    usePrepare = true,
                    isEffect = true
                )
            } else {
                wh5.p(tracks)
            }
        }

        // The throwable is ignored and the animation data is handed on unchanged.
        private fun fallbackAnimation(
            data: AnimationData,
            throwable: Throwable
        ): rh5<AnimationData> = ph5.y(data)
    }

}
