/*
 * Turns a request's base template tracks into MediaPlayInfo entries for the player. Locked tracks
 * get a new entry built from the template's own media and trims. Unlocked tracks take the next
 * entry of the user's mediaPlayInfoList. Each non-empty, non-dummy entry then receives speed,
 * filter, transform, crop, mask and background from its iOS track contents and is collected for
 * the returned plan. A transform or background shared by all collected entries is copied onto the
 * user entries that were not collected.
 */
package unnamed

import android.graphics.RectF
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.VideoResolution
import com.quavetia.plugin.media.model.VideoTransform
import com.quavetia.plugin.media.style.StyleMediaInfo
import com.quavetia.stuckyi.data.template.converter.model.TemplateTrackModel
import com.quavetia.stuckyi.data.template.converter.model.TrackContentsIOS
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition
import com.quavetia.stuckyi.data.template.converter.model.TrackType
import com.quavetia.stuckyi.extension.roundTimeUs

class TrackToMediaPlayConverter : MediaPlanner {
    override fun plan(request: MediaPlanner.Request): MediaPlanner.Result {
        // Each required input fails fast with an IllegalStateException that names the missing
        // piece.
        check(request.mediaPlayInfoList != null) { "trackToMediaPlayInfo func is null" }
        check(request.directoryPath != null) { "directoryPath is null" }
        check(request.getTrackListByPosition != null) { "getTrackListByPosition is null" }
        check(request.getTrackContents != null) { "getTrackContents is null" }

        val contentList = mutableListOf<MediaPlayInfo>()
        val position = TrackPosition.BASE
        // The loop bound comes from trackList, so getTrackListByPosition(BASE) must hold at least
        // that many entries, and every one of them must be a TemplateTrackModel.
        val baseTrackSize = request.trackList.size
        // 첫 번째로 적용된 transform, 나머지는 이것과 비교한다
        var firstTransform: VideoTransform? = null
        var sameTransform = true
        var sameBackground = true
        // 잠긴 트랙은 사용자 미디어를 소비하지 않으므로 인덱스 보정에 사용
        var lockedCount = 0
        for (baseTrackIndex in 0 until baseTrackSize) {
            val model = request.getTrackListByPosition(position)[baseTrackIndex] as TemplateTrackModel
            val iosModel =
                request.getTrackContents(position)!![model.iosMetaIndex] as TrackContentsIOS
            val iosResIndex = if (position == TrackPosition.PIP) 0 else model.iosMetaIndex
            val play: MediaPlayInfo
            if (model.trackType.locked) {
                // Locked media comes from the template itself, so selectedPath must be set or this
                // line throws.
                val selectedPath = model.selectedPath!!
                val isImage = model.type == MediaItemType.IMAGE
                val styleMediaInfo = request.styleId?.let { StyleMediaInfo(it) }
                val resolution = VideoResolution(
                    selectedPath,
                    iosResIndex,
                    isImage,
                    model.type,
                    false,
                    styleMediaInfo = styleMediaInfo,
                )
                resolution.hash = model.mediaHashId
                play = MediaPlayInfo.create(resolution)
                // Only stock items are checked. The code throws only when the rounded durations
                // differ and the file is shorter than the slot; a longer file never fails.
                if (model.trackType.locked && model.stockID != null &&
                    play.duration.roundTimeUs() != iosModel.durationTime.timeUs.roundTimeUs() &&
                    play.duration < iosModel.durationTime.timeUs
                ) {
                    throw RuntimeException("do not match duration")
                }
                // The end trim has three cases. An unmigrated shared clone ends at start +
                // duration (1 s + 3 s = 4 s). A positive end offset counts back from the duration
                // (5 s − 1 s = 4 s). Otherwise the end is start + trimAppliedDuration.
                play.trimInfo.trimStartTimeUs = iosModel.trim.startOffset.timeUs
                val shared = model.trackType as? TrackType.SHARED
                if (shared != null && !shared.cloneMigrated) {
                    play.trimInfo.trimEndTimeUs =
                        iosModel.trim.startOffset.timeUs + iosModel.durationTime.timeUs
                } else if (iosModel.trim.endOffset.timeUs > 0L) {
                    play.trimInfo.trimEndTimeUs =
                        iosModel.durationTime.timeUs - iosModel.trim.endOffset.timeUs
                } else {
                    play.trimInfo.trimEndTimeUs =
                        iosModel.trim.startOffset.timeUs + iosModel.trimAppliedDuration
                }
                // Still images, but not GIFs, are held for the slot's full duration.
                if (model.type == MediaItemType.IMAGE && !model.isGif) {
                    play.endTimeUs = iosModel.durationTime.timeUs
                }
                lockedCount++
            } else {
                // lockedCount shifts the index past template-owned tracks: for [locked, user,
                // user], indices 1 and 2 read user entries 0 and 1. A missing entry skips the
                // track entirely.
                play = request
                    .mediaPlayInfoList
                    .getOrNull(baseTrackIndex - lockedCount)
                    ?: continue
                model.updateStyleMediaHash(play.hash)
            }
            // Empty or dummy contents leave play untouched and out of contentList.
            if (!iosModel.isEmpty() && !iosModel.isDummy()) {
                // Speed is read only for video, defaulting to 1.0; images always play at 1.0.
                play.speed = if (play.videoResolution.mediaType == MediaItemType.VIDEO) {
                    iosModel.speed?.toDouble() ?: 1.0
                } else {
                    1.0
                }
                // 비디오/이미지의 마스크 컬러 필터와 알파 속성을 플레이어에 설정.
                play.imageDetailParam = iosModel.customFilter?.toImageDetailParam()
                val aspectRatio = request.surfaceSize.width.toFloat() / request.surfaceSize.height
                // ios 좌표 중심 원점이 좌측상단,, ndc 좌표 중신 원점이 좌측하단, 그래서 y 좌표 변환이 필요로함
                play.transform.translateX = (iosModel.translation[0].toFloat() * 2f - 1f) * aspectRatio
                play.transform.translateY = (iosModel.translation[1].toFloat() * 2f - 1f) * -1f
                play.transform.scale = iosModel.scale
                // getRotation yields the rotation in first and the flip in second.
                val rotationF2 = TrackContentsIOS.getRotation(iosModel.rotation)
                play.transform.userRotationF = rotationF2.first
                play.transform.flip = rotationF2.second
                play.transform.cropNormalizedRectF =
                    RectF(
                        iosModel.cropLeft.toFloat(),
                        iosModel.cropTop.toFloat(),
                        iosModel.cropRight.toFloat(),
                        iosModel.cropBottom.toFloat(),
                    )
                iosModel.maskData?.let {
                    // Mask Type
                    play.transform.maskData = iosModel.fromIosMaskData(it, request.ratio)
                }

                val backgroundData = request.createBackground(iosModel)
                play.transform.backgroundData = backgroundData
                // firstTransform is the first collected entry's own transform object; every later
                // entry is compared with it, separately for transform and background.
                if (firstTransform == null) {
                    firstTransform = play.transform
                } else {
                    if (!firstTransform.equalTransform(play.transform)) {
                        sameTransform = false
                    }
                    if (!firstTransform.equalBackground(play.transform)) {
                        sameBackground = false
                    }
                }
                contentList.add(play)
            }
        }
        // 모든 컨텐츠가 같은 transform/background 를 쓰면 나머지 미디어에도 적용
        if (firstTransform != null && (sameTransform || sameBackground)) {
            for (play in request.mediaPlayInfoList) {
                if (contentList.contains(play)) {
                    continue
                }
                if (sameTransform && sameBackground) {
                    play.transform = firstTransform.copy()
                    continue
                }
                if (sameTransform) {
                    val oldTransform = play.transform
                    play.transform = firstTransform.copy()
                    play.transform.backgroundData = oldTransform.backgroundData
                    continue
                }
                if (sameBackground) {
                    play.transform.backgroundData = firstTransform.backgroundData.copy()
                }
            }
        }

        return MediaPlanner.Result(contentList)
    }
}
