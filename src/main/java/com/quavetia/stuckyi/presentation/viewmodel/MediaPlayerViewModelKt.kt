package com.quavetia.stuckyi.presentation.viewmodel

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import android.util.Log

import com.quavetia.plugin.media.codec.common.ColorStandards
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.common.HashUtils
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.compat.SizeUtils
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.plugin.media.model.BackgroundColor
import com.quavetia.plugin.media.model.BackgroundType
import com.quavetia.plugin.media.model.MaskData
import com.quavetia.plugin.media.model.MaskType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.TrackContentTargetType
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimStoreType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.plugin.media.model.trim.TrimInfo
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.view.VisibilityMode
import com.quavetia.stuckyi.data.api.model.BaiduMusicId
import com.quavetia.stuckyi.data.api.model.SfxView
import com.quavetia.stuckyi.data.api.model.SoundView
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.data.local.model.ProjectCover
import com.quavetia.stuckyi.data.local.model.ProjectTrim
import com.quavetia.stuckyi.data.local.model.SoundInfo
import com.quavetia.stuckyi.media.model.BackgroundImport
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.media.model.PreviewGroupTrim
import com.quavetia.stuckyi.media.model.TransitionResourceType
import com.quavetia.stuckyi.media.model.TransitionTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.statistics.StatisticsHub
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import com.fendezo.vitacn.R

import java.io.File
import java.util.Locale

import kotlin.math.ceil
import kotlin.math.floor

import unnamed.DownloadFailedException
import unnamed.FileUtils

private const val TAG = "MediaPlayerViewModel"

fun EditorViewModel2.releaseResources() {
    editorSession.release()
}

// Appends a reset copy of the given media at the end of the timeline
fun EditorViewModel2.copyMediaToEnd(mediaPlayInfo: MediaPlayInfo?): Maybe<Pair<MediaPlayInfo, MediaPlayInfo>> {
    if (mediaPlayInfo == null) {
        return Maybe.empty()
    }
    val lastInfo = mediaRepository.getMediaPlayInfoAt(mediaRepository.getMediaPlayInfoCount() - 1)
    val order = mediaRepository.getMediaPlayInfoCount()
    val copiedInfo = mediaPlayInfo.copy(false)
    copiedInfo.endTimeUs = MediaPlayInfo.getDurationUs(copiedInfo.videoResolution.srcFilePath)
    copiedInfo.trimInfo.trimStartTimeUs = 0L
    copiedInfo.trimInfo.trimEndTimeUs = copiedInfo.endTimeUs
    copiedInfo.unReversePlay()
    copiedInfo.speed = 1.0
    copiedInfo.audioAmpRate = 1.0
    copiedInfo.muteSound = false
    copiedInfo.contentTargetType = TrackContentTargetType.NORMAL
    copiedInfo.halfLeftTransitionDuration = 0L
    copiedInfo.halfRightTransitionDuration = 0L
    copiedInfo.offsetTimeUs = lastInfo!!.offsetTimeUs + lastInfo.duration + 1L
    copiedInfo.order = order
    copiedInfo.transform.maskData = MaskData(MaskType.NONE)
    mediaRepository.upsertMediaPlayInfo(copiedInfo, false, false, false)
    mediaRepository.removeMediaPlayInfo(mediaPlayInfo.hash, true)
    setSelectedInfo(copiedInfo.hash)
    return Maybe.just(copiedInfo to mediaPlayInfo)
}

fun EditorViewModel2.copyCurrentProject(): Pair<Project, ProjectTrim>? {
    val projectTrim = syncProjectTrim().copy()
    val currentProject = project ?: return null
    val copiedProject = currentProject.copyWith(currentProject.createdAt) ?: return null
    copiedProject.sampleProject = false
    return copiedProject to projectTrim
}

fun EditorViewModel2.hasMissingResourceMenu(): Boolean {
    return resourceNotice.hasMissingMenu()
}

fun EditorViewModel2.getUsedStickerIds(): List<Long> {
    return runCatching {
        val stickerIds = ArrayList<Long>()
        for (groupExpression in trimExpressionState.value.first.groupDrawerExpressions()) {
            for (drawerExpression in groupExpression.drawerExpressions) {
                val trim = drawerExpression.trim
                if (trim is KuruSceneTrim) {
                    trim.source.stickerId?.let { stickerId ->
                        if (!stickerIds.contains(stickerId)) {
                            stickerIds.add(stickerId)
                        }
                    }
                    continue
                }
                if (trim is DecorationTrim && trim.decorationType == DecorationType.IMAGE) {
                    trim.stickerId?.let { stickerId ->
                        if (!stickerIds.contains(stickerId)) {
                            stickerIds.add(stickerId)
                        }
                    }
                }
            }
        }
        stickerIds
    }.getOrNull() ?: emptyList()
}

fun EditorViewModel2.isResourceNoticeShown(): Boolean {
    return resourceNotice.isNoticeShown()
}

fun EditorViewModel2.isPlaying(): Boolean {
    return playState.value ?: false
}

