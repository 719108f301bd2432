package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.ChromakeyData
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.data.template.ProjectTemplate
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.KeyFrameModel
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.plugin.media.model.MediaPlayInfo
import io.reactivex.Maybe
import io.reactivex.Single
import java.io.File

// The editor view model's project templates: a template's clip settings laid over the project,
// and the caption decorations the template menu adds.

/** The trims of [type] drawn the [from] way are drawn the [to] way from now on. */
fun EditorViewModel2.updateTrimExpressions(type: TrimType, from: TrimExpressionType, to: TrimExpressionType) {
    findTrimsByType(type).filter { it.expressionType == from }.forEach { it.expressionType = to }
    requestRefresh.onNext(Unit)
}

/**
 * Lays a project template over the project's clips: each clip takes the speed and transform of the
 * template clip at its place, the template's clips repeating over a longer project. The template
 * comes back once the clips are updated.
 */
fun EditorViewModel2.applyTemplate(template: ProjectTemplate): Maybe<ProjectTemplate> = Maybe.fromCallable {
    if (template.clips.isNotEmpty()) {
        val infos = getMediaPlayInfos().mapIndexed { index, info ->
            val clip = template.clips[index % template.clips.size]
            info.copy().apply {
                speed = clip.playSpeed.toDouble()
                transform.scale = clip.transform.scale
                transform.translateX = clip.transform.translationX
                transform.translateY = clip.transform.translationY
                transform.userRotationF = clip.transform.rotation
                transform.flip = clip.transform.flip
            }
        }
        updateMediaInfos(infos)
    }
    template
}

/** Adds a decoration drawn from [displayObject] as a new text trim, selected when [select]; gives the trim. */
fun EditorViewModel2.addDecorationTrim(
    displayObject: GLDisplayObject,
    item: DecorationItem,
    animationModel: AnimationModel?,
    chromakeyData: ChromakeyData?,
    keyFrameModel: KeyFrameModel?,
    layerHierarchy: Int,
    startTimeUs: Long,
    durationUs: Long,
    expressionType: TrimExpressionType,
    isReplace: Boolean,
    select: Boolean
): DecorationTrim {
    val trim = DecorationTrim.create(
        null,
        startTimeUs,
        durationUs,
        DecorationTrim.Source(displayObject, item, animationModel, keyFrameModel, chromakeyData),
        0,
        expressionType,
        ColorConstant.TEXT_COLOR,
        layerHierarchy,
        null
    )
    if (isReplace) {
        removeTrims { it is DecorationTrim && it.viewTag == trim.viewTag }
    }
    upsertTrim(trim.anchor.mediaKey, trim)
    if (select) {
        setTrimSelected(trim.id, true)
    }
    return trim
}

/**
 * Puts the cut-off image at [path] on its clip and reloads the clip's source; false (and nothing
 * changed) when there is no clip or no file at [path].
 */
fun EditorViewModel2.checkMediaPath(path: String, mediaPlayInfo: MediaPlayInfo?): Single<Boolean> = Single.fromCallable {
    if (mediaPlayInfo == null || !File(path).exists()) return@fromCallable false
    mediaPlayInfo.videoResolution.cutoffFilePath = path
    refreshMedia(mediaPlayInfo.hash)
    true
}

/**
 * Puts the segmentation mask at [path] on its clip and reloads the clip's source; false when there
 * is no file at [path]. A mask read from the cache ([fromCache]) is already on disk and only
 * reloaded.
 */
fun EditorViewModel2.loadMediaSource(path: String, mediaPlayInfo: MediaPlayInfo, fromCache: Boolean): Single<Boolean> = Single.fromCallable {
    if (!File(path).exists()) return@fromCallable false
    if (!fromCache) {
        mediaPlayInfo.videoResolution.imageSegMaskFilePath = path
    }
    refreshMedia(mediaPlayInfo.hash)
    true
}
