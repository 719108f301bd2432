/*
 * Connects the template loader to the editor: each loader callback is answered by an
 * EditorViewModel2 call, or by the engine or decoration layout reached through editorHostState,
 * and those two may be null, in which case engine-bound calls do nothing or return null. Trims
 * reach the host in three ways: returned at once (effect, transition), on a Maybe's success
 * (filter, pip), or through a callback the editor calls once it has built them (audio, decoration,
 * mosaic, cover). Each of these paths records the trim in addedTrims. Some overrides only pass
 * their input through or leave it alone. The two collections are the only state, and nothing here
 * clears them, so they grow over every load one host serves.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.media.model.TransitionTrim
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.addAudioTrim
import com.quavetia.stuckyi.presentation.viewmodel.addDecorationTrim
import com.quavetia.stuckyi.presentation.viewmodel.addEffectTrim
import com.quavetia.stuckyi.presentation.viewmodel.addFilterTrim
import com.quavetia.stuckyi.presentation.viewmodel.addMosaicTrim
import com.quavetia.stuckyi.presentation.viewmodel.applyTransition
import com.quavetia.stuckyi.presentation.viewmodel.clampDurationToTimeline
import com.quavetia.stuckyi.presentation.viewmodel.findDecorationByTag
import com.quavetia.stuckyi.presentation.viewmodel.loadPipTrim
import com.quavetia.stuckyi.presentation.viewmodel.createCaptures
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import com.quavetia.stuckyi.ui.decoration.view.addDecorationView
import io.reactivex.Maybe
import kotlin.math.ceil
import unnamed.MediaTimelineManager

/**
 * What TemplateLoader loads a template (or a style) into: the editor behind the screen, through
 * its view model and what EditorHostState holds of it (engine, decoration layout). Effects,
 * sounds, decorations, mosaics, filters, transitions and pips of the template become the editor's
 * trims; each one added is kept in [addedTrims] and each decoration view's tag in [addedTags], so
 * that the screen can take the template off again. [cutOffMediator] gives the mediator that cuts
 * out the template's cut-out tracks (none for a style). Also hands the loader the decoration views
 * (DecorationAdapter) and the editor's clips (MediaInfoProvider).
 */
