/*
 * Shortens the animations of a track when its media plays for less time than its trimmed length.
 */
package unnamed

import com.quavetia.stuckyi.media.model.AnimationModel

/**
 * 트림이 적용된 duration보다 재생 duration이 짧은 경우, 애니메이션 duration을 그 비율에 맞춰 줄인다
 */
class TrackTrimAdjuster : TrackMotionMapper.AnimationListener {
    override fun onAnimationAdded(request: TrackMotionMapper.Request, index: Int, animationModel: AnimationModel) {
        // Any failed lookup, by index or by track key, leaves the animations unchanged.
        val trackModel = request.trackModels.getOrNull(index) ?: return
        val trackKey = trackModel.trackKey ?: return
        val trackContent = request.baseTrackContents.find { it.trackKey == trackKey } ?: return
        val trimAppliedDuration = trackContent.trimAppliedDuration
        val mediaPlayInfo = request.mediaPlayInfoList.getOrNull(index) ?: return
        animationModel.animationList.forEach { animationData ->
            if (mediaPlayInfo.duration < trimAppliedDuration) {
                // For example, with trim 10000, animation 4000 and durationWithoutTransition 7000,
                // the rate is 0.4 and the new duration is 2800. The cap at 1.0 keeps any animation
                // from outlasting durationWithoutTransition.
                val rate = (animationData.duration.toDouble() / trimAppliedDuration).coerceAtMost(1.0)
                animationData.changeDuration((mediaPlayInfo.durationWithoutTransition * rate).toLong())
            }
        }
    }
}