// Downloads the remote contents (sounds, stickers, filters, transitions) used by the given trims
fun EditorViewModel2.prepareTrimContents(trims: List<Trim<*>>): Maybe<Boolean> {
    val downloadTrimList = ArrayList<Trim<*>>()
    val stickerIdSet = HashSet<Long>()
    val effectSoundIdSet = HashSet<Long>()
    val musicIdSet = HashSet<Long>()
    val transitionIdSet = HashSet<Long>()
    for (trim in trims) {
        when (trim.type) {
            TrimType.Audio -> {
                val source = (trim as AudioTrim).source
                val musicId = source.musicLogData?.id
                if (source.audioType == AudioTrim.AudioType.EFFECT) {
                    if (musicId != null && !effectSoundIdSet.contains(musicId)) {
                        effectSoundIdSet.add(musicId)
                        downloadTrimList.add(trim)
                    }
                    continue
                }
                if (musicId != null && !musicIdSet.contains(musicId)) {
                    musicIdSet.add(musicId)
                    downloadTrimList.add(trim)
                }
            }
            TrimType.Decoration, TrimType.Effect, TrimType.Sticker, TrimType.Filter -> {
                val stickerId: Long? = when (trim) {
                    is DecorationTrim -> when (val decorationItem = trim.source.decorationItem) {
                        is DecorationTextItem -> decorationItem.stickerId
                        is DecorationImageItem -> null
                        else -> null
                    }
                    is GroupTrim -> trim.stickerId
                    else -> null
                }
                if (stickerId != null && !stickerIdSet.contains(stickerId)) {
                    stickerIdSet.add(stickerId)
                    downloadTrimList.add(trim)
                }
            }
            TrimType.Transition -> {
                val source = (trim as TransitionTrim).source
                val stickerId = source.transitionModel.stickerId
                when (source.transitionModel.resourceType) {
                    TransitionResourceType.REMOTE -> {
                        if (!transitionIdSet.contains(stickerId)) {
                            transitionIdSet.add(stickerId)
                            downloadTrimList.add(trim)
                        }
                    }
                    else -> Unit
                }
            }
            else -> Unit
        }
    }
    val scheduler = Schedulers.single()
    return Observable.fromIterable(downloadTrimList.withIndex())
        .observeOn(scheduler)
        .filter { (_, trim) ->
            trim.type == TrimType.Decoration || trim.type == TrimType.Audio ||
                trim.type == TrimType.Effect || trim.type == TrimType.Filter ||
                trim.type == TrimType.Sticker || trim.type == TrimType.Transition
        }
        .flatMapMaybe { (index, trim) ->
            loadingProgress.onNext(index.toFloat() / downloadTrimList.size * 0.1f)
            when (trim.type) {
                TrimType.Audio -> {
                    val source = trim.source as AudioTrim.Source
                    if (source.audioType == AudioTrim.AudioType.EFFECT) {
                        val sfxView = audioRepository.getSfxView(source.musicLogData!!.id)
                            .onErrorResumeNext { _: Throwable -> Single.just(SfxView()) }
                            .blockingGet()
                        val soundId: Long? = audioRepository.downloadSound(sfxView, SoundInfo(), true, null)
                            .onErrorResumeNext { t: Throwable ->
                                t.printStackTrace()
                                Observable.just(sfxView)
                            }
                            .map { data -> data.id }
                            .f()
                        source.filePath = audioRepository.getSoundFilePath(sfxView)
                        if (soundId == null || soundId != -1L) Maybe.just(soundId) else Maybe.error(DownloadFailedException())
                    } else {
                        val soundView = audioRepository.getSoundView(source.musicLogData!!.id)
                            .onErrorResumeNext { _: Throwable -> Single.just(SoundView()) }
                            .blockingGet()
                        val soundId: Long? = audioRepository.downloadSound(soundView, SoundInfo(), true, null)
                            .onErrorResumeNext { t: Throwable ->
                                t.printStackTrace()
                                Observable.just(soundView)
                            }
                            .map { data -> data.id }
                            .f()
                        source.filePath = audioRepository.getSoundFilePath(soundView)
                        if (soundId == null || soundId != -1L) Maybe.just(soundId) else Maybe.error(DownloadFailedException())
                    }
                }
                TrimType.Decoration, TrimType.Effect, TrimType.Sticker -> {
                    val stickerId: Long? = when (trim) {
                        is DecorationTrim -> when (val decorationItem = trim.source.decorationItem) {
                            is DecorationTextItem -> decorationItem.stickerId
                            is DecorationImageItem -> null
                            else -> null
                        }
                        is GroupTrim -> trim.stickerId
                        else -> null
                    }
                    if (stickerId == null) {
                        Maybe.just(-1L)
                    } else {
                        val stickerView = stickerRepository.getStickers(stickerId).blockingGet().firstOrNull()
                        if (stickerView != null && stickerView.stickerId != null && stickerView.version != null) {
                            contentDownloader.downloadSticker(stickerView.stickerId!!, stickerView.version!!, null, null, null)
                                .flatMap { result ->
                                    if (result == null || result != -1L) {
                                        Maybe.just(stickerView.stickerId!!)
                                    } else {
                                        Maybe.error(DownloadFailedException())
                                    }
                                }
                        } else {
                            Maybe.just(-1L)
                        }
                    }
                }
                TrimType.Filter -> {
                    val stickerId = (trim as GroupTrim).stickerId
                    if (stickerId != null) {
                        val specialFilterView = specialFilterRepository.getSpecialFilter(stickerId).blockingGet()
                        if (specialFilterView != null && specialFilterView.id != -1L && specialFilterView.version != null) {
                            contentDownloader.downloadSpecialFilter(specialFilterView.id, specialFilterView.version!!, null, null, null)
                                .flatMap { result ->
                                    if (result == null || result != -1L) {
                                        Maybe.just(specialFilterView.id)
                                    } else {
                                        Maybe.error(DownloadFailedException())
                                    }
                                }
                        } else {
                            Maybe.just(-1L)
                        }
                    } else {
                        Maybe.just(-1L)
                    }
                }
                TrimType.Transition -> {
                    val stickerId = (trim as TransitionTrim).source.transitionModel.stickerId
                    val stickerView = stickerRepository.getStickers(stickerId).blockingGet().firstOrNull()
                    if (stickerView != null && stickerView.stickerId != null && stickerView.version != null) {
                        contentDownloader.downloadSticker(stickerView.stickerId!!, stickerView.version!!, null, null, null)
                            .flatMap { result ->
                                if (result == null || result != -1L) {
                                    Maybe.just(stickerView.stickerId!!)
                                } else {
                                    Maybe.error(DownloadFailedException())
                                }
                            }
                    } else {
                        Maybe.just(-1L)
                    }
                }
                else -> Maybe.just(-1L)
            }
        }
        .n0(1L)
        .flatMapMaybe { id -> if (id == null || id != -1L) Maybe.just(id) else Maybe.error(DownloadFailedException()) }
        .toList()
        .map { it.size > 0 }
        .toMaybe()
}

// Returns the current audio extract count and increments the stored one
fun EditorViewModel2.nextAudioExtractCount(): Int {
    val currentProject = project ?: return 1
    val audioExtractCount = currentProject.audioExtractCount
    currentProject.audioExtractCount = currentProject.audioExtractCount + 1
    projectRepository.updateProject(currentProject)
    return audioExtractCount
}

