/*
 * Holds the metadata of one picture-in-picture track read from a template: its media, timing,
 * transform, blending, mask, filter, chroma key, key frames, motion and voice-change settings.
 * Callers can test whether two tracks overlap in time, override the render order, resolve the
 * content target type from the legacy cut-off flag, and swap the selected media.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import com.quavetia.plugin.media.codec.common.FillMode
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.ChromakeyData
import com.quavetia.plugin.media.model.ImageDetailParam
import com.quavetia.plugin.media.model.PipTransform
import com.quavetia.plugin.media.model.TrackContentTargetType
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.media.model.KeyFrameModel
import com.quavetia.stuckyi.media.model.PipMaskData

@Keep
data class PipMetaModel(
    @Keep val iosMetaIndex: Int,
    @Keep var selectedPath: String,
    @Keep var mediaType: MediaItemType,
    @Keep val startPresentationTimeUs: Long,
    @Keep var duration: Long,
    @Keep var anchorMediaHash: Int,
    @Keep val pipTransform: PipTransform,
    @Keep val filter: FilterMetaModel?,
    @Keep val blendType: StickerItem.BlendType,
    @Keep val blendOpacity: Float,
    @Keep val maskData: PipMaskData,
    @Keep val targetLayerHierarchy: Int,
    @Keep private val renderOrder: Int,
    @Keep val surfaceSize: SizeCompat,
    @Keep val originRatio: Double?,
    @Keep var fillMode: FillMode?,
    @Keep val isEffectSource: Boolean?,
    @Keep val chromakeyData: ChromakeyData?,
    @Keep val trackContents: TrackContentsIOS,
    @Keep var templateDisableCalcCrop: Boolean?,
    @Keep val keyFrameModel: KeyFrameModel?,
    @Keep val customFilter: ImageDetailParam?,
    @Keep val motionMetaModel: TrackMotionMetaModel?,
    @Keep @Deprecated("deprecated from app version @1.28.0 (PipContentsIOS version 3)", replaceWith = ReplaceWith("contentTargetType.CUTOFF")) val isCutoff: Boolean = false,
    @Keep val contentTargetType: TrackContentTargetType?,
    @Keep val voiceChangeAssetId: Long?,
    @Keep val voiceChangeAssetPath: String?
) {
    fun intersect(other: PipMetaModel): Boolean {
        // True when this track's start or end falls inside the other track's closed range [start,
        // start + duration]. Example: other 0..1000 and this start 500, duration 2000 gives true
        // because 500 lies in range. Touching endpoints count as overlap.
        return (other.startPresentationTimeUs <= startPresentationTimeUs &&
            startPresentationTimeUs <= other.startPresentationTimeUs + other.duration) ||
            (other.startPresentationTimeUs <= startPresentationTimeUs + duration &&
                startPresentationTimeUs + duration <= other.startPresentationTimeUs + other.duration)
    }

    private var recalculatedRenderOrder: Int? = null // 다시 계산된 렌더 순서 (없으면 renderOrder 사용)
    /**
     * Reads the recalculated value once set, otherwise the constructor's renderOrder. Setting it
     * never changes renderOrder and cannot be reset to null.
     */
    var optimizedRenderOrder: Int
        get() = recalculatedRenderOrder ?: renderOrder
        set(newVal) {
            recalculatedRenderOrder = newVal
        }

    val validContentTargetType: TrackContentTargetType
        get() = when {
            // The legacy isCutoff flag wins over contentTargetType. A null type or any value other
            // than CUTOFF and IMAGE_SEG resolves to NORMAL.
            isCutoff || contentTargetType == TrackContentTargetType.CUTOFF -> TrackContentTargetType.CUTOFF
            contentTargetType == TrackContentTargetType.IMAGE_SEG -> TrackContentTargetType.IMAGE_SEG
            else -> TrackContentTargetType.NORMAL
        }

    /**
     * Changes only the path and media type. Duration, transform and all other settings stay as
     * they were.
     */
    fun update(selectedPath: String, type: MediaItemType) {
        this.selectedPath = selectedPath
        mediaType = type
    }
}
