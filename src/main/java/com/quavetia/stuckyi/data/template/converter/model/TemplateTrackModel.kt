/*
 * Holds one template track's fixed metadata, the media the user picks for it, and per-edit state
 * such as the trim range, share group and cut-out file paths. update sets the picked path and
 * media type but refuses locked tracks that have no stockID, and removePath clears the path.
 * mediaHashId and validContentTargetType derive the track's identity and content target from these
 * fields, and updateStyleMediaHash can override that identity.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.TrackContentTargetType
import kotlin.ranges.LongRange

@Keep
class TemplateTrackModel(
    val iosMetaIndex: Int,
    val trackKey: String,
    val trackType: TrackType,
    val duration: Long,
    val speed: Float,
    val playBack: Boolean,
    var shareMediaKeyIdentifier: String?,
    val trackPosition: TrackPosition,
    val pipIdentifier: String?,
    val stockID: Long?,
    @Deprecated(
        message = "deprecated from app version @1.28.0 (TrackContentsIOS version 3)",
        replaceWith = ReplaceWith("contentTargetType.CUTOFF")
    )
    val isCutoff: Boolean,
    val contentTargetType: TrackContentTargetType
) {
    companion object {
        val EMPTY = TemplateTrackModel(
            -1,
            "",
            TrackType.SELECTABLE,
            0L,
            0F,
            false,
            null,
            TrackPosition.BASE,
            null,
            null,
            false,
            TrackContentTargetType.NORMAL
        )
    }

    var selectedPath: String? = null
    var type: MediaItemType = MediaItemType.VIDEO
    var cloneMaxDuration: Long = duration

    /**
     * Computed once at construction by Float division: 3000 ms at speed 2.0 gives 1500. For EMPTY,
     * 0 divided by 0F is NaN, which toLong turns into 0.
     */
    val durationAppliedSpeed = (duration / speed).toLong()

    var trimRange: LongRange = 0L..0L
    var shareGroup: ShareGroup? = null
    var noticeIndex = 0

    private var _styleMediaHash: Int? = null

    /**
     * A style hash set through updateStyleMediaHash wins. Otherwise the path's hash code, or 0
     * when there is no path, is added to the position-based index.
     */
    val mediaHashId: Int
        get() =
            _styleMediaHash ?: ((selectedPath?.hashCode() ?: 0) + trackPosition.uniqueIndex(iosMetaIndex))

    fun removePath() {
        selectedPath = null
    }

    fun update(selectedPath: String, type: MediaItemType) {
        if (trackType == TrackType.LOCKED) {
            if (stockID == null) {
                throw RuntimeException("this track type already has file")
            }
        }

        this.selectedPath = selectedPath
        this.type = type
    }

    /**
     * The deprecated isCutoff flag still forces CUTOFF, and any target other than CUTOFF or
     * IMAGE_SEG reads as NORMAL.
     */
    val validContentTargetType: TrackContentTargetType
        get() =
            if (isCutoff || contentTargetType == TrackContentTargetType.CUTOFF) {
                TrackContentTargetType.CUTOFF
            } else if (contentTargetType == TrackContentTargetType.IMAGE_SEG) {
                TrackContentTargetType.IMAGE_SEG
            } else {
                TrackContentTargetType.NORMAL
            }

    val isGif: Boolean
        get() = selectedPath?.endsWith(".gif", ignoreCase = true) == true

    fun updateStyleMediaHash(hashCode: Int?) {
        _styleMediaHash = hashCode
    }

    var localCutOffFilePath: String? = null
    var localImageSegFilePath: String? = null

    val trackIndex = TrackIndex(iosMetaIndex, trackPosition)
}
