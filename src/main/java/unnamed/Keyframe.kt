/*
 * Computes in-between Transform values for one animated property from pairs of keyframes. Each
 * subclass copies its starting values from the Transform it is built with. blend(next, frame)
 * returns null unless next is the same subclass; otherwise it passes this keyframe's and next's
 * values through interpolate, which turns the frame offset into a fraction using this keyframe's
 * easing and applies that fraction linearly. The earlier keyframe's easing therefore shapes the
 * whole segment up to next. Values that are not interpolated, such as wiggle strength and type,
 * the alpha rounding flag or random translation, come from the earlier keyframe.
 */
package unnamed

import android.graphics.PointF

import com.quavetia.stuckyi.engine.gl.drawer.WiggleDrawer
import com.quavetia.stuckyi.engine.text.data.Easing

/**
 * frame is public so that the preceding keyframe's blend can read next.frame as the end of its
 * segment.
 */
sealed class Keyframe private constructor(val frame: Int, transform: Transform, private val easing: Easing) {
    /**
     * Returns the value at frame between this keyframe and next, or null when next is a different
     * subclass. Frames outside that range are not clamped here, so the easing alone decides what
     * they produce.
     */
    abstract fun blend(next: Keyframe, frame: Int): Transform?

    fun interpolate(frame: Int, nextFrame: Int, from: Float, to: Float): Float {
        // 프레임 차이를 easing 시간 단위(프레임당 33333)로 바꿔서 진행률을 구한다.
        val percentage = easing.easing(
            ((frame - this.frame) * 33333).toFloat(),
            0f,
            1f,
            ((nextFrame - this.frame) * 33333).toFloat(),
            false
        )

        // Linear mix by the eased fraction: with from 10, to 30 and a fraction of 0.25 the result
        // is 10 + 0.25 × 20 = 15. The frame products above are computed as Int, so they stay exact
        // only while the frame difference is at most 64,425.
        return from + (percentage * (to - from))
    }

    class ShaderKeyframe(
        frame: Int,
        data: Transform.Wiggle,
        easing: Easing = Easing.linear
    ) : Keyframe(frame, data, easing) {

        private val frameIndex = data.index
        private val shaderType = data.wiggleType
        private val strength = data.amplitude

        override fun blend(next: Keyframe, frame: Int): Transform? {
            return if (next !is ShaderKeyframe) {
                null
            } else {
                // Turbulent wiggles do not step between indices, so the whole segment keeps this
                // keyframe's index.
                if (shaderType == WiggleDrawer.WiggleType.Turbulent) {
                    Transform.Wiggle(frameIndex, strength, shaderType)
                } else {
                    val index = interpolate(
                        frame = frame,
                        nextFrame = next.frame,
                        from = frameIndex.toFloat(),
                        to = next.frameIndex.toFloat()
                    )

                    // toInt truncates toward zero, so index 2 blending toward 5 at fraction 0.5
                    // gives 3.5, which becomes 3. Strength and type always come from this
                    // keyframe.
                    Transform.Wiggle(index.toInt(), strength, shaderType)
                }
            }
        }
    }

    class RotationKeyframe(
        frame: Int,
        data: Transform.Rotate,
        easing: Easing = Easing.linear
    ) : Keyframe(frame, data, easing) {
        private val value = data.value

        override fun blend(next: Keyframe, frame: Int): Transform? {
            return if (next !is RotationKeyframe) {
                null
            } else {
                val alpha = interpolate(
                    frame = frame,
                    nextFrame = next.frame,
                    from = value,
                    to = next.value
                )
                // Rotation and scale results are returned as computed, with no NaN replacement
                // like the position and placement keyframes have.
                Transform.Rotate(alpha)
            }
        }
    }

    class ScaleKeyframe(
        frame: Int,
        data: Transform.Scale,
        easing: Easing = Easing.linear
    ) : Keyframe(frame, data, easing) {
        private val value = data.value

        override fun blend(next: Keyframe, frame: Int): Transform? {
            return if (next !is ScaleKeyframe) {
                null
            } else {
                val alpha = interpolate(
                    frame = frame,
                    nextFrame = next.frame,
                    from = value,
                    to = next.value
                )
                Transform.Scale(alpha)
            }
        }
    }