open class EditorTemplateLoaderHost(
    private val mediaViewModel: EditorViewModel2,
    private val stickerDownloader: ContentDownloader,
    private val cutOffMediator: () -> TemplateCutOffMediator? = { null }
) : TemplateLoader.CutOffMediatorProvider, TemplateLoader.DecorationAdapter, TemplateLoader.MediaInfoProvider {

    /** The trims the loaded template added to the editor. */
    val addedTrims = mutableListOf<Trim<*>>()

    /** The tags of the decoration views the loaded template added. */
    val addedTags = mutableSetOf<String>()

    override fun getMusicPath(soundData: CommonSoundData) = mediaViewModel.audioRepository.getConvertedFilePath(soundData)

    // The effect is added unselected. When the view model adds none, null goes back to the loader
    // and nothing is recorded.
    override fun createEffectTrim(param: EffectTrimCreateParam): GroupTrim? {
        return mediaViewModel.addEffectTrim(
            param.trims,
            param.startPresentationTimeUs,
            param.stickerName,
            param.durationUs,
            isSelected = false,
            speed = param.speedFactor,
            effectDrawAnchor = param.effectDrawAnchor,
            layerHierarchy = param.videoLayerIndex
        )?.also {
            addedTrims.add(it)
        }
    }

    override fun stopPlayback() {
        mediaViewModel.releasePlayer()
    }

    // The sound is added as an audio trim right away, with its fade times turned to Float. The
    // trim is recorded only when the editor calls onTrimCreated, which runs downloadAudioCallback.
    override fun registerDownloadParam(param: TemplateLoader.AudioTrimCreateParam) {
        mediaViewModel.addAudioTrim(
            creationTime = param.createdAt,
            filePath = param.filePath,
            fileName = param.fileName,
            startTimeUs = param.trimStartTime,
            durationUs = param.trimDuration,
            startPresentation = param.audioStartTimeStamp,
            sourceDuration = param.audioDuration,
            totalDuration = param.audioTotalDuration,
            audioAmpRate = param.audioAmpRate,
            useFadeIn = param.useFadeIn,
            useFadeOut = param.useFadeOut,
            audioType = param.audioType,
            color = param.color,
            musicLogData = param.musicLogData,
            speed = param.speed,
            pitch = param.pitch,
            internalSourceType = param.internalSourceType,
            epidemicRecordingId = param.epidemicRecordingId,
            fadeInTime = param.fadeInTime.toFloat(),
            fadeOutTime = param.fadeOutTime.toFloat(),
            voiceChangeAssetPath = param.voiceChangeAssetPath,
            voiceChangeAssetId = param.voiceChangeAssetId,
            onTrimCreated = downloadAudioCallback(param)
        )
    }

    override fun getSoundView(musicId: Long) = mediaViewModel.audioRepository.getSound(musicId)

    override fun getSfxView(sfxId: Long) = mediaViewModel.audioRepository.getSfx(sfxId)

    // The duration is first clamped against the timeline at the decoration's start time. Mosaic
    // items get a mosaic trim, whose animation and key-frame models are each paired with false.
    // Every other item gets a decoration trim.
    override fun registerCallback(param: DecorationLoadParams) {
        val durationMs = mediaViewModel.clampDurationToTimeline(param.presentationTimeUs, param.targetDuration)
        val item = param.decorationItem
        if (item is DecorationMosaicItem) {
            mediaViewModel.addMosaicTrim(
                param.decorationObject,
                item,
                param.animationModel to false,
                param.keyFrameModel to false,
                startTimeUs = param.presentationTimeUs,
                duration = durationMs,
                mediaKey = param.trimType
            ) {
                addedTrims.add(it)
                param.trimCallback?.invoke(it)
            }
        } else {
            // addDecorationTrim gives back no trim, so the new trim is looked up by the item's tag
            // on the next line.
            mediaViewModel.addDecorationTrim(
                param.decorationObject,
                item,
                param.animationModel,
                param.chromakeyData,
                param.keyFrameModel,
                param.layerIndex,
                param.presentationTimeUs,
                durationMs,
                param.trimType,
                true,
                false
            )
            // When no decoration carries the tag, nothing is recorded and trimCallback is not
            // called.
            mediaViewModel.findDecorationByTag(item.tag)?.let(decorationCallback(param))
        }
        // Completion is reported as true on both branches, whether or not the lookup above found a
        // trim.
        param.trimCompletionCallback?.invoke(true)
    }

    override fun clearCache() {
        // With no engine in the host state this does nothing.
        mediaViewModel.editorHostState.engine?.clearKuruCache()
    }

    // The meta goes back unchanged; no preparation happens here.
    override fun prepareTemplate(templateMeta: TemplateMeta): Maybe<TemplateMeta> {
        return Maybe.just(templateMeta)
    }

    // Read from the view model on every access, so it follows changes to the project's size.
    override val canvasSize get() = mediaViewModel.originalSize

    // The second argument to the loader is always null here.
    override fun loadStickerById(timelineStickerId: Long): Maybe<Pair<String, Sticker>> {
        return stickerDownloader.stickerLoader.invoke(timelineStickerId, null)
    }

    override fun getMediaPlayer() = mediaViewModel.internalFileProvider

    // Each capture's image is made by its type (a frame, or through the cartoon service); one
    // already on disk is kept.
    override fun prepareCaptures(mediaInfos: List<MediaPlayInfo>): Maybe<List<MediaPlayInfo>> =
        mediaViewModel.createCaptures(mediaInfos, false)

    // Maybe.fromCallable defers the work until subscription. The clips are then handed to the
    // editor, and the same list and meta are emitted.
    override fun loadMediaInfosWithMeta(mediaInfos: List<MediaPlayInfo>, templateMeta: TemplateMeta, setFilterStrength: ((Float) -> Float)?): Maybe<Pair<List<MediaPlayInfo>, TemplateMeta>> {
        // The style's clip settings (speed, transform, filters) were laid on copies of the
        // user's clips; the editor takes them over.
        return Maybe.fromCallable {
            // This runs on whatever thread the subscriber subscribes on.
            mediaViewModel.updateMediaInfos(mediaInfos)
            mediaInfos to templateMeta
        }
    }

    // The loader calls this when its load is done (clearDecorationTrims): the decorations and
    // mosaics it added stay in the editor, and in addedTrims for the screen to take off again.
    override fun clearTrims(trimType: TrimType) {
    }

    // The filter trim is recorded only on success. If the Maybe completes empty or fails,
    // addedTrims is left as it was.
    override fun createTrim(param: TemplateLoader.FilterTrimCreateParam): Maybe<Trim<*>> {
        return mediaViewModel.addFilterTrim(
            param.contentPath,
            param.stickerItems,
            param.filterStrength,
            param.focusedMediaInfo,
            param.redraw,
            param.categoryId
        ).doOnSuccess {
            addedTrims.add(it)
        }
    }

    override fun cancelLoading() {
        mediaViewModel.stopTimelinePreview()
    }

    override fun getMediaInfos(): List<MediaPlayInfo> {
        return mediaViewModel.getMediaPlayInfos()
    }

    // The tag is recorded before the layout is checked. If there is no layout, the tag stays in
    // addedTags, no view is made, and prepareCallback never runs.
    override fun addDecoration(param: DecorationAddRequest) {
        addedTags.add(param.decorationItem.tag)
        val layout = mediaViewModel.editorHostState.decorationLayout ?: return
        // The view is made for the item first: prepareCallback finds it by its tag.
        layout.addDecorationView(
            param.decorationItem,
            capture = false,
            sendCreate = false,
            onAdded = Runnable { param.prepareCallback() },
            // the style screen shows the style's decorations without their edit buttons
            hideMenu = true
        )
    }

    // The engine's texture-cache limit is converted from bytes to MiB: 268,435,456 bytes gives
    // 256.0. It is null when there is no engine wrapper.
    override fun getProgress(): Float? {
        return getEngine()?.getTextureCacheLimitInBytes()?.let { it / (1024f * 1024f) }
    }

    // Returns false when no clip has the given hash. Otherwise the clip's decoder trim, if it has
    // one, is recorded, the animation is anchored to the clip, and it becomes the clip's track
    // animation.
    override fun canApplyMotion(param: TemplateLoader.TrackMotionCreateParam): Boolean {
        val trimToBeCopied = mediaViewModel.findMediaPlayInfo(param.mediaHash) ?: return false
        mediaViewModel.findDecoderTrim(trimToBeCopied)?.also {
            addedTrims.add(it)
        }
        // The animation's total duration is fitted to the clip's duration without its transition.
        // The original time and the world start time are both set to the clip's visible offset, so
        // the animation starts where the clip becomes visible.
        param.animationModel.adjustAnchor(
            param.animationModel.durationUsSum,
            trimToBeCopied.durationWithoutTransition,
            Anchor.TimeBaseBuilder(
                originalPresentationTimeUs = trimToBeCopied.visibleOffsetTime,
                startPresentationTimeUsInWorld = trimToBeCopied.visibleOffsetTime,
                duration = trimToBeCopied.durationWithoutTransition
            ).build()
        )
        mediaViewModel.updateTrackAnimation(trimToBeCopied, param.animationModel, false)
        return true
    }

    // A cover is added as a mosaic with no animation or key-frame model, each paired with true.
    // registerCallback pairs its models with false instead. The trim is recorded through
    // mosaicCallback.
    override fun applyCover(task: MosaicRenderTask) {
        mediaViewModel.addMosaicTrim(
            task.displayObject,
            task.item,
            null to true,
            null to true,
            onAdded = mosaicCallback(task)
        )
    }

    // With no engine in the host state this does nothing.
    override fun releasePrepareResources() {
        mediaViewModel.editorHostState.engine?.clearTextureCaches()
    }

    // Calls the start-time callback, refreshes the player with a forced seek, and reports that the
    // clips can be cut. It then gives back the same list.
    override fun prepareTransitionFrame(mediaInfos: List<MediaPlayInfo>, getCutOffStartTimeUs: (() -> Unit)?, getCutOffDurationTimeUs: ((Float) -> Unit)?, canBeCut: ((Boolean) -> Unit)?): Maybe<List<MediaPlayInfo>> {
        // The frames the transitions blend are drawn again with the new clips.
        getCutOffStartTimeUs?.invoke()
        mediaViewModel.refreshPlayer(forceSeek = true)
        canBeCut?.invoke(true)
        return Maybe.just(mediaInfos)
    }

    override fun loadSticker(param: StickerPrepareParam): Maybe<Pair<String, Sticker>> {
        return stickerDownloader.stickerFilterLoader.invoke(param.stickerId, null, param.waitForDownload)
    }

    // When no clip has the hash, indexOfFirst returns -1 and getOrNull(-1) yields null. The last
    // clip has no next clip, so it also yields null, and no transition is made in either case.
    override fun createTransitionTrim(param: TemplateLoader.TransitionTrimCreateParam): TransitionTrim? {
        val infos = mediaViewModel.getMediaPlayInfos()
        val index = infos.indexOfFirst { it.hash == param.sourceMediaInfoHash }
        val info = infos.getOrNull(index) ?: return null
        val next = infos.getOrNull(index + 1) ?: return null
        // The transition ends where its clip ends, blending into the next clip.
        return TransitionTrim.create(
            info,
            info.worldEndTimeUs - param.duration,
            info.worldEndTimeUs,
            TransitionTrim.Source(info, next, param.transitionModel),
            TrimExpressionType.DRAWER
        ).also {
            // The transition is applied to the editor before the loader's UI action runs. It is
            // recorded last.
            mediaViewModel.applyTransition(it)
            param.onPostUiAction?.invoke(it)
            addedTrims.add(it)
        }
    }

    // With no engine in the host state the texture ids are not bound.
    override fun registerTextureIds(textureIds: List<Int>) {
        mediaViewModel.editorHostState.engine?.bindTextures(textureIds)
    }

    // A missing anchor clip ends the Maybe with an error, not with empty.
    override fun createPipTrim(param: TemplateLoader.PipTrimCreateParam): Maybe<PipTrim> {
        val infoToBeCut = mediaViewModel.findMediaPlayInfo(param.data.anchorMediaHash)
            ?: return Maybe.error(Throwable("no anchor mediaPlayInfo"))

        // The pip's original time is the anchor clip's own time at the pip's start on the
        // timeline.
        val pipTrim = PipTrim.createTrim(
            param.data.anchorMediaHash,
            infoToBeCut.getOriginalPresentationTimeUs(param.data.startPresentationTimeUs),
            param.data.startPresentationTimeUs,
            param.data.duration,
            PipTrim.Source.createSource(infoToBeCut, MediaPlayInfo.empty, param.data, true),
            0,
            TrimExpressionType.DRAWER
        )
        // Layer and render order are set on this trim. pipCallback copies them onto the trim the
        // editor loads.
        pipTrim.anchor.layerHierarchy = param.data.targetLayerHierarchy
        pipTrim.anchor.renderOrder = param.data.optimizedRenderOrder
        // Images need a length in milliseconds, rounded up: 1,500,500 µs gives ceil(1500.5) =
        // 1,501 ms. Videos pass null.
        val imageDurationMs = if (param.data.mediaType == MediaItemType.IMAGE) {
            ceil(param.data.duration / 1000.0).toLong()
        } else null

        return mediaViewModel.loadPipTrim(
            MediaTimelineManager.Request(param.data.selectedPath, param.data.mediaType, duration = imageDurationMs),
            param.data.startPresentationTimeUs,
            pipTrim,
            pipCallback(pipTrim, infoToBeCut, param),
            true,
            true,
            param.skipUpdateFrame,
            true
        ).doOnSuccess {
            // Only the pip trim that loads successfully is recorded.
            addedTrims.add(it)
        }
    }

    // Null when there is no engine, no GL wrapper, or no engine wrapper yet.
    override fun getEngine() = mediaViewModel.editorHostState.engine?.glWrapper?.engineWrapper

    // The supplier is called on each request, so the loader gets whatever mediator it holds at
    // that moment. The default supplier gives null.
    override fun getCutOffMediator(): TemplateCutOffMediator? = cutOffMediator()

    // Read once without subscribing. It is null when there is no engine or the subject holds no
    // scheduler yet.
    override fun engineScheduler() = mediaViewModel.editorHostState.engine?.renderSchedulerSubject?.value

    // No view is created here. This returns the view addDecoration already placed, found by tag,
    // or null if there is none or no layout.
    override fun createDecorationView(item: DecorationItem): DecorationItemView? {
        return mediaViewModel.editorHostState.decorationLayout?.findViewByTag(item.tag)
    }

    override fun createDecorationViewWithOptions(
        item: DecorationItem,
        data: TemplateLoader.TextData,
        apply: Boolean
    ): DecorationItemView? {
        // When applying, the view's menu is shown and the view is brought above its siblings.
        return mediaViewModel.editorHostState.decorationLayout?.findViewByTag(item.tag)?.also {
            if (apply) {
                it.showMenuLayout()
                it.bringToFront()
            }
        }
    }

    override fun applyTrim(trim: DecorationTrim) {
    }

    override fun onLayerChanged(layerIndex: Int) {
    }

    // Reads the same list as getMediaInfos.
    override fun getMediaPlayInfos(): List<MediaPlayInfo> {
        return mediaViewModel.getMediaPlayInfos()
    }

    // The trim is recorded before anything else. A negative layer keeps the layer the editor gave
    // the trim. Otherwise the template's layer is set and pushed back through updateAudioTrim so
    // the editor holds it.
    private fun downloadAudioCallback(param: TemplateLoader.AudioTrimCreateParam): (AudioTrim) -> Unit = { trim ->
        addedTrims.add(trim)
        // The sound keeps the layer the template gives it, and the loader hears of the new trim.
        if (param.layerHierarchy >= 0) {
            trim.anchor.layerHierarchy = param.layerHierarchy
            mediaViewModel.updateAudioTrim(trim)
        }
        param.callback?.invoke(trim)
    }

    // The loaded trim takes the layer and render order chosen for the trim built in createPipTrim.
    private fun pipCallback(trim: PipTrim, anchor: MediaPlayInfo, param: TemplateLoader.PipTrimCreateParam): (PipTrim) -> Unit = { loaded ->
        loaded.anchor.layerHierarchy = trim.anchor.layerHierarchy
        loaded.anchor.renderOrder = param.data.optimizedRenderOrder
    }

    // The animation is fitted to the trim's own duration, which registerCallback clamped to the
    // timeline. The trim is then recorded and the loader's callback is told.
    private fun decorationCallback(param: DecorationLoadParams): (DecorationTrim) -> Unit = { decoration ->
        decoration.source.animationModel?.let { it.adjustAnchor(it.durationUsSum, decoration.anchor.duration) }
        addedTrims.add(decoration)
        param.trimCallback?.invoke(decoration)
    }

    private fun mosaicCallback(task: MosaicRenderTask): (Trim<*>) -> Unit = {
        addedTrims.add(it)
    }
}