// Returns the current recording count and increments the stored one
fun EditorViewModel2.nextRecordingCount(): Int {
    val currentProject = project ?: return 1
    val recordingCount = currentProject.recordingCount
    currentProject.recordingCount = currentProject.recordingCount + 1
    projectRepository.updateProject(currentProject)
    return recordingCount
}

fun EditorViewModel2.clampDurationToTimeline(startTimeUs: Long, durationUs: Long): Long {
    val totalDurationUs = mediaRepository.getEndTimeUs()
    return if (startTimeUs + durationUs > totalDurationUs) totalDurationUs - startTimeUs else durationUs
}

fun EditorViewModel2.filterRestorableTrims(trims: List<Trim<*>>): List<Trim<*>> {
    val restorableTrims = ArrayList<Trim<*>>()
    for (trim in trims) {
        if (trim.type == TrimType.Audio) {
            val source = trim.source as AudioTrim.Source
            if (!File(source.filePath).exists()) {
                resourceNotice.addMissingMenu(projectId, EditorMenuType.SOUND.id)
                continue
            }
            restorableTrims.add(trim)
            continue
        }
        if (trim.type == TrimType.Pip) {
            if ((trim as PipTrim).source.mediaPlayInfo.restorableRemovedFile() != false) {
                restorableTrims.add(trim)
            }
            continue
        }
        restorableTrims.add(trim)
    }
    return restorableTrims
}

fun EditorViewModel2.getProjectCover(): Maybe<ProjectCover> {
    return projectRepository.getProjectCover(projectId)
}

fun EditorViewModel2.syncProjectTrim(): ProjectTrim {
    if (currentProjectTrim == null) {
        currentProjectTrim = ProjectTrim(projectId)
    }
    currentProjectTrim!!.trims = trimManager.allTrims()
    currentProjectTrim!!.mediaPlayInfoList = mediaRepository.getMediaPlayInfos()
    return currentProjectTrim!!
}

// Picks a size the AVC encoder supports for the given height (capped at 640) and the project ratio
fun EditorViewModel2.getPreviewSize(height: Int): SizeCompat? {
    var targetHeight = height
    if (targetHeight >= 640) {
        targetHeight = 640
    }
    var ratio = previewRatio.value ?: -1.0
    if (ratio < 0.0) {
        project?.let {
            ratio = if (it.configuration.ratio != -1.0) it.configuration.ratio else it.configuration.originRatio
        }
    }
    val scaledWidth = targetHeight * ratio
    var width = ceil(scaledWidth).toInt()
    val codecHelper = MediaCodecHelper
    val capabilities = codecHelper.findEncoderCapabilities("video/avc")
    if (capabilities != null) {
        if (!codecHelper.isSizeSupported2(capabilities, width, targetHeight)) {
            width = (floor(scaledWidth / 10.0) * 10.0).toInt()
        }
        if (!codecHelper.isSizeSupported2(capabilities, width, targetHeight)) {
            val size = codecHelper.findClosestSize(capabilities, width, targetHeight, ratio)
            return size?.let { SizeCompat.fromSize(it) }
        }
    }
    return SizeCompat(width, targetHeight)
}

fun getTrimColor(trim: Trim<*>): Int {
    return when (trim.type) {
        TrimType.Audio -> (trim.source as AudioTrim.Source).audioType.color
        TrimType.Decoration -> when ((trim.source as DecorationTrim.Source).decorationItem.decorationType) {
            DecorationType.IMAGE -> ColorConstant.IMAGE_COLOR
            DecorationType.TEXT -> ColorConstant.TEXT_COLOR
            DecorationType.MOSAIC -> ColorConstant.MOSAIC_COLOR
            else -> ColorConstant.TEXT_COLOR
        }
        TrimType.Effect -> (trim.source as GroupTrim.Source).layerColor
        else -> ColorConstant.APP_COLOR
    }
}

fun EditorViewModel2.hasMissingMediaFile(project: Project, projectTrim: ProjectTrim): Boolean {
    for (item in project.items) {
        if (!File(item.path).exists()) {
            val mediaPlayInfoList = projectTrim.mediaPlayInfoList
            if (mediaPlayInfoList.any { it.videoResolution.srcFilePath == item.path }) {
                return true
            }
        }
    }
    return false
}

fun EditorViewModel2.hasGroupTrimOnTransition(dstInfoHash: Int): Boolean {
    val transitionTrim = trimManager.storesOf(TrimType.Transition)
        .flatMap { it.trims() }
        .filter { it.type == TrimType.Transition }
        .filterIsInstance<TransitionTrim>()
        .firstOrNull { it.source.dstInfohash == dstInfoHash }
        ?: return false
    val groupTrim = trimManager.storeMap().values
        .flatMap { it.trims() }
        .filterIsInstance<GroupTrim>()
        .firstOrNull { it.anchor.intersect(transitionTrim.anchor) }
    return groupTrim != null
}

fun EditorViewModel2.isLinkedWithTts(trim: DecorationTrim): Boolean {
    val ttsAudioTrimIds = trimManager.storeMap().values
        .flatMap { it.trims() }
        .filterIsInstance<AudioTrim>()
        .filter { it.source.audioType == AudioTrim.AudioType.TTS }
        .map { it.id }
    if (ttsAudioTrimIds.isEmpty()) {
        return false
    }
    val textItem = trim.source.decorationItem as? DecorationTextItem
    return textItem?.ttsAudioTrimIds?.any { ttsAudioTrimIds.contains(it) } ?: false
}

fun EditorViewModel2.hasTtsLinkedDecoration(): Boolean {
    val ttsAudioTrimIds = trimManager.storeMap().values
        .flatMap { it.trims() }
        .filterIsInstance<AudioTrim>()
        .filter { it.source.audioType == AudioTrim.AudioType.TTS }
        .map { it.id }
    if (ttsAudioTrimIds.isEmpty()) {
        return false
    }
    return trimManager.storeMap().values
        .flatMap { it.trims() }
        .filterIsInstance<DecorationTrim>()
        .filter { decorationTrim ->
            val textItem = decorationTrim.source.decorationItem as? DecorationTextItem
            textItem?.ttsAudioTrimIds?.any { ttsAudioTrimIds.contains(it) } ?: false
        }
        .isNotEmpty()
}

