/*
 * Turns a template's sound contents into SoundMetaModel entries in two passes over the same list.
 * The first pass measures each sound's duration and asks the AnchorConverter for an AnchorInfo,
 * stored by list index. prepareAnchorInfo then sees every anchor at once. The second pass builds
 * one model per valid anchor and, in sort-by-order mode, adds looping copies until the last
 * media's world end time.
 */
package unnamed

import android.util.Log
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.stuckyi.data.api.model.SoundView
import com.quavetia.stuckyi.data.template.converter.model.SoundContents
import com.quavetia.stuckyi.data.template.converter.model.SoundMetaModel
import com.quavetia.stuckyi.data.template.converter.model.TemplateIOS
import com.quavetia.stuckyi.data.template.converter.model.TemplateTrackModel
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition

class SoundMetaConverter(private val anchorConverter: AnchorConverter) {
    /**
     * Holds the inputs for one convert call; the callbacks resolve tracks and voice-change asset
     * versions.
     */
    data class Request(
        val mediaPlayInfoList: List<MediaPlayInfo>,
        val trackModels: List<TemplateTrackModel>,
        val getTrackModel: (orderIndex: Int, position: TrackPosition) -> TemplateTrackModel,
        val directoryPath: String,
        val styleContentsAnchorStore: StyleContentsManager?,
        val templateMeta: TemplateIOS,
        val getVoiceChangeAssetVersion: (assetId: Long) -> Int
    ) {
        /**
         * The flag selects the list that convert walks, so both passes must pass the same value to
         * get matching indices.
         */
        fun getSoundContents(getBySortedByOrder: Boolean): List<SoundContents> {
            return if (getBySortedByOrder) {
                templateMeta.soundContentsSortByOrder
            } else {
                templateMeta.soundContents
            }
        }
    }

    /**
     * Strategy for placing sounds on the timeline; isSortByOrder also switches frame duration and
     * looping behaviour in convert.
     */
    interface AnchorConverter {
        val isSortByOrder: Boolean
        fun createAnchorInfo(request: Request, index: Int, contentDuration: Long, maxFrameDuration: Long?): AnchorInfo
        /**
         * Called once after all anchors exist, so an implementation can adjust entries using the
         * whole map.
         */
        fun prepareAnchorInfo(request: Request, anchorInfoMap: MutableMap<Int, AnchorInfo>) {
            //do nothing
        }
    }

    data class Result2(val soundMetaModels: List<SoundMetaModel>) {
        /**
         * Prints under the name Result rather than Result2.
         */
        override fun toString(): String = "Result(soundMetaModels=$soundMetaModels)"
    }

