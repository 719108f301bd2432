package com.quavetia.stuckyi.presentation.editor.template.edit

import android.util.Range
import com.linecorp.b612.android.utils.DeviceInfo
import com.linecorp.kuru.KuruEngineWrapper
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.data.sticker.DrawType
import com.quavetia.stuckyi.data.template.converter.model.DownloadModel
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.data.template.converter.model.TrackMotionMetaModel
import com.quavetia.stuckyi.engine.gl.drawer.KuruSceneDrawer
import com.quavetia.stuckyi.media.model.AnimationData
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationView
import unnamed.ExpressionPackManager
import unnamed.VideoTranscoder
import unnamed.VoiceChangeRepository
import unnamed.ci5
import unnamed.ph5
import unnamed.rh5
import unnamed.sh5
import unnamed.th5
import unnamed.wh5
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class TemplateLoader {
    interface TemplateLoadListener {
        fun onTemplateLoaded(templateMeta: TemplateMeta, countTrim: Int)
    }

    interface DecorationListener {
        fun createDecorationView(item: DecorationItem): DecorationView
        fun createDecorationViewWithOptions(item: DecorationItem, canvasSize: CanvasSize, addToCanvas: Boolean): DecorationView?
        fun applyTrim(trim: DecorationTrim)
        fun onLayerChanged(itemCount: Int)
    }

    interface PlaybackSource {
        fun scale(): Double
        fun size(): SizeCompat
        fun onPrepared()
    }

    /**
     * Carries the model that failed, so callers can tell which download caused the error.
     */
    class DownloadException(val downloadModel: DownloadModel, msg: String) : Throwable(msg)

    private val disposables = ci5()

    private var listener: TemplateLoadListener? = null
    private var decorationListener: DecorationListener? = null
    private var cutOffProvider: MediaEngine? = null
    private var mediaInfoProvider: MediaInfoProvider? = null
    private var canvasHost: PlaybackSource? = null
    lateinit var contentStore: ExpressionPackManager
    lateinit var voiceChangeRepository: VoiceChangeRepository

    data class TrackMotionCreateParam(
        val mediaHash: Int,
        val animationModel: AnimationModel
    )

    private fun prepareEffects(
        downloadErrorModels: List<DownloadModel>,
        triple: Triple<List<MediaPlayInfo>, TemplateMeta, Boolean>
    ): rh5<Pair<List<MediaPlayInfo>, TemplateMeta>> {
        /**
         * needPrepare decides whether transition frame defaults are prepared before the pair moves
         * on. Effects whose download failed are skipped by id.
         */
        val (infos, templateMeta, needPrepare) = triple
        val effects = templateMeta.effects(infos)
        val downloadErrorIds = downloadErrorModels.filterIsInstance<DownloadModel.Effect>().map { it.id }
        return prepareEffectTrims(effects, infos, executor, downloadErrorIds, true).v { _ ->
            if (needPrepare) {
                requireAdapter().prepareTransitionFrameDefaults(infos).z { _ -> infos to templateMeta }
            } else {
                ph5.y(infos to templateMeta)
            }
        }
    }

    private fun notifyPrepared(list: List<*>) {
        canvasHost?.onPrepared()
    }

    private fun applyMotionModel(trim: PipTrim, motionMeta: TrackMotionMetaModel, list: List<*>) {
        trim.source.motionModel = motionMeta.animationModel
    }

    // Re-encodes the trimmed range of the media to the adapter's output path and returns that path.
    private fun transcodeVideo(info: MediaPlayInfo): String? {
        val outputPath = requireAdapter().storage().transcodedVideoPath(info.hash)
        val file = File(outputPath)
        // Any file left at this path from an earlier run is removed before the transcoder writes
        // to it.
        if (file.exists()) {
            file.delete()
        }
        val transcoder = try {
            VideoTranscoder(
                info.hash,
                info.filepath,
                outputPath,
                info.videoResolution.resolution.width,
                info.videoResolution.resolution.height,
                info.videoResolution.avgFrameIntervalUs,
                info.trimInfo.trimStartTimeUs,
                info.trimInfo.trimEndTimeUs
            )
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: return null
        // The result stream is built before start(), so it already exists when start() throws and
        // the transcoder is released. Only the second value of each emitted pair is kept.
        val result = transcoder.observeResult().g0 { pair -> pair.second }
        try {
            transcoder.start()
        } catch (e: Exception) {
            e.printStackTrace()
            transcoder.release()
        }
        return result.f()
    }

    private fun releaseResources(list: List<*>) {
        requireAdapter().releasePrepareResources()
    }

    private fun collectGroupTrims(dataList: List<AnimationData>): rh5<List<Trim<*>>> {
        // Group entries without a trim are dropped. The remaining groups are flattened into their
        // inner trims.
        val groupTrimList = dataList.mapNotNull { it.trim }
        val pipTrimList = groupTrimList.flatMap { it.source.trimList }
        // No render is requested and scenes get generated ids, because these trims are only
        // prepared.
        return prepareSceneTrims(
            delayTimeMs = 0L,
            trims = pipTrimList,
            assistKuruScene = false,
            needRender = false,
            sceneCallback = { _, _ -> }
        ).F()
    }

    private fun hasCanvasHost(): Boolean {
        return canvasHost != null
    }

    private fun discardResult(list: List<*>): Unit {
        return Unit
    }

    private fun discardTrims(list: List<*>): Unit {
        return Unit
    }

    private fun hasMediaInfoProvider(): Boolean {
        return mediaInfoProvider != null
    }

    private fun prepareSoundsAndFilters(
        downloadErrorModels: List<DownloadModel>,
        pair: Pair<List<MediaPlayInfo>, TemplateMeta>
    ): rh5<Pair<List<MediaPlayInfo>, TemplateMeta>> {
        val (infos, templateMeta) = pair
        // Sound and sfx download failures share one id list, so a failure of either kind skips
        // that id.
        val soundErrorIds = downloadErrorModels
            .filter { it is DownloadModel.Sound || it is DownloadModel.Sfx }
            .map { it.id }
        prepareSounds(templateMeta, soundErrorIds)
        val filterErrorIds = downloadErrorModels.filterIsInstance<DownloadModel.Filter>().map { it.id }
        return prepareFilterTrims(templateMeta, infos, filterErrorIds)
    }

    private fun prepareSceneTrims(
        delayTimeMs: Long,
        trims: List<Trim<*>>,
        assistKuruScene: Boolean,
        needRender: Boolean,
        sceneCallback: ((KuruEngineWrapper, Boolean) -> Unit)? = null
    ): wh5<List<Trim<*>>> {
        // Without an engine scheduler no scene is prepared, and the trims are emitted unchanged.
        val scheduler = requireAdapter().engineScheduler() ?: return wh5.p(trims)
        return sh5.Y(trims.withIndex())
            .K { indexedValue -> indexedValue.value is KuruSceneTrim }
            .i0(scheduler)
            .N { indexTrim ->
                val item = indexTrim.value
                val trim = item as? KuruSceneTrim ?: return@N sh5.f0(item)
                // Without a Kuru engine the trim passes through with no scene prepared.
                val engine = requireAdapter().kuruEngine() ?: return@N sh5.f0(item)
                // The neighbour is looked up by its index in the full, unfiltered list. A
                // non-scene trim that follows therefore counts as "no script next".
                val nextTrim = trims.getOrNull(indexTrim.index + 1) as? KuruSceneTrim
                val isNextScrip = nextTrim != null && nextTrim.isScriptTrim()
                val stickerItems = trim.source.stickerItems
                val itemStickerItems = stickerItems.filter { it.templatePrepareResourceItem(isNextScrip = isNextScrip) }
                val canvasSize = requireAdapter().canvasSize()
                // For example, a 1080x1920 canvas gives 0.5625. A zero height gives infinity
                // rather than an exception, because this is double division.
                val ratio = canvasSize.width.toDouble() / canvasSize.height
                // A script trim keeps its own scene; the trim before a script reuses the background scene.
                val prepareSceneId: Int = if (assistKuruScene) {
                    if (trim.isScriptTrim() && trim.source.stickerId != null) {
                        trim.source.scriptSceneId
                    } else if (isNextScrip) {
                        // Falls back to the trim's own id when no background scene id is set.
                        trim.source.beforeScriptBGSceneId ?: trim.id
                    } else {
                        trim.id
                    }
                } else {
                    // Without assist, every call gets a freshly generated scene id, so no scene is
                    // shared between trims.
                    KuruSceneDrawer.generateSceneId()
                }

                // A scene is prepared only when some sticker qualifies for this position.
                // Otherwise a script sticker still gets a scene but no render pass.
                if (itemStickerItems.isNotEmpty()) {
                    trim.setPreparedSceneId(prepareSceneId)
                    engine.effectSceneProvider.prepareScene(prepareSceneId, trim, ratio, engine, sceneCallback, null)
                    // A render pass runs only on devices above level A and only when the caller
                    // asks for rendering.
                    if (DeviceInfo.getDeviceLevel().isMoreThanLevelA && needRender) {
                        val sceneWrapper = engine.effectSceneProvider.findScene(prepareSceneId)
                            ?: return@N sh5.f0(item)
                        // Script stickers get one render pass here. first() cannot fail, because
                        // the filtered list is non-empty and drawn from stickerItems.
                        val needTwice = itemStickerItems.any { it.drawType == DrawType.SCRIPT }
                        if (needTwice) {
                            engine.renderOnceForPrepare(
                                stickerItems.first().owner,
                                sceneWrapper,
                                canvasSize.width,
                                canvasSize.height
                            )
                        } else if (delayTimeMs > 0L) {
                            // The rate is 200 when there is no cutOffProvider or when it gives no
                            // rate.
                            val prepareRate = cutOffProvider?.backgroundPrepareRate() ?: 200F
                            engine.prepareBackgroundResource(
                                itemStickerItems,
                                sceneWrapper,
                                canvasSize.width,
                                canvasSize.height,
                                delayTimeMs,
                                prepareRate
                            )
                        }
                    }
                } else if (stickerItems.any { it.drawType.isScript() }) {
                    trim.setPreparedSceneId(prepareSceneId)
                    engine.effectSceneProvider.prepareScene(prepareSceneId, trim, ratio, engine, sceneCallback, null)
                }
                sh5.f0(item)
            }
            .O0()
    }

    private fun prepareTextTrims(
        downloadErrorModels: List<DownloadModel>,
        pair: Pair<List<MediaPlayInfo>, TemplateMeta>
    ): rh5<Pair<List<MediaPlayInfo>, TemplateMeta>> {
        val (infos, templateMeta) = pair
        val textLayers = templateMeta.texts(requireAdapter().canvasInfo())
        // This is null when the template has no templateMetaIOS.
        val renderBaseSize = templateMeta.templateMetaIOS?.renderBaseSize
        val ratio = templateMeta.ratio()
        val downloadErrorIds = downloadErrorModels.filterIsInstance<DownloadModel.Text>().map { it.id }
        return prepareTexts(
            textLayers,
            renderBaseSize,
            ratio,
            downloadErrorIds,
            changeTemplateTextList = templateMeta.changeTemplateTextList
        ).z { _ -> infos to templateMeta }
    }

    private fun resumeWithTrim(trim: PipTrim, error: Throwable): rh5<PipTrim> {
        return ph5.y(trim)
    }

    /**
     * A failed pip becomes the empty placeholder, so the stream continues, and the trim count does
     * not include it.
     */
    private fun emptyPipOnError(error: Throwable): th5<PipTrim> {
        error.printStackTrace()
        return sh5.f0(PipTrim.empty())
    }

    private fun prepareStickerTrims(
        downloadErrorModels: List<DownloadModel>,
        pair: Pair<List<MediaPlayInfo>, TemplateMeta>
    ): rh5<Pair<List<MediaPlayInfo>, TemplateMeta>> {
        val (infos, templateMeta) = pair
        val stickerLayers = templateMeta.stickers(requireAdapter().canvasInfo())
        val renderBaseSize = templateMeta.templateMetaIOS?.renderBaseSize
        val downloadErrorIds = downloadErrorModels.filterIsInstance<DownloadModel.Sticker>().map { it.id }
        return prepareStickers(stickerLayers, renderBaseSize, downloadErrorIds).z { _ -> infos to templateMeta }
    }

    private fun releaseAfterPipPrepared(trim: PipTrim) {
        requireAdapter().releasePrepareResources()
    }

    private fun prepareFilterTrims(
        templateMeta: TemplateMeta,
        mediaPlayInfoList: List<MediaPlayInfo>,
        downloadErrorIds: List<Long>
    ): ph5<Pair<List<MediaPlayInfo>, TemplateMeta>> {
        // Filters whose download failed are dropped first. Filters with no matching target among
        // the media are dropped after loading.
        return sh5.Y(templateMeta.filters(mediaPlayInfoList))
            .K { model -> !downloadErrorIds.contains(model.id) }
            .S { model -> loadFilter(model) }
            .K { triple -> hasFilterTarget(mediaPlayInfoList, triple) }
            .S { triple -> applyFilter(mediaPlayInfoList, triple) }
            .U { trim -> mapTrimToGroup(trim) }
            .O0()
            .q { trims -> pairMediaInfoWithTemplate(mediaPlayInfoList, templateMeta, trims) }
            .F()
    }

    private fun notifyTrimCount(templateMeta: TemplateMeta, trims: List<PipTrim>) {
        // Empty placeholders are excluded by identity, so only the exact instance returned by
        // PipTrim.empty() is left out of the count.
        listener?.onTemplateLoaded(templateMeta, trims.count { it !== PipTrim.empty() })
    }

    private fun releaseDecorationController() {
        // Subscriptions are disposed before the listener is dropped, so nothing pending can call a
        // cleared listener.
        disposables.d()
        decorationListener = null
    }

    private fun prepareTrackMotions(
        downloadErrorModels: List<DownloadModel>,
        range: Range<Float>,
        function: (Range<Float>) -> (Float) -> Float,
        pair: Pair<List<MediaPlayInfo>, TemplateMeta>
    ): rh5<Pair<List<MediaPlayInfo>, TemplateMeta>> {
        val (infos, templateMeta) = pair
        val downloadErrorIds = downloadErrorModels.filterIsInstance<DownloadModel.TrackMotion>().map { it.id }
        return layoutPips(templateMeta, infos, downloadErrorIds, range, function).z { _ -> infos to templateMeta }
    }

    private fun discardList(list: List<*>): Unit {
        return Unit
    }

    companion object {
        /**
         * One thread shared by every loader, so effect trim preparation runs one task at a time.
         */
        private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    }
}