fun EditorViewModel2.isUnsupportedRegion(): Boolean {
    if (stickerRepository.hasRegionRestriction()) {
        if (!localeChecker.isLocale(Locale.CANADA)) {
            if (!localeChecker.isLocale(Locale.US)) {
                return true
            }
        }
    }
    return false
}

fun EditorViewModel2.isBottomMenuVisible(): Boolean {
    return bottomMenuVisibility.value == VisibilityMode.VISIBLE
}

fun EditorViewModel2.replaceTrims(trims: List<Trim<*>>, replaceFilter: (Trim<*>, Trim<*>) -> Boolean) {
    val replaceTrims = trims
        .filter { trim ->
            if (trim.type == TrimType.Decoder) {
                (trim as? DecoderTrim)?.source?.motionModel != null
            } else {
                true
            }
        }
        .map { trim ->
            trim.expressionType = TrimExpressionType.DRAWER
            trim.className = trim::class.java.name
            trim.color = getTrimColor(trim)
            trim
        }
    Log.d(TAG, "replaceTrimCount : ${replaceTrims.size}")
    for (trim in replaceTrims) {
        val mediaKey = trim.anchor.mediaKey
        val store = if (trim.type.storeType == TrimStoreType.TIME_BASE) {
            trimManager.storeOf(TrimConstant.TIME_BASE_STORE_KEY)
        } else {
            trimManager.storeOf(mediaKey)
        }
        val index = store.trims().indexOfFirst { replaceFilter(trim, it) }
        if (index < 0) {
            store.trims().add(trim)
            store.trims().sort()
            store.eventStackMediator()?.push(trim)
        } else {
            store.trims().removeAt(index)
            store.trims().add(index, trim)
            store.trims().sort()
            store.eventStackMediator()?.push(trim)
        }
    }
    trimManager.notifyChanged()
}

fun EditorViewModel2.isTooltipShowing(): Boolean {
    return tooltipController.isShowing()
}

// Returns the color standard only when the project has at most one media
fun EditorViewModel2.getSingleColorStandard(): ColorStandards.Standard? {
    val colorStandards = getMediaPlayInfos().map { it.videoResolution.colorStandard }
    if (colorStandards.size > 1) {
        return null
    }
    return colorStandards.firstOrNull()
}

fun EditorViewModel2.restoreTrims(trims: List<Trim<*>>) {
    val restoreTrims = trims
        .filter { trim ->
            if (trim.type == TrimType.Decoder) {
                (trim as? DecoderTrim)?.source?.motionModel != null
            } else {
                true
            }
        }
        .map { trim ->
            trim.expressionType = TrimExpressionType.DRAWER
            trim.className = trim::class.java.name
            trim.color = getTrimColor(trim)
            trim
        }
    Log.d(TAG, "restoreTrimCount : ${restoreTrims.size}")
    trimManager.restore(restoreTrims)
    trimManager.notifyChanged()
}

fun EditorViewModel2.saveProject(project: Project, projectTrim: ProjectTrim) {
    val disposable = Maybe.fromCallable {
        project.sampleProject = false
        projectRepository.saveProjectTrim(projectTrim, project, saveOption = projectSaveOption)
        Unit
    }
        .subscribeOn(saveThread)
        .subscribe()
    disposable.addTo(disposables)
}

fun EditorViewModel2.saveProjectCover(timelineUs: Long, mediaPlayInfo: MediaPlayInfo?, type: MediaItemType?) {
    val disposable = saveProjectCoverMaybe(timelineUs, mediaPlayInfo, type)
        .subscribe()
    disposable.addTo(disposables)
}

fun EditorViewModel2.saveProjectCoverMaybe(
    timelineUs: Long,
    mediaPlayInfo: MediaPlayInfo?,
    type: MediaItemType?
): Maybe<Unit> {
    val trims = trimManager.allTrims().filter { it.isCoverTrim() }.toList()
    val mediaInfos = mediaPlayInfo?.let { listOf(it) } ?: emptyList()
    return Maybe.fromCallable {
        if (currentProjectCover == null) {
            currentProjectCover = ProjectCover(projectId, ArrayList(), ArrayList(), timelineUs, type)
        }
        currentProjectCover!!.trims = trims
        currentProjectCover!!.mediaPlayInfoList = mediaInfos
        currentProjectCover!!.timeline = timelineUs
        currentProjectCover!!.selectedMediaType = type
        projectRepository.saveProjectCover(currentProjectCover!!)
        Unit
    }.subscribeOn(saveThread)
}

fun EditorViewModel2.replaceGroupTrim(trim: GroupTrim, type: TrimType) {
    if (trim.type != type) {
        return
    }
    val mediaKey = trim.anchor.mediaKey
    val store = if (trim.type.storeType == TrimStoreType.TIME_BASE) {
        trimManager.storeOf(TrimConstant.TIME_BASE_STORE_KEY)
    } else {
        trimManager.storeOf(mediaKey)
    }
    val index = store.trims().indexOfFirst { it.id == trim.id }
    if (index < 0) {
        store.trims().add(trim)
        store.trims().sort()
        store.eventStackMediator()?.push(trim)
    } else {
        store.trims().removeAt(index)
        store.trims().add(index, trim)
        store.trims().sort()
        store.eventStackMediator()?.push(trim)
    }
}

fun EditorViewModel2.saveProjectOnExit() {
    if (!isTemplateMode && projectPhase != ProjectPhase.ENCODING && !isProjectDeleted) {
        val projectTrim = syncProjectTrim()
        val targetProject = project ?: Project(0L).also { it.id = it.id }
        targetProject.sampleProject = false
        filterStrengthManager.saveFilters(projectTrim.trims)
        val id = targetProject.id
        if (id != null) {
            projectRepository.getLocalPushData(id)
                .subscribeOn(Schedulers.io())
                .doOnSuccess { data ->
                    if (data?.isPushFinished != true) {
                        localPushScheduler.cancel()
                        localPushScheduler.schedule(targetProject.thumbNailPath, false, targetProject.id)
                    }
                }
                .doOnError {
                    localPushScheduler.cancel()
                    localPushScheduler.schedule(targetProject.thumbNailPath, false, targetProject.id)
                }
                .subscribe({ }, Throwable::printStackTrace)
        }
        if (projectTrim.mediaPlayInfoList.isEmpty()) {
            projectRepository.deleteProjectTrim(projectTrim.id)
        } else {
            projectRepository.saveProjectTrim(projectTrim, targetProject, saveOption = projectSaveOption)
        }
    }
}

