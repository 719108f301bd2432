package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.media.model.PipTrim
import io.reactivex.Maybe
import io.reactivex.Observable

// What the filter menu asks of the editor's view model: the selected clip or pip, the apply-all
// tooltip, and building the filter trim of a downloaded filter.

/** The apply-all tooltip has been seen (dismissed or tapped): it is not offered again. */
fun EditorViewModel2.completeApplyAllTooltip() = noticeRepository.setIsOpenedAllApplyTooltip()

/** The apply-all tooltip has not been seen yet. */
fun EditorViewModel2.shouldShowApplyAllTooltip(): Boolean = noticeRepository.getIsOpenedAllApplyTooltip()

/** Edits made while the preview played a range are still waiting to be applied. */
fun EditorViewModel2.isPreviewDirty(): Boolean = hasPendingEdits()

/** The filter menu closes with its changes: the strengths the filter trims hold are kept as the user's. */
fun EditorViewModel2.onFilterSubmitted() = filterStrengthManager.syncFilterStrengths(getTrims())

fun EditorViewModel2.getPipTrims(): List<PipTrim> = pipTrims

/** The hash of each clip the editor selects (-1: none). */
fun EditorViewModel2.selectedHashChanges(): Observable<Int> = currentMediaHash

/**
 * Keeps the pip's filter trim on the pip's span after the pip moved or changed length; [refresh]
 * redraws the preview.
 */
fun EditorViewModel2.syncPipFilter(pipTrim: PipTrim, refresh: Boolean) {
    val filterTrim = pipTrim.source.filterTrim ?: return
    filterTrim.anchor.startPresentationTimeUsInWorld = pipTrim.anchor.startPresentationTimeUsInWorld
    filterTrim.anchor.duration = pipTrim.anchor.duration
    filterTrim.updateChildAnchor()
    updatePipTrim(pipTrim, false)
    if (refresh) {
        refreshPlayer()
    }
}

/**
 * Puts the filter read from [contentPath] (its sticker [items]) at [intensity] on a clip: on the
 * pip that plays [mediaPlayInfo] when there is one, else on the clip itself for its whole span
 * (in place of its former filter). [mediaPlayInfo] null means the selected clip. Gives the new
 * filter trim; empty when there is no clip to put it on.
 */
fun EditorViewModel2.applyFilter(
    contentPath: String,
    items: List<StickerItem>,
    intensity: Float,
    mediaPlayInfo: MediaPlayInfo?,
    categoryId: Long? = null
): Maybe<Trim<*>> = Maybe.fromCallable<Trim<*>> {
    val info = mediaPlayInfo ?: currentPlayInfo
    val pip = info?.let { findPipTrimByHash(it.hash) }
    if (info == null) {
        null
    } else {
        val scenes = GroupTrim.createTrims(
            contentPath,
            items,
            filterStrength = intensity,
            kuruType = KuruSceneTrim.KuruType.FILTER
        )
        val startUs = pip?.anchor?.startPresentationTimeUsInWorld ?: info.offsetTimeUs
        val durationUs = pip?.anchor?.duration ?: info.duration
        val filterTrim = GroupTrim.createTrim(
            info,
            startUs,
            durationUs,
            GroupTrim.Source(scenes, categoryId),
            0,
            TrimExpressionType.DRAWER,
            TrimType.Filter,
            ColorConstant.APP_COLOR
        )
        val stickerId = filterTrim.stickerId ?: -1L
        filterStrengthManager.putStickerId(info.hash, stickerId)
        filterStrengthManager.putStrength(stickerId, intensity, info.hash)
        filterStrengthManager.putTrim(info.hash, filterTrim)
        if (pip != null) {
            pip.source.filterTrim = filterTrim
            updatePipTrim(pip)
            refreshPlayer()
        } else {
            applyFilterTrim(filterTrim, true)
        }
        filterTrim
    }
}
