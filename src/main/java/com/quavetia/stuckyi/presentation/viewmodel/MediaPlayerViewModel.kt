/*
 * Extension functions on EditorViewModel2 that read and change the editor's clips and trims,
 * persist them, and prepare the resources they need. Main-track clips live in mediaRepository and
 * trims in a store reached through findTrims, upsertTrim and removeTrim; replaceInStore puts a
 * trim in place of a matching one, and filterStrengthManager keeps filter ids and strengths keyed
 * by clip hash. syncProjectTrim refreshes the cached currentProjectTrim from the store and must
 * run before a project is saved, copied or turned into a debug project. Slow work is returned as
 * RxJava Maybe, Single or Observable chains or subscribed on saveThread, with the subscriptions
 * kept in disposables. The last part serves the template trim screen: selecting clips, holding
 * play to a range, changing a clip's transform, trims and capture images, and writing a project
 * synchronously through ProjectRepository.
 */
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
import unnamed.FileUtils2
import unnamed.PtsProvider
import unnamed.DeviceDetails
import unnamed.ProjectRepository
import com.quavetia.stuckyi.data.local.typeConverter.DecorationItemConverter
import com.quavetia.stuckyi.media.model.MosaicTrim
import com.quavetia.plugin.media.codec.common.FillMode
import com.quavetia.plugin.media.codec.common.ScaleMode
import com.quavetia.plugin.media.model.CaptureData
import hu.akarnokd.rxjava3.bridge.RxJavaBridge

/**
 * Log tag for the trim counts that replaceTrims and restoreTrims write.
 */
private const val TAG = "MediaPlayerViewModel"

/**
 * Releases the player first, then empties transitionFrameProvider, the holder that
 * checkAndPreDetection preloads frames into.
 */
fun EditorViewModel2.releaseResources() {
    releasePlayer()
    transitionFrameProvider.clear()
}

// Appends a reset copy of the given media at the end of the timeline
fun EditorViewModel2.copyMediaToEnd(mediaPlayInfo: MediaPlayInfo?): Maybe<Pair<MediaPlayInfo, MediaPlayInfo>> {
    // With no clip the Maybe completes without a value, and the repository is left unchanged.
    if (mediaPlayInfo == null) {
        return Maybe.empty()
    }
    // The last clip and the clip count are both read before the upsert below adds the copy, so the
    // count becomes the copy's order.
    val lastInfo = mediaRepository.getMediaPlayInfoAt(mediaRepository.getMediaPlayInfoCount() - 1)
    val order = mediaRepository.getMediaPlayInfoCount()
    val copiedInfo = mediaPlayInfo.copy(false)
    // The copy spans its whole probed source: for a 10 s source trimmed to 2–5 s, the copy gets
    // end time and trim end 10,000,000 µs and trim start 0.
    copiedInfo.endTimeUs = MediaPlayInfo.probeDurationUs(copiedInfo.videoResolution.srcFilePath)
    copiedInfo.trimInfo.trimStartTimeUs = 0L
    copiedInfo.trimInfo.trimEndTimeUs = copiedInfo.endTimeUs
    // Reverse play, speed, volume rate, mute, target type and both transition halves are reset so
    // the copy plays the raw source forward at normal speed with sound.
    copiedInfo.unReversePlay()
    copiedInfo.speed = 1.0
    copiedInfo.audioAmpRate = 1.0
    copiedInfo.muteSound = false
    copiedInfo.contentTargetType = TrackContentTargetType.NORMAL
    copiedInfo.halfLeftTransitionDuration = 0L
    copiedInfo.halfRightTransitionDuration = 0L
    // The copy starts one microsecond after the last clip ends: offset 4,000,000 plus duration
    // 3,000,000 gives 7,000,001.
    copiedInfo.offsetTimeUs = lastInfo!!.offsetTimeUs + lastInfo.duration + 1L
    copiedInfo.order = order
    copiedInfo.transform.maskData = MaskData(MaskType.NONE)
    mediaRepository.upsertMediaPlayInfo(copiedInfo, false, false, false)
    // The copy becomes the selected clip; the Maybe emits it first and the clip it came from
    // second.
    setSelectedInfo(copiedInfo.hash)
    return Maybe.just(copiedInfo to mediaPlayInfo)
}

/**
 * syncProjectTrim runs before the project check, so the cached trim is refreshed even when null is
 * returned; the trim is copied so later syncs do not change what the caller keeps.
 */
fun EditorViewModel2.copyCurrentProject(): Pair<Project, ProjectTrim>? {
    val projectTrim = syncProjectTrim().copy()
    val currentProject = project ?: return null
    // The copy keeps the source's creation time and is never a sample project; null when no
    // project is loaded or copyWith gives none.
    val copiedProject = currentProject.copyWith(currentProject.createdAt) ?: return null
    copiedProject.isSampleProject = false
    return copiedProject to projectTrim
}

fun EditorViewModel2.hasMissingResourceMenu(): Boolean {
    return resourceNotice.hasMissingMenu()
}