fun EditorViewModel2.applyFilterTrim(trim: GroupTrim, refresh: Boolean) {
    val filterType = TrimType.Filter
    if (trim.type != filterType) {
        return
    }
    val source = trim.source
    val mediaPlayInfo = findMediaPlayInfo(trim.anchor.mediaKey) ?: return
    val kuruTrim = source.trimList.firstOrNull()
    if (kuruTrim != null) {
        val kuruSource = kuruTrim.source as KuruSceneTrim.Source
        filterStrengthManager.setFilterId(trim.anchor.mediaKey, kuruSource.stickerId!!)
        filterStrengthManager.setStrength(kuruSource.stickerId!!, kuruSource.filterStrength, trim.anchor.mediaKey)
        filterStrengthManager.setFilterTrim(trim.anchor.mediaKey, trim)
    }
    val filterTrim = GroupTrim.create(
        mediaPlayInfo,
        trim.anchor.startPresentationTimeUsInWorld,
        trim.anchor.duration,
        source,
        0,
        TrimExpressionType.DRAWER,
        filterType,
        ColorConstant.APP_COLOR
    )
    val mediaKey = mediaPlayInfo.hash
    val store = if (filterTrim.type.storeType == TrimStoreType.TIME_BASE) {
        trimManager.storeOf(TrimConstant.TIME_BASE_STORE_KEY)
    } else {
        trimManager.storeOf(mediaKey)
    }
    val index = store.trims().indexOfFirst { it.type == TrimType.Filter }
    if (index < 0) {
        store.trims().add(filterTrim)
        store.trims().sort()
        store.eventStackMediator()?.push(filterTrim)
    } else {
        store.trims().removeAt(index)
        store.trims().add(index, filterTrim)
        store.trims().sort()
        store.eventStackMediator()?.push(filterTrim)
    }
    if (refresh) {
        refreshPlayer()
    }
}

fun EditorViewModel2.applyBackgroundToAllMedia(currentMedia: MediaPlayInfo) {
    for (info in mediaRepository.getMediaPlayInfos()) {
        if (info.hash != currentMedia.hash) {
            info.transform.backgroundData = currentMedia.transform.backgroundData.copy()
            updateMediaPlayInfo(info, false)
            refreshMedia(info.hash)
        }
    }
    seekSubject.onNext(frameCounter.get())
}

fun EditorViewModel2.addPipTrim(pipTrim: PipTrim, notify: Boolean) {
    trimManager.addPipTrim(pipTrim, notify)
}

fun EditorViewModel2.adjustTransformToAllMedia(currentMedia: MediaPlayInfo): Single<List<MediaPlayInfo>> {
    return Observable.fromIterable(mediaRepository.getMediaPlayInfos())
        .filter { it.hash != currentMedia.hash }
        .map { info ->
            info.transform.translateX = currentMedia.transform.translateX
            info.transform.translateY = currentMedia.transform.translateY
            info.transform.viewTranslateX = currentMedia.transform.viewTranslateX
            info.transform.viewTranslateY = currentMedia.transform.viewTranslateY
            if (currentMedia.transform.scale == 1.0f) {
                info.transform.scale = 1.0f
            } else if (currentMedia.transform.scale < 1.0f) {
                info.transform.scale = currentMedia.transform.scale
            } else {
                // keep the same relative zoom between 1.0 and each media's max scale
                val scaleRatio = (currentMedia.transform.scale - 1.0f) /
                    (currentMedia.getMaxScale(originalSize) - 1.0f)
                info.transform.scale = (info.getMaxScale(originalSize) - 1.0f) * scaleRatio + 1.0f
            }
            info
        }
        .doOnNext {
            updateRotation({ _ -> currentMedia.transform.userRotationF }, it)
            updateFlip({ _ -> currentMedia.transform.flip }, it)
        }
        .doOnNext { updateMediaPlayInfo(it) }
        .doOnNext { mediaRepository.notifyMediaPlayInfo(it.hash) }
        .toList()
}

fun EditorViewModel2.saveProjectTrimAsync() {
    if (projectPhase == ProjectPhase.ENCODING) {
        return
    }
    val disposable = Maybe.fromCallable {
        val targetProject = project ?: Project(0L).also { it.id = it.id }
        targetProject.sampleProject = false
        val projectTrim = syncProjectTrim()
        filterStrengthManager.saveFilters(projectTrim.trims)
        projectRepository.saveProjectTrim(projectTrim, targetProject, saveOption = projectSaveOption)
        Unit
    }
        .subscribeOn(saveThread)
        .subscribe()
    disposable.addTo(disposables)
}

fun EditorViewModel2.saveProjectTrimImmediately() {
    val projectTrim = syncProjectTrim()
    filterStrengthManager.saveFilters(projectTrim.trims)
    projectRepository.saveProjectTrimSync(projectTrim, project ?: Project(0L).also { it.id = it.id })
}

fun EditorViewModel2.createTemplateDebugProject(index: Long): Project {
    val projectTrim = syncProjectTrim()
    setPlaybackLocked()
    val videoItems = ArrayList(projectTrim.mediaPlayInfoList.map { it.toVideoItem() })
    val debugProject = Project.create(videoItems)
    for (info in projectTrim.mediaPlayInfoList) {
        if (info.videoResolution.reverse) {
            val reverseFilePath = mediaCacheManager.getReverseFilePath(
                HashUtils.getFileHash(info.videoResolution.srcFilePath)
            )
            FileUtils.copy(File(info.videoResolution.reverseFilePath), reverseFilePath)
            info.forcedReversePlay(reverseFilePath)
        }
    }
    debugProject.name = "Template Debug $index"
    projectTrim.id = debugProject.id.toString()
    debugProject.configuration.originRatio = SizeUtils.getRatio(originalSize)
    saveProject(debugProject, projectTrim)
    return debugProject
}

fun EditorViewModel2.clearResourceNotice() {
    resourceNotice.clear()
}

fun EditorViewModel2.showResourceNotice() {
    resourceNotice.show()
}