    class PositionKeyframe(
        frame: Int,
        data: Transform.Translate,
        easing: Easing = Easing.linear
    ) : Keyframe(frame, data, easing) {
        private val position = data.translation

        override fun blend(next: Keyframe, frame: Int): Transform? {
            if (next !is PositionKeyframe) {
                return null
            } else {
                // X and y are eased separately with the same fraction, and a NaN on either axis
                // becomes 0 before it reaches PointF.
                return Transform.Translate(
                    PointF(
                        interpolate(
                            frame = frame,
                            nextFrame = next.frame,
                            from = position.x,
                            to = next.position.x
                        ).let { if (it.isNaN()) 0f else it },
                        interpolate(
                            frame = frame,
                            nextFrame = next.frame,
                            from = position.y,
                            to = next.position.y
                        ).let { if (it.isNaN()) 0f else it }
                    )
                )
            }
        }
    }

    class AlphaKeyframe(
        frame: Int,
        data: Transform.Alpha,
        easing: Easing = Easing.linear
    ) : Keyframe(frame, data, easing) {
        private val value = data.alpha
        /**
         * Holds data.useRoundValue. When it is false, the blended alpha is truncated below.
         */
        private val keepFraction = data.useRoundValue

        override fun blend(next: Keyframe, frame: Int): Transform? {
            if (next !is AlphaKeyframe) {
                return null
            } else {
                val alpha = interpolate(
                    frame = frame,
                    nextFrame = next.frame,
                    from = value,
                    to = next.value
                ).let {
                    if (!keepFraction) {
                        // toInt truncates toward zero, so a blend from 0 to 255 at fraction 0.5
                        // gives 127.5, returned as 127. Only this keyframe's flag is consulted.
                        it.toInt().toFloat()
                    } else {
                        it
                    }
                }

                return Transform.Alpha(alpha)
            }
        }

        companion object {
            val unitValue = 1f
        }
    }

    class TransformKeyframe(
        frame: Int,
        private val data: Transform.Placement,
        easing: Easing = Easing.linear
    ) : Keyframe(frame, data, easing) {

        override fun blend(next: Keyframe, frame: Int): Transform? {
            if (next !is TransformKeyframe) {
                return null
            } else {
                val alphaScale = interpolate(
                    frame = frame,
                    nextFrame = next.frame,
                    from = data.scale,
                    to = next.data.scale
                )

                val alphaRotate = interpolate(
                    frame = frame,
                    nextFrame = next.frame,
                    from = data.rotate,
                    to = next.data.rotate
                )

                val alphaPositionX = interpolate(
                    frame = frame,
                    nextFrame = next.frame,
                    from = data.translation.x,
                    to = next.data.translation.x
                )

                val alphaPositionY = interpolate(
                    frame = frame,
                    nextFrame = next.frame,
                    from = data.translation.y,
                    to = next.data.translation.y
                )

                // Axis rotation is blended only when both keyframes define it. If either one lacks
                // it, the result carries null.
                val alphaAxisRotate = if (data.axisRotate == null || next.data.axisRotate == null) {
                    null
                } else {
                    val fromValue = data.axisRotate!!
                    val toValue = next.data.axisRotate!!

                    interpolate(
                        frame = frame,
                        nextFrame = next.frame,
                        from = fromValue,
                        to = toValue,
                    )
                }


                // NaN components fall back to neutral values: scale 1, and rotation, translation
                // and axis rotation 0. randomTranslation is copied from this keyframe, not
                // blended.
                return Transform.Placement(
                    scale = if (alphaScale.isNaN()) 1f else alphaScale,
                    rotate = if (alphaRotate.isNaN()) 0f else alphaRotate,
                    translation = PointF(
                        if (alphaPositionX.isNaN()) 0f else alphaPositionX,
                        if (alphaPositionY.isNaN()) 0f else alphaPositionY
                    ),
                    axisRotate = alphaAxisRotate?.let { if (it.isNaN()) 0f else it },
                    randomTranslation = data.randomTranslation
                )
            }
        }
    }
}