    /**
     * Index keys are positions in the chosen sound list, shared by both passes.
     */
    fun convert(request: Request): Result2 {
        val soundMetas = arrayListOf<SoundMetaModel>()
        val anchorInfoMap = mutableMapOf<Int, AnchorInfo>()

        // First pass: only computes anchors so prepareAnchorInfo can see them all before any model
        // is built.
        for ((orderIndex, soundContent) in request.getSoundContents(anchorConverter.isSortByOrder).withIndex()) {
            val location = when {
                !soundContent.isEmbeddedSound() -> null
                soundContent.movieResFileName.isNullOrEmpty() -> null
                else -> "${request.directoryPath}/${soundContent.movieResFileName}"
            }
            // 파일 길이가 0과 기본 길이 사이에 있을 때만 파일 길이를 쓴다.
            val contentDuration = if (location.isNullOrEmpty()) {
                // No embedded file path, so the template's default length is used.
                soundContent.defaultDuration.timeUs
            } else {
                // A failed probe becomes -1, which falls outside the accepted range and selects
                // the default. For example, with a default of 5,000,000 µs, a 3,000,000 µs file
                // keeps 3,000,000, while 7,000,000 or -1 gives 5,000,000.
                val duration = try {
                    MediaCodecHelper.getDurationUsFromPath(location)
                } catch (e: Exception) {
                    -1L
                }
                if (duration in 0L..soundContent.defaultDuration.timeUs) {
                    duration
                } else {
                    soundContent.defaultDuration.timeUs
                }
            }

            // Null in sort-by-order mode; otherwise the last media's world end time, which is also
            // null when the list is empty.
            val frameDuration = if (anchorConverter.isSortByOrder) {
                null
            } else {
                request.mediaPlayInfoList.lastOrNull()?.worldEndTimeUs
            }
            anchorInfoMap[orderIndex] = anchorConverter.createAnchorInfo(request, orderIndex, contentDuration, frameDuration)
        }

        // Default implementation does nothing.
        anchorConverter.prepareAnchorInfo(request, anchorInfoMap)

        // Second pass repeats the path and duration logic so totalDuration matches what the anchor
        // was built from.
        for ((orderIndex, soundContent) in request.getSoundContents(anchorConverter.isSortByOrder).withIndex()) {
            val location = when {
                !soundContent.isEmbeddedSound() -> null
                soundContent.movieResFileName.isNullOrEmpty() -> null
                else -> "${request.directoryPath}/${soundContent.movieResFileName}"
            }

            // Only soundType 0 is SOUND; every other value maps to SFX.
            val type = if (soundContent.soundType == 0) SoundView.SoundType.SOUND else SoundView.SoundType.SFX
            // 파일 길이가 0과 기본 길이 사이에 있을 때만 파일 길이를 쓴다.
            val contentDuration = if (location.isNullOrEmpty()) {
                soundContent.defaultDuration.timeUs
            } else {
                val duration = try {
                    MediaCodecHelper.getDurationUsFromPath(location)
                } catch (e: Exception) {
                    -1L
                }
                if (duration in 0L..soundContent.defaultDuration.timeUs) {
                    duration
                } else {
                    soundContent.defaultDuration.timeUs
                }
            }

            val anchorInfo = anchorInfoMap[orderIndex]
            // Missing or invalid anchors are skipped with a warning instead of producing a model.
            if (anchorInfo != null && !anchorInfo.isInvalid()) {
                // -1 means no voice change, so both the id and the file path stay null.
                val voiceChangeAssetId = soundContent.voiceChangeAssetId.takeIf { it != -1L }
                val voiceChangerFilePath = voiceChangeAssetId?.let { assetId ->
                    VoiceChangerStore.findDatFile(assetId, request.getVoiceChangeAssetVersion(assetId))
                }

                val soundMetaModel = SoundMetaModel(
                    id = soundContent.remoteID?.soundID ?: -1L,
                    type = type,
                    startPresentationTimeUs = anchorInfo.startUs,
                    duration = anchorInfo.durationUs,
                    audioStartPresentationTimeUs = soundContent.trim.startOffset.timeUs,
                    totalDuration = contentDuration,
                    fadeIn = soundContent.fadeIn,
                    fadeOut = soundContent.fadeOut,
                    audioAmpRate = soundContent.convertedVolume,
                    mediaHashId = soundContent.anchor.mediaHashId,
                    movieResFilePath = location,
                    name = soundContent.name,
                    order = anchorInfo.reorderLayerHierarchy,
                    speed = soundContent.speed ?: 1.0,
                    pitch = soundContent.pitch ?: false,
                    internalSourceType = soundContent.internalSourceType,
                    epidemicRecordingId = soundContent.epidemicRecordingId,
                    fadeInDuration = soundContent.fadeInDuration ?: 0.0,
                    fadeOutDuration = soundContent.fadeOutDuration ?: 0.0,
                    voiceChangeAssetId = voiceChangeAssetId,
                    voiceChangeAssetPath = voiceChangerFilePath
                )

                soundMetas.add(soundMetaModel)

                if (anchorConverter.isSortByOrder && soundContent.anchorSource?.isLooping == true) {
                    val worldEndDuration =
                        request.mediaPlayInfoList.lastOrNull()?.worldEndTimeUs ?: 0L
                    // Each repeat starts one trim length plus 1000 µs after the previous one. With
                    // a start of 0, a trimDuration of 2,000,000 and a world end of 5,000,000,
                    // copies start at 2,001,000 and 4,002,000.
                    var loopedSound = soundMetaModel.copy(
                        startPresentationTimeUs = soundMetaModel.startPresentationTimeUs + soundMetaModel.trimDuration + 1000
                    )

                    // Each step adds at least 1000 µs to the start time, so the loop ends once a
                    // start reaches the world end time.
                    while (loopedSound.startPresentationTimeUs < worldEndDuration) {
                        soundMetas.add(loopedSound)

                        val loopedSoundEndDuration = loopedSound.startPresentationTimeUs + loopedSound.trimDuration
                        // The last copy is cut to the time left, scaled by speed. In the example
                        // above, (5,000,000 - 4,002,000) × 1.0 gives 998,000.
                        if (loopedSoundEndDuration > worldEndDuration) {
                            loopedSound.duration = ((worldEndDuration - loopedSound.startPresentationTimeUs)
                                    * loopedSound.speed).toLong()
                            // A cut copy whose trimDuration falls below TrimConstant.MIN_DURATION
                            // is removed again before leaving the loop.
                            if (loopedSound.trimDuration < TrimConstant.MIN_DURATION) {
                                soundMetas.remove(loopedSound)
                            }
                            break
                        }

                        loopedSound = loopedSound.copy(
                            startPresentationTimeUs = loopedSound.startPresentationTimeUs + loopedSound.trimDuration + 1000
                        )
                    }
                }
            } else {
                // Reached when the anchor is null or isInvalid() returns true.
                Log.w(TAG, "anchorInfo is null or empty. sound type:${soundContent.resourceType}, id:${soundContent.soundId}. return.")
            }
        }

        return Result2(
            soundMetaModels = soundMetas
        )
    }

    private companion object {
        private const val TAG = "SoundMetaConverter"
    }
}