// Copies the focused media's filter to every other media, or removes their filters when it has none
fun EditorViewModel2.applyFilterToAllMedia(
    focusedMediaInfo: MediaPlayInfo,
    function: ((Int, Long, Long?, Boolean) -> Unit)? = null
): Pair<Long, Long?> {
    val filterTrim = trimManager.storeOf(focusedMediaInfo.hash).trims()
        .filterIsInstance<GroupTrim>()
        .firstOrNull { it.type == TrimType.Filter }
    if (filterTrim != null) {
        val strength = filterStrengthManager.getStrength(focusedMediaInfo.hash)
        val filterId = filterStrengthManager.getFilterId(focusedMediaInfo.hash)
        for (info in mediaRepository.getMediaPlayInfos()) {
            if (info.hash != focusedMediaInfo.hash) {
                val stickerId = filterTrim.stickerId ?: -1L
                val targetFilterTrim = trimManager.storeOf(info.hash).trims()
                    .filterIsInstance<GroupTrim>()
                    .firstOrNull { it.type == TrimType.Filter }
                if (targetFilterTrim != null) {
                    function?.invoke(
                        info.hash,
                        stickerId,
                        filterTrim.source.categoryId,
                        targetFilterTrim.stickerId != filterTrim.stickerId
                    )
                } else {
                    function?.invoke(info.hash, stickerId, filterTrim.source.categoryId, true)
                }
                val copiedTrim = filterTrim.copy(GroupTrim.copyParams(TrimType.Filter, info.hash, -16777216))
                copiedTrim.anchor.mediaKey = info.hash
                val mediaKey = info.hash
                val store = if (copiedTrim.type.storeType == TrimStoreType.TIME_BASE) {
                    trimManager.storeOf(TrimConstant.TIME_BASE_STORE_KEY)
                } else {
                    trimManager.storeOf(mediaKey)
                }
                val index = store.trims().indexOfFirst {
                    it.type == TrimType.Filter && it.anchor.mediaKey == info.hash
                }
                if (index < 0) {
                    store.trims().add(copiedTrim)
                    store.trims().sort()
                    store.eventStackMediator()?.push(copiedTrim)
                } else {
                    store.trims().removeAt(index)
                    store.trims().add(index, copiedTrim)
                    store.trims().sort()
                    store.eventStackMediator()?.push(copiedTrim)
                }
                filterStrengthManager.setFilterId(info.hash, filterId)
                filterStrengthManager.setStrength(filterId, strength, info.hash)
                filterStrengthManager.setFilterTrim(info.hash, copiedTrim)
            }
        }
    } else {
        for (info in mediaRepository.getMediaPlayInfos()) {
            if (info.hash != focusedMediaInfo.hash) {
                var removedTrim: GroupTrim? = null
                for (store in trimManager.storeMap().values) {
                    val groupTrim = store.trims()
                        .filterIsInstance<GroupTrim>()
                        .firstOrNull { it.anchor.mediaKey == info.hash }
                    if (groupTrim != null) {
                        store.remove(groupTrim.id)
                        removedTrim = groupTrim
                        break
                    }
                }
                if (removedTrim != null) {
                    releaseTrimResources(removedTrim.source.trimList)
                }
                filterStrengthManager.setFilterId(info.hash, -1L)
            }
        }
    }
    refreshPlayer()
    return filterStrengthManager.getFilterId(focusedMediaInfo.hash) to filterTrim?.source?.categoryId
}

fun EditorViewModel2.hideResourceNotice() {
    resourceNotice.hide()
}

fun EditorViewModel2.resetResourceNotice() {
    resourceNotice.reset()
}

// Copies the target pip's filter to every other pip, or removes their filters when it has none
fun EditorViewModel2.applyFilterToAllPip(
    targetPipTrim: PipTrim,
    pushStack: (PipTrim) -> Unit,
    function: ((Int, Long, Long?, Boolean) -> Unit)?
): Pair<Long, Long?> {
    val mediaPlayInfo = targetPipTrim.source.mediaPlayInfo
    val filterTrim = targetPipTrim.source.filterTrim
    if (filterTrim != null) {
        val strength = filterStrengthManager.getStrength(mediaPlayInfo.hash)
        val filterId = filterStrengthManager.getFilterId(mediaPlayInfo.hash)
        for (pipTrim in pipTrims) {
            if (pipTrim.id != targetPipTrim.id) {
                val pipMediaPlayInfo = pipTrim.source.mediaPlayInfo
                val stickerId = filterTrim.stickerId ?: -1L
                val pipFilterTrim = pipTrim.source.filterTrim
                if (pipFilterTrim != null) {
                    function?.invoke(
                        pipMediaPlayInfo.hash,
                        stickerId,
                        filterTrim.source.categoryId,
                        pipFilterTrim.stickerId != filterTrim.stickerId
                    )
                    pushStack(pipTrim)
                } else {
                    function?.invoke(pipMediaPlayInfo.hash, stickerId, filterTrim.source.categoryId, true)
                    pushStack(pipTrim)
                }
                val copiedTrim = filterTrim.copy(
                    GroupTrim.copyParams(TrimType.Filter, pipMediaPlayInfo.hash, -16777216)
                )
                copiedTrim.anchor.mediaKey = pipMediaPlayInfo.hash
                pipTrim.source.filterTrim = copiedTrim
                updatePipTrimState(pipTrim.anchor.mediaKey, pipTrim)
                filterStrengthManager.setFilterId(pipMediaPlayInfo.hash, filterId)
                filterStrengthManager.setStrength(filterId, strength, pipMediaPlayInfo.hash)
                filterStrengthManager.setFilterTrim(pipMediaPlayInfo.hash, copiedTrim)
            }
        }
        refreshPlayer()
    } else {
        for (pipTrim in pipTrims) {
            if (pipTrim.id != targetPipTrim.id && pipTrim.source.filterTrim != null) {
                pushStack(pipTrim)
                releaseTrimResources(pipTrim.source.filterTrim!!.source.trimList)
                pipTrim.source.filterTrim = null
                filterStrengthManager.setFilterId(pipTrim.source.mediaPlayInfo.hash, -1L)
                updatePipTrimState(pipTrim.anchor.mediaKey, pipTrim)
            }
        }
        refreshPlayer()
    }
    return filterStrengthManager.getFilterId(mediaPlayInfo.hash) to filterTrim?.source?.categoryId
}

