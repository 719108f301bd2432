/*
 * Keeps the animation tracks built from an AnimationModel for one object and samples them by
 * playback time. update converts the start and end times to frames and rebuilds every track, but
 * only when the model's updatedTimeStamp has changed. Each getter converts a time to a frame
 * relative to startFrame and interpolates that track. It casts the result to the Transform subtype
 * it expects and returns null when the track is missing or the type does not match, or 1.0 for
 * scale. Until update has built the tracks, the getters return only these defaults.
 */
package unnamed

import android.graphics.PointF
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import kotlin.math.max

class AnimationTracks {
    private var startFrame = 0
    private var endFrame = 0
    private var animationModel: AnimationModel? = null
    private var startTime = 0L
    private var cropTrack: KeyFrameSequence? = null
    private var scaleTrack: KeyFrameSequence? = null
    private var positionTrack: KeyFrameSequence? = null
    private var rotationTrack: KeyFrameSequence? = null
    private var opacityTrack: KeyFrameSequence? = null
    private var effectTrack: KeyFrameSequence? = null
    private var lastUpdatedTimeStamp: Long = 0

    /**
     * Integer division floors. With a oneFrameDuration of 40, time 100 gives frame 2.
     */
    private fun timeToFrame(time: Long) = (time / AnimationModel.oneFrameDuration).toInt()
    /**
     * Clamps at zero so times before the start sample the first keyframe: with startFrame 5,
     * absolute frame 3 gives 0 and frame 8 gives 3.
     */
    private fun timeToRelativeFrame(time: Long) = max(0, timeToFrame(time) - startFrame)

    fun getScale(time: Long): Float {
        // Falls back to 1.0, meaning no scaling, when there is no scale track or the interpolated
        // value is not an Alpha.
        return (scaleTrack?.interpolate(timeToRelativeFrame(time)) as? Transform.Alpha)?.alpha
                ?: 1.0f
    }

    fun getAnimationModel() = animationModel

    fun getStartTime() = startTime

    fun isAfterEnd(time: Long) = timeToFrame(time) > endFrame

    fun isBeforeStart(time: Long) = timeToFrame(time) < startFrame

    /**
     * Both bounds are inclusive. With a oneFrameDuration of 40 and frames 0 to 10, time 400 gives
     * frame 10 and still counts as active.
     */
    fun isActiveAt(time: Long) =
            time.run {
                val start = startFrame
                val end = endFrame
                val frame = timeToFrame(this)

                start <= frame && frame <= end
            }

    fun getPosition(time: Long): PointF? {
        val position = positionTrack?.interpolate(timeToRelativeFrame(time))
        return (position as? Transform.Translate)?.translation
    }

    fun getRotation(time: Long): Float? {
        val rotation = rotationTrack?.interpolate(timeToRelativeFrame(time))
        return (rotation as? Transform.Scale)?.value
    }

    fun update(
        animationModel: AnimationModel,
        start: Long,
        end: Long,
        glDisplayObject: GLDisplayObject,
        noTransformDisplayObject: GLDisplayObject,
        surfaceSize: SizeCompat,
        isMasked: Boolean
    ) {
        // Rebuilds only when the model's timestamp differs from the one last used. Because the
        // field starts at 0, a model whose updatedTimeStamp is 0 is skipped on the first call and
        // every track stays null.
        if (lastUpdatedTimeStamp == animationModel.updatedTimeStamp) {
            return
        }
        startTime = start
        lastUpdatedTimeStamp = animationModel.updatedTimeStamp
        startFrame = timeToFrame(start)
        endFrame = timeToFrame(end)
        this.animationModel = animationModel
        cropTrack = null
        scaleTrack = null
        positionTrack = null
        rotationTrack = null
        opacityTrack = null
        // The duration is in frames and matches the range of timeToRelativeFrame. With a
        // oneFrameDuration of 40, start 400 and end 2000 give frames 10 and 50, so the duration is
        // 40.
        val duration = endFrame - startFrame
        cropTrack = KeyframeBuilder.buildTrack(
            surfaceSize,
            glDisplayObject,
            animationModel,
            duration,
            isMasked
        )
        scaleTrack = KeyframeBuilder.buildKeyframes(animationModel, duration)
        positionTrack = KeyframeBuilder.buildMaskTrack(
            surfaceSize,
            glDisplayObject,
            noTransformDisplayObject,
            animationModel,
            duration,
            isMasked
        )
        rotationTrack = KeyframeBuilder.buildYAxisRotateLoop(animationModel, duration)
        opacityTrack = KeyframeBuilder.buildWaveLoop(animationModel, duration)
        effectTrack = KeyframeBuilder.buildWiggleLoop(animationModel, duration)
    }

    fun getCrop(time: Long): Transform.Placement? =
        cropTrack?.interpolate(timeToRelativeFrame(time)) as? Transform.Placement

    fun getOpacity(time: Long): Float? {
        val rotation = opacityTrack?.interpolate(timeToRelativeFrame(time))
        return (rotation as? Transform.Rotate)?.value
    }

    fun getEffect(time: Long): Transform.Wiggle? {
        val wiggle = effectTrack?.interpolate(timeToRelativeFrame(time))
        return (wiggle as? Transform.Wiggle)
    }
}