fun EditorViewModel2.getUsedStickerIds(): List<Long> {
    return runCatching {
        val stickerIds = ArrayList<Long>()
        // Walks the drawer expressions of resultFlow's current value; any exception in the walk, a
        // null value included, yields an empty list.
        for (groupExpression in resultFlow.value!!.first.groupDrawerTrimExpression) {
            for (drawerExpression in groupExpression.drawerExpressions) {
                val trim = drawerExpression.trim
                // Scene trims give the sticker id of their source; each id is added once, in
                // first-seen order.
                if (trim is KuruSceneTrim) {
                    trim.source.stickerId?.let { stickerId ->
                        if (!stickerIds.contains(stickerId)) {
                            stickerIds.add(stickerId)
                        }
                    }
                    // Scene trims skip the decoration check below.
                    continue
                }
                // Only image decorations add their sticker id here.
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
    // An unset play state counts as not playing.
    return playState.value ?: false
}

// Downloads the remote contents (sounds, stickers, filters, transitions) used by the given trims
fun EditorViewModel2.prepareTrimContents(trims: List<Trim<*>>): Maybe<Boolean> {
    // The first pass keeps one trim per distinct id for each kind of content, so each content is
    // downloaded once; the four sets are separate, so an effect sound and a music track with the
    // same id are both kept.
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
                // Effect sounds are counted against their own set and skip the music check below.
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
                // Text decorations and group trims give their sticker id; image decorations and
                // other trims give none and are not downloaded.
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
                // Only transitions whose resource is REMOTE are downloaded.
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
    // observeOn one shared single thread keeps the blocking repository calls below off the
    // caller's thread and runs each trim's mapper after the one before.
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
            // Progress is first set to index / count × 0.1, so this stage reports between 0 and
            // 0.1: the 4th of 10 trims reports 0.03.
            when (trim.type) {
                TrimType.Audio -> {
                    val source = trim.source as AudioTrim.Source
                    if (source.audioType == AudioTrim.AudioType.EFFECT) {
                        // A failed lookup is replaced by an empty SfxView, so the download is
                        // still tried.
                        val sfxView = audioRepository.getSfxView(source.musicLogData!!.id)
                            .onErrorResumeNext { _: Throwable -> Observable.just(SfxView()) }
                            .blockingFirst()
                        // A download error is printed and rethrown; blockingFirst then throws out
                        // of the mapper, which fails the stream and reaches the retry below.
                        val soundId: Long? = audioRepository.download(sfxView, SoundInfo(), true, null)
                            .onErrorResumeNext { t: Throwable ->
                                t.printStackTrace()
                                Observable.error(t)
                            }
                            .map { data -> data.id }
                            .blockingFirst()
                        // The trim's source path is pointed at the downloaded file of the same
                        // view.
                        source.filePath = audioRepository.getSourceFilePath(sfxView)
                        // Only an id of -1 fails; a null id or any other id, such as 42, is
                        // emitted.
                        if (soundId == null || soundId != -1L) Maybe.just(soundId) else Maybe.error(DownloadFailedException())
                    } else {
                        val soundView = audioRepository.getSoundView(source.musicLogData!!.id)
                            .onErrorResumeNext { _: Throwable -> Observable.just(SoundView()) }
                            .blockingFirst()
                        val soundId: Long? = audioRepository.download(soundView, SoundInfo(), true, null)
                            .onErrorResumeNext { t: Throwable ->
                                t.printStackTrace()
                                Observable.error(t)
                            }
                            .map { data -> data.id }
                            .blockingFirst()
                        source.filePath = audioRepository.getSourceFilePath(soundView)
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
                    // A trim without a sticker id gives -1, which the check after the retry turns
                    // into a failure.
                    if (stickerId == null) {
                        Maybe.just(-1L)
                    } else {
                        // The sticker view is looked up blocking on the single thread; a view
                        // missing its id or version also gives -1.
                        val stickerView = stickerRepository.getStickers(stickerId).blockingGet().firstOrNull()
                        if (stickerView != null && stickerView.stickerId != null && stickerView.version != null) {
                            // A download result of -1 fails with DownloadFailedException; any
                            // other result emits the sticker id.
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
                    // Filter trims are taken as GroupTrim and downloaded through the special
                    // filter repository, keyed by their sticker id.
                    val stickerId = (trim as GroupTrim).stickerId
                    if (stickerId != null) {
                        val specialFilterView = specialFilterRepository.getSpecialFilterView(stickerId).blockingGet()
                        // A view with id -1 or no version is not downloaded and gives -1.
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
                    // Transitions download the sticker named by their transition model, as sticker
                    // trims do.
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
        .retry(1L)
        .flatMapMaybe { id -> if (id == null || id != -1L) Maybe.just(id) else Maybe.error(DownloadFailedException()) }
        .toList()
        .map { it.size > 0 }
        .toMaybe()
}

// Returns the current audio extract count and increments the stored one
fun EditorViewModel2.nextAudioExtractCount(): Int {
    // Without a project the count is 1 and nothing is stored.
    val currentProject = project ?: return 1
    val audioExtractCount = currentProject.audioExtractCount
    // The incremented count is saved at once: a stored 3 returns 3 and leaves 4 for the next call.
    currentProject.audioExtractCount = currentProject.audioExtractCount + 1
    projectRepository.saveProject(currentProject)
    return audioExtractCount
}

// Returns the current recording count and increments the stored one
fun EditorViewModel2.nextRecordingCount(): Int {
    // Without a project the count is 1 and nothing is stored; otherwise a stored 5 returns 5 and
    // saves 6.
    val currentProject = project ?: return 1
    val recordingCount = currentProject.recordingCount
    currentProject.recordingCount = currentProject.recordingCount + 1
    projectRepository.saveProject(currentProject)
    return recordingCount
}

fun EditorViewModel2.clampDurationToTimeline(startTimeUs: Long, durationUs: Long): Long {
    val totalDurationUs = mediaRepository.getEndTimeUs()
    // Shortens the duration so the span ends at the timeline end: end 10 s, start 8 s and duration
    // 5 s give 2 s; spans that fit are returned as given.
    return if (startTimeUs + durationUs > totalDurationUs) totalDurationUs - startTimeUs else durationUs
}

/**
 * Keeps trims in their order; audio whose file is gone is dropped and marks the sound menu missing
 * for the project, and every trim that is neither audio nor PiP is kept.
 */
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
            // A PiP trim is dropped only when restorableRemovedFile returns false; a true or null
            // result keeps it.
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
    // The repository returns an RxJava 3 Maybe; RxJavaBridge turns it into the RxJava 2 Maybe the
    // rest of this code uses.
    return RxJavaBridge.toV2Maybe(projectRepository.loadProjectCover(projectId))
}

fun EditorViewModel2.syncProjectTrim(): ProjectTrim {
    // The cached ProjectTrim is made once for projectId; each call then overwrites its trims and
    // clip list from the current store and returns the same instance.
    if (currentProjectTrim == null) {
        currentProjectTrim = ProjectTrim(projectId)
    }
    currentProjectTrim!!.trims = getTrims()
    currentProjectTrim!!.mediaPlayInfoList = mediaRepository.getMediaPlayInfos()
    return currentProjectTrim!!
}

// Picks a size the AVC encoder supports for the given height (capped at 640) and the project ratio
fun EditorViewModel2.getPreviewSize(height: Int): SizeCompat? {
    var targetHeight = height
    // Heights of 640 or more are capped at 640.
    if (targetHeight >= 640) {
        targetHeight = 640
    }
    // A preview ratio below zero counts as unset; the project's ratio is used then, or its origin
    // ratio when that ratio is -1.
    var ratio = previewRatio.value ?: -1.0
    if (ratio < 0.0) {
        project?.let {
            ratio = if (it.configuration.ratio != -1.0) it.configuration.ratio else it.configuration.originRatio
        }
    }
    val scaledWidth = targetHeight * ratio
    // Width is rounded up first: 640 × 16/9 = 1137.8 gives 1138.
    var width = ceil(scaledWidth).toInt()
    val codecHelper = MediaCodecHelper
    val capabilities = codecHelper.findEncoderCapabilities("video/avc")
    // Without AVC encoder capabilities the computed size is returned unchecked.
    if (capabilities != null) {
        if (!codecHelper.isSizeSupported2(capabilities, width, targetHeight)) {
            // An unsupported width is rounded down to a multiple of ten: 1137.8 gives 1130.
            width = (floor(scaledWidth / 10.0) * 10.0).toInt()
        }
        if (!codecHelper.isSizeSupported2(capabilities, width, targetHeight)) {
            // When that is still unsupported, the codec helper's closest size for the ratio is
            // used; null when it finds none.
            val size = codecHelper.findClosestSize(capabilities, width, targetHeight, ratio)
            return size?.let { SizeCompat.fromSize(it) }
        }
    }
    return SizeCompat(width, targetHeight)
}

fun getTrimColor(trim: Trim<*>): Int {
    // Audio colors follow the audio type, decoration colors the decoration type with other types
    // drawn as text, effects use their own layer color and every other type the app color.
    return when (trim.type) {
        TrimType.Audio -> AudioTrim.colorOf((trim.source as AudioTrim.Source).audioType)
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
    // True only when a project item's file is gone and some clip of the trim still plays that
    // path; missing files that no clip uses are ignored.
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
    // Finds the transition whose destination clip has the given hash; with none the answer is
    // false.
    val transitionTrim = findTrimsByType(TrimType.Transition)
        .filter { it.type == TrimType.Transition }
        .filterIsInstance<TransitionTrim>()
        .firstOrNull { it.source.dstInfohash == dstInfoHash }
        ?: return false
    // True when any group trim's anchor overlaps the transition's anchor.
    val groupTrim = getTrims()
        .filterIsInstance<GroupTrim>()
        .firstOrNull { it.anchor.intersect(transitionTrim.anchor) }
    return groupTrim != null
}

fun EditorViewModel2.isLinkedWithTts(trim: DecorationTrim): Boolean {
    // Ids of all text-to-speech audio trims; with none no decoration can be linked.
    val ttsAudioTrimIds = getTrims()
        .filterIsInstance<AudioTrim>()
        .filter { it.source.audioType == AudioTrim.AudioType.TTS }
        .map { it.id }
    if (ttsAudioTrimIds.isEmpty()) {
        return false
    }
    // Only text items carry linked audio ids; image items and items without ids give false.
    val textItem = trim.source.decorationItem as? DecorationTextItem
    return textItem?.ttsAudioTrimIds?.any { ttsAudioTrimIds.contains(it) } ?: false
}

fun EditorViewModel2.hasTtsLinkedDecoration(): Boolean {
    val ttsAudioTrimIds = getTrims()
        .filterIsInstance<AudioTrim>()
        .filter { it.source.audioType == AudioTrim.AudioType.TTS }
        .map { it.id }
    if (ttsAudioTrimIds.isEmpty()) {
        return false
    }
    // True when at least one text decoration lists the id of a text-to-speech audio trim that is
    // still present.
    return getTrims()
        .filterIsInstance<DecorationTrim>()
        .filter { decorationTrim ->
            val textItem = decorationTrim.source.decorationItem as? DecorationTextItem
            textItem?.ttsAudioTrimIds?.any { ttsAudioTrimIds.contains(it) } ?: false
        }
        .isNotEmpty()
}

fun EditorViewModel2.isUnsupportedRegion(): Boolean {
    // A region counts as unsupported only when the sticker repository reports a restriction and
    // the device locale is neither Locale.CANADA nor Locale.US, which Locale.equals compares
    // exactly, so a French Canadian locale is not matched.
    if (stickerRepository.hasRegionRestriction()) {
        if (DeviceDetails.getLocale() != Locale.CANADA) {
            if (DeviceDetails.getLocale() != Locale.US) {
                return true
            }
        }
    }
    return false
}

fun EditorViewModel2.isBottomMenuVisible(): Boolean {
    // Only VISIBLE counts; any other mode or an unset value counts as hidden.
    return bottomMenuVisibility.value == VisibilityMode.VISIBLE
}

fun EditorViewModel2.replaceTrims(trims: List<Trim<*>>, replaceFilter: (Trim<*>, Trim<*>) -> Boolean) {
    // Decoder trims take part only with a motion model; all other trims pass.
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
        // Each trim replaces the first trim in its store for which replaceFilter(newTrim,
        // storedTrim) is true, or is added; one refresh request follows all of them.
        replaceInStore(trim) { replaceFilter(trim, it) }
    }
    requestRefresh.onNext(Unit)
}

fun EditorViewModel2.isTooltipShowing(): Boolean {
    return tooltipController?.isShowing() == true
}

// Returns the color standard only when the project has at most one media
fun EditorViewModel2.getSingleColorStandard(): ColorStandards.Standard? {
    val colorStandards = getMediaPlayInfos().map { it.videoResolution.colorStandard }
    // Two or more clips give null even when their standards match; no clips give null too.
    if (colorStandards.size > 1) {
        return null
    }
    return colorStandards.firstOrNull()
}

fun EditorViewModel2.restoreTrims(trims: List<Trim<*>>) {
    // Prepares trims as replaceTrims does, but hands the whole list to refreshTrims instead of
    // replacing trims one by one.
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
    refreshTrims(restoreTrims)
}

fun EditorViewModel2.saveProject(project: Project, projectTrim: ProjectTrim) {
    // Runs on saveThread; the project is marked as no sample and saved with the template flag, and
    // the subscription is kept in disposables.
    val disposable = Maybe.fromCallable {
        project.isSampleProject = false
        projectRepository.saveProjectTrim(projectTrim, project, isTemplate = isTemplateMode)
        Unit
    }
        .subscribeOn(saveThread)
        .subscribe()
    disposable.addTo(disposables)
}

fun EditorViewModel2.saveProjectCover(timelineUs: Long, mediaPlayInfo: MediaPlayInfo?, type: MediaItemType?) {
    // Subscribes at once to saveProjectCoverMaybe and keeps the subscription in disposables.
    val disposable = saveProjectCoverMaybe(timelineUs, mediaPlayInfo, type)
        .subscribe()
    disposable.addTo(disposables)
}

fun EditorViewModel2.saveProjectCoverMaybe(
    timelineUs: Long,
    mediaPlayInfo: MediaPlayInfo?,
    type: MediaItemType?
): Maybe<Unit> {
    // Cover trims and the clip are captured on the calling thread; the callable applies them later
    // on saveThread.
    val trims = getTrims().filter { it.isCoverTrim }.toList()
    val mediaInfos = mediaPlayInfo?.let { listOf(it) } ?: emptyList()
    return Maybe.fromCallable {
        // The cached cover is created once for the project; later saves overwrite its trims, clip
        // list, time and media type.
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
    // A trim whose type differs from the given type is ignored; otherwise it replaces the stored
    // trim with the same id.
    if (trim.type != type) {
        return
    }
    replaceInStore(trim) { it.id == trim.id }
}

fun EditorViewModel2.saveProjectOnExit() {
    // Nothing is saved in template mode, during encoding or after the project was deleted.
    if (!isTemplateMode && projectPhase != ProjectPhase.ENCODING && !isProjectDeleted) {
        val projectTrim = syncProjectTrim()
        val targetProject = project ?: Project(0L).also { it.id = it.id }
        targetProject.isSampleProject = false
        filterStrengthManager.syncFilterStrengths(projectTrim.trims)
        // Push scheduling needs a project id; it runs on the io scheduler and does not wait for
        // the save below.
        val id = targetProject.id
        if (id != null) {
            projectRepository.loadLocalPushData(id)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .doOnSuccess { data ->
                    if (data?.isPushFinished != true) {
                        localPushScheduler.cancelAlarm()
                        localPushScheduler.savePushInfo(targetProject.getThumbNailPath(), false, targetProject.id)
                        localPushScheduler.schedule(false)
                    }
                }
                .doOnError {
                    localPushScheduler.cancelAlarm()
                    localPushScheduler.savePushInfo(targetProject.getThumbNailPath(), false, targetProject.id)
                    localPushScheduler.schedule(false)
                }
                .subscribe({ }, Throwable::printStackTrace)
        }
        // A project with no clips is deleted instead of saved.
        if (projectTrim.mediaPlayInfoList.isEmpty()) {
            projectRepository.deleteProject(projectTrim.id)
        } else {
            projectRepository.saveProjectTrim(projectTrim, targetProject, isTemplate = isTemplateMode)
        }
    }
}

fun EditorViewModel2.applyFilterTrim(trim: GroupTrim, refresh: Boolean) {
    val filterType = TrimType.Filter
    // Non-filter trims are ignored, and so are filters whose clip is not found.
    if (trim.type != filterType) {
        return
    }
    val source = trim.source
    val mediaPlayInfo = findMediaPlayInfo(trim.anchor.mediaKey) ?: return
    val kuruTrim = source.trimList.firstOrNull()
    // When the filter holds an inner trim, it is taken as a scene trim and its sticker id,
    // strength and the filter are recorded under the clip hash.
    if (kuruTrim != null) {
        val kuruSource = kuruTrim.source as KuruSceneTrim.Source
        filterStrengthManager.putStickerId(trim.anchor.mediaKey, kuruSource.stickerId!!)
        filterStrengthManager.putStrength(kuruSource.stickerId!!, kuruSource.filterStrength, trim.anchor.mediaKey)
        filterStrengthManager.putTrim(trim.anchor.mediaKey, trim)
    }
    // A new filter trim is built over the same start and duration and replaces the clip's current
    // filter, or is added when the clip has none.
    val filterTrim = GroupTrim.createTrim(
        mediaPlayInfo,
        trim.anchor.startPresentationTimeUsInWorld,
        trim.anchor.duration,
        source,
        0,
        TrimExpressionType.DRAWER,
        filterType,
        ColorConstant.APP_COLOR
    )
    replaceInStore(filterTrim) { it.type == TrimType.Filter }
    if (refresh) {
        refreshPlayer()
    }
}

fun EditorViewModel2.applyBackgroundToAllMedia(currentMedia: MediaPlayInfo) {
    for (info in mediaRepository.getMediaPlayInfos()) {
        // Each other clip gets its own copy() of the current clip's background and is stored and
        // refreshed one by one.
        if (info.hash != currentMedia.hash) {
            info.transform.backgroundData = currentMedia.transform.backgroundData.copy()
            updateMediaPlayInfo(info, false)
            refreshMedia(info.hash)
        }
    }
    // Seeking to the current frame redraws the preview with the new backgrounds.
    seekSubject.onNext(frameCounter.get())
}

fun EditorViewModel2.addPipTrim(pipTrim: PipTrim, notify: Boolean) {
    updatePipTrim(pipTrim, notify)
}

fun EditorViewModel2.adjustTransformToAllMedia(currentMedia: MediaPlayInfo): Single<List<MediaPlayInfo>> {
    // Nothing changes until the Single is subscribed; it then emits every clip but the current
    // one, each changed and stored.
    return Observable.fromIterable(mediaRepository.getMediaPlayInfos())
        .filter { it.hash != currentMedia.hash }
        .map { info ->
            info.transform.translateX = currentMedia.transform.translateX
            info.transform.translateY = currentMedia.transform.translateY
            info.transform.viewTranslateX = currentMedia.transform.viewTranslateX
            info.transform.viewTranslateY = currentMedia.transform.viewTranslateY
            // Scale 1.0 is copied as 1.0 and scales below 1.0 are copied as they are.
            if (currentMedia.transform.scale == 1.0f) {
                info.transform.scale = 1.0f
            } else if (currentMedia.transform.scale < 1.0f) {
                info.transform.scale = currentMedia.transform.scale
            } else {
                // keep the same relative zoom between 1.0 and each media's max scale
                val scaleRatio = (currentMedia.transform.scale - 1.0f) /
                    (currentMedia.getMaxScale(originalSize) - 1.0f)
                // Worked case: current scale 2 with max 3 gives ratio 0.5; a clip with max 5 gets
                // 1 + 4 × 0.5 = 3.
                info.transform.scale = (info.getMaxScale(originalSize) - 1.0f) * scaleRatio + 1.0f
            }
            info
        }
        .doOnNext {
            // Rotation and flip are copied from the current clip; each clip is then stored and the
            // repository notified by hash.
            setUserRotation({ _ -> currentMedia.transform.userRotationF }, it)
            applyFlipTransform({ _ -> currentMedia.transform.flip }, it)
        }
        .doOnNext { updateMediaPlayInfo(it) }
        .doOnNext { mediaRepository.notifyMediaPlayInfo(it.hash) }
        .toList()
}

fun EditorViewModel2.saveProjectTrimAsync() {
    // No save runs during encoding; the trim is synced on saveThread inside the callable, not on
    // the caller's thread.
    if (projectPhase == ProjectPhase.ENCODING) {
        return
    }
    val disposable = Maybe.fromCallable {
        val targetProject = project ?: Project(0L).also { it.id = it.id }
        targetProject.isSampleProject = false
        val projectTrim = syncProjectTrim()
        filterStrengthManager.syncFilterStrengths(projectTrim.trims)
        projectRepository.saveProjectTrim(projectTrim, targetProject, isTemplate = isTemplateMode)
        Unit
    }
        .subscribeOn(saveThread)
        .subscribe()
    disposable.addTo(disposables)
}

fun EditorViewModel2.saveProjectTrimImmediately() {
    // Syncs and writes on the calling thread through saveProjectTrimSync.
    val projectTrim = syncProjectTrim()
    filterStrengthManager.syncFilterStrengths(projectTrim.trims)
    projectRepository.saveProjectTrimSync(projectTrim, project ?: Project(0L).also { it.id = it.id })
}

fun EditorViewModel2.createTemplateDebugProject(index: Long): Project {
    // A copy of the synced trim is used so the debug project's clips can be changed without
    // touching the cached trim; playback is locked first.
    val projectTrim = syncProjectTrim().copy()
    setPlaybackLocked()
    val videoItems = ArrayList(projectTrim.mediaPlayInfoList.map { it.toVideoItem() })
    val debugProject = Project.create(videoItems)
    for (info in projectTrim.mediaPlayInfoList) {
        // A reversed clip gets its reverse file copied to a path keyed by the hash of its source
        // path and is switched to play that copy.
        if (info.videoResolution.reverse) {
            val reverseFilePath = internalFileProvider.getReversePath(
                HashUtils.hashString(info.videoResolution.srcFilePath)
            )
            FileUtils2.copyFile(File(info.videoResolution.reverseFilePath), reverseFilePath)
            info.forcedReversePlay(reverseFilePath)
        }
    }
    debugProject.name = "Template Debug $index"
    // The trim takes the new project's id, and the origin ratio follows originalSize; the save
    // itself runs on saveThread.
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
    // The focused clip's filter is the first filter trim among the trims keyed by its hash.
    val filterTrim = findTrims { it.anchor.mediaKey == focusedMediaInfo.hash }
        .filterIsInstance<GroupTrim>()
        .firstOrNull { it.type == TrimType.Filter }
    if (filterTrim != null) {
        // Strength and filter id are read once from the focused clip and given to every other
        // clip.
        val strength = filterStrengthManager.getFilterStrength(focusedMediaInfo.hash)
        val filterId = filterStrengthManager.getStickerId(focusedMediaInfo.hash)
        for (info in mediaRepository.getMediaPlayInfos()) {
            if (info.hash != focusedMediaInfo.hash) {
                // A filter without a sticker id is reported as -1.
                val stickerId = filterTrim.stickerId ?: -1L
                val targetFilterTrim = findTrims { it.anchor.mediaKey == info.hash }
                    .filterIsInstance<GroupTrim>()
                    .firstOrNull { it.type == TrimType.Filter }
                // The callback gets the clip hash, sticker id, category and whether the filter
                // changes: true when the clip had another filter or none.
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
                // Each clip gets its own copy with an id generated for its hash, so the copies do
                // not share an id with the focused filter.
                val copiedTrim = filterTrim.copy(GroupTrim.generateId(TrimType.Filter, info.hash, -16777216))
                copiedTrim.anchor.mediaKey = info.hash
                // The copy replaces the clip's current filter or is added.
                replaceInStore(copiedTrim) {
                    it.type == TrimType.Filter && it.anchor.mediaKey == info.hash
                }
                filterStrengthManager.putStickerId(info.hash, filterId)
                filterStrengthManager.putStrength(filterId, strength, info.hash)
                filterStrengthManager.putTrim(info.hash, copiedTrim)
            }
        }
    } else {
        // The focused clip has no filter: each other clip loses the first filter trim found for
        // it, and its inner trims are sent to deletedTrimSubject.
        for (info in mediaRepository.getMediaPlayInfos()) {
            if (info.hash != focusedMediaInfo.hash) {
                var removedTrim: GroupTrim? = null
                for (store in getTrims().groupBy { it.anchor.mediaKey }.values) {
                    val groupTrim = store
                        .filterIsInstance<GroupTrim>()
                        .firstOrNull { it.anchor.mediaKey == info.hash && it.type == TrimType.Filter }
                    if (groupTrim != null) {
                        removeTrim(groupTrim)
                        removedTrim = groupTrim
                        break
                    }
                }
                if (removedTrim != null) {
                    deletedTrimSubject().onNext(removedTrim.source.trimList)
                }
                // The clip's sticker id is set to -1 even when it had no filter.
                filterStrengthManager.putStickerId(info.hash, -1L)
            }
        }
    }
    refreshPlayer()
    // Returns the focused clip's sticker id from the manager and its filter's category, null when
    // it has none.
    return filterStrengthManager.getStickerId(focusedMediaInfo.hash) to filterTrim?.source?.categoryId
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
    // The filter is read from the PiP trim's source, not from the trim store.
    val mediaPlayInfo = targetPipTrim.source.mediaPlayInfo
    val filterTrim = targetPipTrim.source.filterTrim
    if (filterTrim != null) {
        val strength = filterStrengthManager.getFilterStrength(mediaPlayInfo.hash)
        val filterId = filterStrengthManager.getStickerId(mediaPlayInfo.hash)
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
                    // pushStack receives each PiP trim before it is changed.
                    pushStack(pipTrim)
                } else {
                    function?.invoke(pipMediaPlayInfo.hash, stickerId, filterTrim.source.categoryId, true)
                    pushStack(pipTrim)
                }
                val copiedTrim = filterTrim.copy(
                    GroupTrim.generateId(TrimType.Filter, pipMediaPlayInfo.hash, -16777216)
                )
                copiedTrim.anchor.mediaKey = pipMediaPlayInfo.hash
                // The copy goes into the PiP trim's source, and the PiP trim is stored again under
                // its media key.
                pipTrim.source.filterTrim = copiedTrim
                upsertTrim(pipTrim.anchor.mediaKey, pipTrim)
                filterStrengthManager.putStickerId(pipMediaPlayInfo.hash, filterId)
                filterStrengthManager.putStrength(filterId, strength, pipMediaPlayInfo.hash)
                filterStrengthManager.putTrim(pipMediaPlayInfo.hash, copiedTrim)
            }
        }
        refreshPlayer()
    } else {
        // Only other PiP trims that have a filter are changed: their inner trims go to
        // deletedTrimSubject and their sticker id becomes -1.
        for (pipTrim in pipTrims) {
            if (pipTrim.id != targetPipTrim.id && pipTrim.source.filterTrim != null) {
                pushStack(pipTrim)
                deletedTrimSubject().onNext(pipTrim.source.filterTrim!!.source.trimList)
                pipTrim.source.filterTrim = null
                filterStrengthManager.putStickerId(pipTrim.source.mediaPlayInfo.hash, -1L)
                upsertTrim(pipTrim.anchor.mediaKey, pipTrim)
            }
        }
        refreshPlayer()
    }
    // Returns the target's sticker id from the manager and its filter's category, null when it has
    // none.
    return filterStrengthManager.getStickerId(mediaPlayInfo.hash) to filterTrim?.source?.categoryId
}

fun EditorViewModel2.sendMusicConfirmLog() {
    // Every audio trim with music data is logged with the CONFIRM route and its anchor duration
    // divided by 1000; one flush follows all of them.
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
    moveTrimPosition(from, to)
}

fun EditorViewModel2.sendMusicTakeLog(audioTrim: AudioTrim) {
    val musicLogData = audioTrim.source.musicLogData
    if (musicLogData != null) {
        // A take is logged once per trim: trims in the history or already flagged return without a
        // flush.
        if (audioTakeLogHistoryRepository.containsTakenAudio(audioTrim.id) || musicLogData.sendTakeLog) {
            return
        }
        val durationDivider = 1000L
        // Durations, divided by 1000, that musicLogger does not find long enough are not logged.
        if (!musicLogger.isLongEnough(audioTrim.anchor.duration / durationDivider)) {
            return
        }
        // The flag, the log and the history entry mark the take as sent for later calls.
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
    // Previews that need no detection emit Unit at once.
    if (!previewTrim.needDetection()) {
        return Maybe.just(Unit)
    }
    // Transitions overlapping the preview's span whose frame holder is not playing need their
    // frames preloaded.
    val transitionList = findTrimsByType(TrimType.Transition)
        .filter {
            it.anchor.intersect(
                previewTrim.groupTrim.anchor.startPresentationTimeUsInWorld,
                previewTrim.groupTrim.anchor.endPresentationTimeUs
            )
        }
        .map { it as TransitionTrim }
        .filter { !transitionFrameProvider.isHolderPlaying(it.source.dstInfohash) }
    // A cancelable dialog shows only when there is something to load; cancelling hands the list to
    // onCancel.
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
                // Transitions whose destination clip is not found are skipped.
                Observable.just(Unit)
            } else {
                transitionFrameProvider.preloadFrame(mediaPlayInfo.hash, { progress: Float ->
                    val totalProgress = index.toFloat() / transitionList.size + progress * (1.0f / transitionList.size)
                    loadingProgress.onNext(totalProgress)
                }, null, PtsProvider.getPtsProvider()).toObservable()
            }
        }
        .toList()
        .toMaybe()
        .map { Unit }
        .onErrorResumeNext { _: Throwable -> Maybe.just(Unit) }
}

fun EditorViewModel2.showBridgeLoadFailToast() {
    // Waits for the first false loading state and shows a top toast for 3000 ms once; later states
    // are ignored.
    val disposable = bridgeRepository.loadingState
        .filter { loaded -> !loaded }
        .firstElement()
        .subscribe({
            toastSubject.onNext(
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
    // Cancelling runs the callback, then hides the dialog, and reports the cancel as handled.
    showProgressDialog(true, title, desc) {
        onCancel?.invoke()
        hideProgressDialog()
        true
    }
}

fun EditorViewModel2.showDefaultResourceLoadingDialog(onCancel: (() -> Unit)? = null) {
    // Same as showResourceLoadingDialog with the resource loading title and text.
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
    // Transitions that already overlapped the trim's old span need no new preload.
    val preTransitionList = findTrimsByType(TrimType.Transition)
        .filter {
            it.anchor.intersect(
                preTrim.anchor.startPresentationTimeUsInWorld,
                preTrim.anchor.endPresentationTimeUs
            )
        }
        .map { it as TransitionTrim }
    // Only transitions overlapping the new span that have a frame holder, are not playing and did
    // not overlap the old span, matched by id, are preloaded.
    val transitionList = findTrimsByType(TrimType.Transition)
        .filter {
            it.anchor.intersect(
                modifiedTrim.anchor.startPresentationTimeUsInWorld,
                modifiedTrim.anchor.endPresentationTimeUs
            )
        }
        .map { it as TransitionTrim }
        .filter {
            transitionFrameProvider.hasHolder(it.source.dstInfohash) &&
                !transitionFrameProvider.isHolderPlaying(it.source.dstInfohash)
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
                transitionFrameProvider.preloadFrame(mediaPlayInfo.hash, { progress: Float ->
                    val totalProgress = index.toFloat() / transitionList.size + progress * (1.0f / transitionList.size)
                    loadingProgress.onNext(totalProgress)
                }, null, PtsProvider.getPtsProvider()).toObservable()
            }
        }
        .toList()
        .toMaybe()
        .map { Unit }
        .onErrorResumeNext { _: Throwable -> Maybe.just(Unit) }
}

fun EditorViewModel2.showStyleListLoadingDialog(cancelInvoke: () -> Unit) {
    // Cancelling runs the callback and reports it handled; unlike the resource dialogs, the dialog
    // is not hidden here.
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
    // Without a project the block does not run.
    project?.let { block(it) }
}

fun EditorViewModel2.seekWithCallback(timeUs: Long, runnable: Runnable) {
    // The seek is forced and the runnable runs when it is done.
    seekPlayback(timeUs, force = true, onDone = runnable::run)
}

// Keeps media whose file exists (or can be restored) and whose stock resource is still available
fun EditorViewModel2.filterAvailableMediaInfos(mediaInfos: List<MediaPlayInfo>): List<MediaPlayInfo> {
    val availableMediaInfos = mediaInfos
        .filter {
            File(it.videoResolution.srcFilePath).exists() || it.restorableRemovedFile() == true
        }
        .filter { info ->
            if (info.videoResolution.stockInfo != null) {
                // Stock clips are kept only when their stock resource is downloaded; the check
                // blocks the calling thread.
                bridgeRepository.checkDownloaded(
                    info.videoResolution.stockInfo?.id,
                    info.videoResolution.stockInfo?.version
                ).blockingGet()
            } else {
                true
            }
        }
    for (info in availableMediaInfos) {
        // The kept clips are changed in place: their file is no longer marked empty.
        info.videoResolution.isEmptyFile = false
        if (info.transform.backgroundData.type == BackgroundType.IMPORT) {
            val backgroundData = info.transform.backgroundData as BackgroundImport
            // An imported background whose file is gone becomes a default BackgroundColor, and the
            // canvas background menu is marked missing.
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
        // Items whose file exists are kept as they are.
        if (File(item.path).exists()) {
            items.add(item)
            continue
        }
        val mediaPlayInfo = projectTrim.mediaPlayInfoList.firstOrNull {
            it.videoResolution.srcFilePath == item.path
        }
        // A missing item stays only when a clip playing its path can be restored; a null result or
        // no clip drops it.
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
    // Playback is locked before the selection changes.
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
    // The range lasts as long as the trimmed part: start 2 s, end 5 s and offset 10 s give 10 s to
    // 13 s on the timeline.
    setPlaybackRange(playOffsetUs, playOffsetUs + (endUs - startUs))
    play()
    onStarted?.invoke()
}

/**
 * Removes the working copy the trim screen added (copyMediaToEnd) and lets go of the play range;
 * emits whether a clip was removed. [notify] false keeps the selection where it is.
 */
fun EditorViewModel2.deletedMediaPlayInfo(hash: Int?, notify: Boolean): Maybe<Boolean> = Maybe.fromCallable {
    // The selection is read before removal so it can be put back.
    val selected = getSelectedHash()
    clearPlaybackRange()
    // A null hash removes nothing and gives false.
    val removed = hash != null && removeMedia(hash)
    // The old selection comes back only when it was another clip.
    if (!notify && selected != null && selected != hash) setSelectedInfo(selected)
    removed
}

/** Puts the trim the template track asks for on the main-track clip with the given hash. */
fun EditorViewModel2.updateBaseTrim(hash: Int, trimInfo: TrimInfo, notify: Boolean) {
    // An unknown hash changes nothing.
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
    // Worked case: a trim of 3,000,000 µs at speed 2.0 gives an anchor of 1,500,000 µs.
    trim.anchor.duration = ((trimInfo.trimEndTimeUs - trimInfo.trimStartTimeUs) / info.speed).toLong()
    updatePipTrim(trim)
}


/**
 * Puts [trim] in its store (the time base for time-based types, else the trims of its clip) in
 * place of the trim there that [matches], or adds it when none does.
 */
private fun EditorViewModel2.replaceInStore(trim: Trim<*>, matches: (Trim<*>) -> Boolean) {
    // Time-based trims are matched against all time-based trims; other trims only against the
    // non-time-based trims of the same clip.
    val timeBase = trim.type.storeType == TrimStoreType.TIME_BASE
    val replaced = findTrims {
        if (timeBase) it.type.storeType == TrimStoreType.TIME_BASE
        else it.type.storeType != TrimStoreType.TIME_BASE && it.anchor.mediaKey == trim.anchor.mediaKey
    }.firstOrNull(matches)
    // Only the first match is replaced; a match with the same id is not removed, as the upsert
    // overwrites it.
    if (replaced != null && replaced.id != trim.id) removeTrim(replaced)
    upsertTrim(trim.anchor.mediaKey, trim)
}

/** The clip with the given hash on the main track, or the clip of the PiP trim that plays it. */
private fun EditorViewModel2.findTemplateClip(hash: Int): MediaPlayInfo? =
    findMediaPlayInfo(hash) ?: findPipTrimByHash(hash)?.source?.mediaPlayInfo

/**
 * Applies [change] to the transform of the clip with [hash] and to the copy its decoder draws
 * from; emits the clip, nothing for an unknown hash. The caller stores the clip.
 */
private fun EditorViewModel2.changeTemplateTransform(
    hash: Int,
    change: (com.quavetia.plugin.media.model.VideoTransform) -> Unit
): Maybe<MediaPlayInfo> = Maybe.fromCallable {
    // An unknown hash makes the callable return null, so the Maybe completes without a value.
    findTemplateClip(hash)?.also { info ->
        change(info.transform)
        // The decoder trim's transform is changed too when the clip has one.
        findDecoderTrim(info)?.source?.transform?.let(change)
    }
}

/** The trim screen's fit/fill buttons: aligns the clip in its frame by [mode]. */
fun EditorViewModel2.applyScaleMode(mode: ScaleMode, hash: Int): Maybe<MediaPlayInfo> =
    changeTemplateTransform(hash) { it.align = mode }

/** Zooms the clip to [scale] (1.0: the whole clip fits its frame). */
fun EditorViewModel2.applyScale(scale: Float, hash: Int): Maybe<MediaPlayInfo> =
    changeTemplateTransform(hash) { it.scale = scale }

/** Fits the clip into its frame ([FillMode.PRESERVE_ASPECT_FIT]) or crops it to fill it. */
fun EditorViewModel2.applyFillMode(mode: FillMode, hash: Int): Maybe<MediaPlayInfo> =
    changeTemplateTransform(hash) { it.fillMode = mode }

/**
 * Takes the clips whose files change with a trim (captures whose capture time moved, and their
 * sources) into the project: main-track clips go to the track, PiP clips stay in their trims.
 * Emits the clips.
 */
fun EditorViewModel2.applyDeletedInfos(infos: List<MediaPlayInfo>): Maybe<List<MediaPlayInfo>> = Maybe.fromCallable {
    // Only clips still on the main track are stored; every clip in the list is emitted.
    updateMediaInfos(infos.filter { findMediaPlayInfo(it.hash) != null })
    infos
}

/** Puts the main-track clips back as they were in [infos] (a snapshot taken before a change). */
fun EditorViewModel2.revertMediaPlayInfos(infos: List<MediaPlayInfo>) {
    updateMediaInfos(infos)
}

/** Has the player take each clip of [infos] again (after [revertMediaPlayInfos]). */
fun EditorViewModel2.reapplyMediaPlayInfos(infos: List<MediaPlayInfo>) {
    // Each clip is refreshed, then one refresh request follows.
    infos.forEach { refreshMedia(it.hash) }
    requestRefresh.onNext(Unit)
}

/**
 * Makes the image file of each capture clip in [infos] from its source (the clip of [infos], else
 * of the project, with the capture's source hash): a frame of the source clip at the capture time;
 * cartoon captures through the cartoon service. With
 * [replaceExisting] false a capture whose file is there already is kept. Emits the clips once
 * all files are made; fails when one cannot be made.
 */
fun EditorViewModel2.createCaptures(infos: List<MediaPlayInfo>, replaceExisting: Boolean): Maybe<List<MediaPlayInfo>> =
    Observable.fromIterable(infos)
        .concatMapMaybe { info ->
            val capture = info.videoResolution.captureData
            // The source is looked up first among the given clips, then in the project.
            val source = capture?.let { c -> infos.firstOrNull { it.hash == c.sourceMediaHash } ?: findTemplateClip(c.sourceMediaHash) }
            // Clips without capture data or a source, or whose file is there when replaceExisting
            // is false, are emitted unchanged.
            if (capture == null || source == null ||
                (!replaceExisting && File(info.videoResolution.srcFilePath).exists())
            ) {
                Maybe.just(info)
            } else {
                // concatMapMaybe makes the captures one at a time, in list order, and emits each
                // clip once its process finishes.
                cartoonFeature.process(
                    source, capture.firstType, capture.sourceFilepath, capture.captureTimeUs,
                    false, null, null, null
                ) { }.map { info }
            }
        }
        .toList()
        .toMaybe()

/** Stores the capture clips made again by [createCaptures] and has the player show them. */
fun EditorViewModel2.updateCaptureInfos(infos: List<MediaPlayInfo>) {
    for (info in infos) {
        // Main-track clips are stored with notification; otherwise the PiP trim playing the hash
        // takes the clip.
        if (findMediaPlayInfo(info.hash) != null) {
            updateMediaPlayInfo(info, true)
        } else {
            findPipTrimByHash(info.hash)?.let {
                it.source.mediaPlayInfo = info
                updatePipTrim(it)
            }
        }
        // The clip is refreshed even when its hash was found on neither track.
        refreshMedia(info.hash)
    }
}

/**
 * Writes the project row and its trims on the calling thread, where saveProjectTrim queues them
 * (the editor is closing and nothing may be left waiting). Decoration items are serialized into
 * their sources first, as the queued save does.
 */
private fun ProjectRepository.saveProjectTrimSync(projectTrim: ProjectTrim, project: Project) {
    val infos = projectTrim.mediaPlayInfoList
    // The update time is set even when nothing is written.
    project.updatedAt = System.currentTimeMillis()
    if (infos.isEmpty()) {
        // With no clips the duration is zeroed and neither the project nor its trims are written.
        project.totalDuration = 0
        return
    }
    // Each clip's duration is divided by 1000 before summing: 1,500,999 and 2,000,000 give 1500 +
    // 2000 = 3500.
    project.totalDuration = infos.sumOf { it.duration / 1000 }
    project.items = ArrayList(infos.map { it.toVideoItem() })
    // The project row is written before its trims.
    projectDao.insertProject(project)
    // Decoration and mosaic trims get their items serialized into jsonString before the trims are
    // written.
    for (trim in projectTrim.trims) {
        when (trim) {
            is DecorationTrim -> trim.source.jsonString = DecorationItemConverter.serializeItem(trim.source.decorationItem)
            is MosaicTrim -> trim.source.jsonString = DecorationItemConverter.serializeItem(trim.source.decorationItem)
        }
    }
    projectTrimDao.resetProjectTrim(projectTrim)
}