fun EditorViewModel2.sendMusicConfirmLog() {
    val audioTrims = findTrimsByType(TrimType.Audio).map { it as AudioTrim }
    for (audioTrim in audioTrims) {
        val musicLogData = audioTrim.source.musicLogData
        if (musicLogData != null) {
            val baiduMusicId = BaiduMusicId(musicLogData.eid.id, musicLogData.eid.rid)
            musicLogger.logPlayback(
                musicLogData.id,
                baiduMusicId,
                StatisticsHub.PlayingRoute.CONFIRM,
                audioTrim.anchor.duration / 1000,
                musicLogData.categoryId
            )
        }
    }
    musicLogger.flush()
}

fun EditorViewModel2.moveTrim(from: Int, to: Int) {
    trimManager.move(from, to)
}

fun EditorViewModel2.sendMusicTakeLog(audioTrim: AudioTrim) {
    val musicLogData = audioTrim.source.musicLogData
    if (musicLogData != null) {
        if (audioTakeLogHistoryRepository.containsTakenAudio(audioTrim.id) || musicLogData.sendTakeLog) {
            return
        }
        val durationDivider = 1000L
        if (!musicLogger.isLongEnough(audioTrim.anchor.duration / durationDivider)) {
            return
        }
        musicLogData.sendTakeLog = true
        val baiduMusicId = BaiduMusicId(musicLogData.eid.id, musicLogData.eid.rid)
        musicLogger.logPlayback(
            musicLogData.id,
            baiduMusicId,
            StatisticsHub.PlayingRoute.TAKE,
            audioTrim.anchor.duration / durationDivider,
            musicLogData.categoryId
        )
        audioTakeLogHistoryRepository.addTakenAudio(audioTrim.id)
    }
    musicLogger.flush()
}

fun EditorViewModel2.checkAndPreDetection(
    previewTrim: PreviewGroupTrim,
    onCancel: (List<TransitionTrim>) -> Unit
): Maybe<Unit> {
    if (!previewTrim.needDetection()) {
        return Maybe.just(Unit)
    }
    val transitionList = findTrimsByType(TrimType.Transition)
        .filter {
            it.anchor.intersect(
                previewTrim.groupTrim.anchor.startPresentationTimeUsInWorld,
                previewTrim.groupTrim.anchor.endPresentationTimeUs
            )
        }
        .map { it as TransitionTrim }
        .filter { editorSession.needsDetection(it.source.dstInfohash) }
    if (transitionList.isNotEmpty()) {
        showProgressDialog(true, progress = 0.7f, cancelable = true) {
            onCancel(transitionList)
            true
        }
    }
    return Observable.fromIterable(transitionList.withIndex())
        .map { (index, trim) ->
            index to (findMediaPlayInfo(trim.source.dstInfohash) ?: MediaPlayInfo.empty)
        }
        .flatMap { (index, mediaPlayInfo) ->
            if (mediaPlayInfo == MediaPlayInfo.empty) {
                Observable.just(Unit)
            } else {
                transitionDetector.detect(mediaPlayInfo.hash, { progress: Float ->
                    val totalProgress = index.toFloat() / transitionList.size + progress * (1.0f / transitionList.size)
                    loadingProgress.onNext(totalProgress)
                }, null, detectionConfig).toObservable()
            }
        }
        .toList()
        .toMaybe()
        .map { Unit }
        .onErrorResumeNext { _: Throwable -> Maybe.just(Unit) }
}

fun EditorViewModel2.showBridgeLoadFailToast() {
    val disposable = showProgress
        .filter { !it.isSucceeded() }
        .firstElement()
        .subscribe({
            toastEvent.post(
                ToastDisplay(
                    type = ToastDisplay.DisplayType.TOP,
                    desc = StuckyiApplication.getApplication().getString(R.string.stock_error_desc),
                    displayMills = 3000L
                )
            )
        }, Throwable::printStackTrace)
    disposable.addTo(disposables)
}

fun EditorViewModel2.showResourceLoadingDialog(title: String, desc: String, onCancel: (() -> Unit)?) {
    showProgressDialog(true, title, desc) {
        onCancel?.invoke()
        hideProgressDialog()
        true
    }
}

fun EditorViewModel2.showDefaultResourceLoadingDialog(onCancel: (() -> Unit)? = null) {
    showProgressDialog(
        true,
        StuckyiApplication.getContext().getString(R.string.resource_loading_title),
        StuckyiApplication.getContext().getString(R.string.resource_loading_desc)
    ) {
        onCancel?.invoke()
        hideProgressDialog()
        true
    }
}

fun EditorViewModel2.checkAndPreDetectionOnMove(
    preTrim: Trim<*>,
    modifiedTrim: GroupTrim,
    onCancel: (List<TransitionTrim>) -> Unit
): Maybe<Unit> {
    if (!modifiedTrim.needDetection()) {
        return Maybe.just(Unit)
    }
    val preTransitionList = findTrimsByType(TrimType.Transition)
        .filter {
            it.anchor.intersect(
                preTrim.anchor.startPresentationTimeUsInWorld,
                preTrim.anchor.endPresentationTimeUs
            )
        }
        .map { it as TransitionTrim }
    val transitionList = findTrimsByType(TrimType.Transition)
        .filter {
            it.anchor.intersect(
                modifiedTrim.anchor.startPresentationTimeUsInWorld,
                modifiedTrim.anchor.endPresentationTimeUs
            )
        }
        .map { it as TransitionTrim }
        .filter {
            transitionDetector.isDetectable(it.source.dstInfohash) &&
                editorSession.needsDetection(it.source.dstInfohash)
        }
        .filter { trim -> preTransitionList.firstOrNull { it.id == trim.id } == null }
    if (transitionList.isNotEmpty()) {
        showProgressDialog(true, progress = 0.7f, cancelable = true) {
            onCancel(transitionList)
            true
        }
    }
    return Observable.fromIterable(transitionList.withIndex())
        .map { (index, trim) ->
            index to (findMediaPlayInfo(trim.source.dstInfohash) ?: MediaPlayInfo.empty)
        }
        .flatMap { (index, mediaPlayInfo) ->
            if (mediaPlayInfo == MediaPlayInfo.empty) {
                Observable.just(Unit)
            } else {
                transitionDetector.detect(mediaPlayInfo.hash, { progress: Float ->
                    val totalProgress = index.toFloat() / transitionList.size + progress * (1.0f / transitionList.size)
                    loadingProgress.onNext(totalProgress)
                }, null, detectionConfig).toObservable()
            }
        }
        .toList()
        .toMaybe()
        .map { Unit }
        .onErrorResumeNext { _: Throwable -> Maybe.just(Unit) }
}

fun EditorViewModel2.showStyleListLoadingDialog(cancelInvoke: () -> Unit) {
    showProgressDialog(
        true,
        StuckyiApplication.getContext().getString(R.string.style_gl_list_loading_title),
        StuckyiApplication.getContext().getString(R.string.style_gl_list_loading_desc)
    ) {
        cancelInvoke()
        true
    }
}

fun EditorViewModel2.withProject(block: (Project) -> Unit) {
    project?.let { block(it) }
}

fun EditorViewModel2.seekWithCallback(timeUs: Long, runnable: Runnable) {
    editorSession.setOnReadyCallback(runnable)
    seekSubject.onNext(timeUs)
}

// Keeps media whose file exists (or can be restored) and whose stock resource is still available
fun EditorViewModel2.filterAvailableMediaInfos(mediaInfos: List<MediaPlayInfo>): List<MediaPlayInfo> {
    val availableMediaInfos = mediaInfos
        .filter {
            File(it.videoResolution.srcFilePath).exists() || it.restorableRemovedFile() == true
        }
        .filter { info ->
            if (info.videoResolution.stockInfo != null) {
                bridgeRepository.isAvailable(
                    info.videoResolution.stockInfo?.id,
                    info.videoResolution.stockInfo?.version
                ).blockingGet()
            } else {
                true
            }
        }
    for (info in availableMediaInfos) {
        info.videoResolution.emptyFile = false
        if (info.transform.backgroundData.type == BackgroundType.IMPORT) {
            val backgroundData = info.transform.backgroundData as BackgroundImport
            if (!File(backgroundData.filePath).exists()) {
                info.transform.backgroundData = BackgroundColor()
                resourceNotice.addMissingMenu(projectId, EditorMenuType.CANVAS_BACKGROUND.id)
            }
        }
    }
    return availableMediaInfos
}

fun EditorViewModel2.removeMissingItems(project: Project, projectTrim: ProjectTrim) {
    val items = ArrayList<VideoItem>()
    for (item in project.items) {
        if (File(item.path).exists()) {
            items.add(item)
            continue
        }
        val mediaPlayInfo = projectTrim.mediaPlayInfoList.firstOrNull {
            it.videoResolution.srcFilePath == item.path
        }
        if (mediaPlayInfo?.restorableRemovedFile() ?: false) {
            items.add(item)
        }
    }
    project.items = items
}

/** Whether the "apply to all" tooltip has not been seen yet. */
fun EditorViewModel2.isApplyAllTooltipNeeded(): Boolean = noticeRepository.getIsOpenedAllApplyTooltip()

/** Marks the "apply to all" tooltip seen (dismissed, or apply to all used): it is not shown again. */
fun EditorViewModel2.stopBridge() = noticeRepository.setIsOpenedAllApplyTooltip()

/** The span [info] takes on the project's timeline: its world start and end. */
fun findPlayInfoRange(viewModel: EditorViewModel2, info: MediaPlayInfo): Pair<Long, Long> =
    info.offsetTimeUs to info.offsetTimeUs + info.duration

/** Whether the project's media are in and the editor can take edits. */
fun EditorViewModel2.isEditorReady(): Boolean = !mediaRepository.isEmpty() && isPlayerReady()

// ===== Template trim screen =====

/**
 * Selects the clip with the given hash, stopping play first when [pause] is set, then runs
 * [onSelected] (the trim screen seeks there).
 */
fun EditorViewModel2.selectMedia(hash: Int, pause: Boolean, onSelected: () -> Unit) {
    if (pause) setPlaybackLocked()
    setSelectedInfo(hash)
    onSelected()
}

/**
 * The trim screen's preview: holds play to the part [startUs]..[endUs] (source time) of the clip
 * whose source time 0 stands at [playOffsetUs] - [startUs] in the timeline, plays it from its
 * start and then runs [onStarted].
 */
fun EditorViewModel2.playTrimRange(startUs: Long, endUs: Long, playOffsetUs: Long, onStarted: (() -> Unit)? = null) {
    setPlaybackRange(playOffsetUs, playOffsetUs + (endUs - startUs))
    play()
    onStarted?.invoke()
}

/**
 * Removes the working copy the trim screen added (copyMediaToEnd) and lets go of the play range;
 * emits whether a clip was removed. [notify] false keeps the selection where it is.
 */
fun EditorViewModel2.deletedMediaPlayInfo(hash: Int?, notify: Boolean): Maybe<Boolean> = Maybe.fromCallable {
    val selected = getSelectedHash()
    clearPlaybackRange()
    val removed = hash != null && removeMedia(hash)
    if (!notify && selected != null && selected != hash) setSelectedInfo(selected)
    removed
}

/** Puts the trim the template track asks for on the main-track clip with the given hash. */
fun EditorViewModel2.updateBaseTrim(hash: Int, trimInfo: TrimInfo, notify: Boolean) {
    val info = findMediaPlayInfo(hash) ?: return
    info.trimInfo.trimStartTimeUs = trimInfo.trimStartTimeUs
    info.trimInfo.trimEndTimeUs = trimInfo.trimEndTimeUs
    updateMediaPlayInfo(info, notify)
}

/**
 * Puts the trim on the PiP clip with the given media hash; its anchor keeps the trimmed length in
 * world time (source length / speed, as PipTrim.Source.matchDuration reckons it).
 */
fun EditorViewModel2.updatePipTrim(hash: Int, trimInfo: TrimInfo) {
    val trim = findPipTrimByHash(hash) ?: return
    val info = trim.source.mediaPlayInfo
    info.trimInfo.trimStartTimeUs = trimInfo.trimStartTimeUs
    info.trimInfo.trimEndTimeUs = trimInfo.trimEndTimeUs
    trim.anchor.duration = ((trimInfo.trimEndTimeUs - trimInfo.trimStartTimeUs) / info.speed).toLong()
    updatePipTrim(trim)
}

