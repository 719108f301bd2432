/*
 * Builds keyframe sequences for one animated object from an AnimationModel and a clip length in
 * frames. Each public entry point first picks a family: combinable models get an entry part from
 * FrameIn data and an exit part from FrameOut data (alpha, transform or mask translation), and
 * other models get a repeating pattern chosen by the Loop data's type. Most loop builders clamp
 * the pattern to the smaller of the data's frame count and totalFrames, and set loopFrame to the
 * frame of the last keyframe. Positions are computed in a space where a normalized center in 0..1
 * becomes -1..1 and object sizes are divided by surface sizes. Nothing is stored between calls,
 * and only the random shake draws random numbers.
 */
package unnamed

import android.graphics.PointF
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.engine.gl.drawer.WiggleDrawer
import com.quavetia.stuckyi.engine.text.data.Easing
import com.quavetia.stuckyi.extension.randomInt
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationData
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.AnimationType
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject

/**
 * Holds no fields, so calls can be made in any order. Every builder returns null when the model
 * has no data for the action it reads, or when the data's type is not one it handles, so callers
 * must read a null sequence as "no animation of this kind".
 */
object KeyframeBuilder {

    /**
     * 生成通用的关键帧事件序列
     */
    fun buildKeyframes(
        animationModel: AnimationModel,
        totalFrames: Int,
    ): KeyFrameSequence? = if (animationModel.isCombinable()) {
        // Combinable models get an alpha fade built from their FrameIn and FrameOut data.
        buildFrameInOut(animationModel, totalFrames)
    } else {
        // Non-combinable models are read for Loop data, and only the blink type yields a sequence
        // on this path. Every other loop type returns null here.
        buildLoopBlink(animationModel, totalFrames)
    }

    /**
     * 生成 Y 轴旋转循环关键帧序列
     */
    fun buildYAxisRotateLoop(
        animationModel: AnimationModel,
        totalFrames: Int,
    ): KeyFrameSequence? = animationModel.run {
        // Only the Loop action is read, so any FrameIn or FrameOut data on the model is ignored.
        // The `is AnimationData` branch acts as the null check on the lookup.
        when (val animationData = getAnimationData(AnimationActionType.Loop)) {
            is AnimationData -> {
                // Clamping keeps the loop inside the clip. With a data frame of 90 in a 60-frame
                // clip the ramp runs over frames 0..60. With a data frame of 30 it runs over
                // 0..30, and loopFrame = 30 repeats it.
                val duration = minOf(animationData.frame, totalFrames)
                when (animationData.type) {
                    AnimationType.yAxisRotate -> {
                        // The turn is carried by ScaleKeyframe entries whose values are 0 at frame
                        // 0 and 360 at frame duration.
                        KeyFrameSequence(
                            keyFrames = listOf(
                                Keyframe.ScaleKeyframe(
                                    frame = 0,
                                    data = Transform.Scale(value = 0f),
                                ),
                                Keyframe.ScaleKeyframe(
                                    frame = duration,
                                    data = Transform.Scale(value = 360f),
                                )
                            ),
                            loopFrame = duration,
                        )
                    }

                    else -> null
                }
            }

            else -> null
        }
    }

    /**
     * 生成变换关键帧序列
     */
    fun buildTrack(
        surfaceSize: SizeCompat,
        glDisplayObject: GLDisplayObject,
        animationModel: AnimationModel,
        totalFrames: Int,
        fitToSurface: Boolean,
    ): KeyFrameSequence? = if (animationModel.isCombinable()) {
        // Combinable models get entry and exit transforms from targetTransform. All other models
        // go through buildLoop, which dispatches on the Loop type.
        buildTransformFrameInOut(
            surfaceSize = surfaceSize,
            displayObject = glDisplayObject,
            animationModel = animationModel,
            totalFrames = totalFrames,
            fitToSurface = fitToSurface,
        )
    } else {
        buildLoop(
            surfaceSize = surfaceSize,
            displayObject = glDisplayObject,
            animationModel = animationModel,
            totalFrames = totalFrames,
            fitToSurface = fitToSurface,
        )
    }

    /**
     * 生成遮罩位移关键帧序列
     */
    fun buildMaskTrack(
        surfaceSize: SizeCompat,
        glDisplayObject: GLDisplayObject,
        noTransformDisplayObject: GLDisplayObject,
        animationModel: AnimationModel,
        totalFrames: Int,
        fitToSurface: Boolean,
    ): KeyFrameSequence? = if (animationModel.isCombinable()) {
        // Mask tracks exist only for combinable models.
        buildMaskFrameInOut(
            surfaceSize = surfaceSize,
            displayObject = glDisplayObject,
            noTransformDisplayObject = noTransformDisplayObject,
            animationModel = animationModel,
            totalFrames = totalFrames,
            fitToSurface = fitToSurface,
        )
    } else {
        // There is no looping mask pattern, so a non-combinable model gets no mask track at all.
        null
    }

    /**
     * Returns a two-keyframe rotation loop for the wave type only. Both keyframes carry the same
     * value, so interpolating between them gives that value at every frame from 0 to duration.
     */
    fun buildWaveLoop(
        animationModel: AnimationModel,
        totalFrames: Int
    ): KeyFrameSequence? = animationModel.run {
        when (val animationData = getAnimationData(AnimationActionType.Loop)) {
            is AnimationData -> {
                // speed is nullable, and a null speed becomes 10 for both keyframes.
                val speed = animationData.speed
                // Same clamp as the other loop builders: the loop can never outlast the clip.
                val duration = minOf(animationData.frame, totalFrames)
                when (animationData.type) {
                    AnimationType.wave -> {
                        KeyFrameSequence(
                            keyFrames = listOf(
                                Keyframe.RotationKeyframe(
                                    frame = 0,
                                    data = Transform.Rotate(
                                        value = speed ?: 10f,
                                    ),
                                ),
                                Keyframe.RotationKeyframe(
                                    frame = duration,
                                    data = Transform.Rotate(
                                        value = speed ?: 10f,
                                    ),
                                ),
                            ),
                            loopFrame = duration
                        )
                    }

                    else -> null
                }
            }

            else -> null
        }
    }

    /**
     * 生成扭动循环关键帧序列
     */
    fun buildWiggleLoop(
        animationModel: AnimationModel,
        totalFrames: Int
    ): KeyFrameSequence? = animationModel.run {
        // Only the Loop action is read. Unlike most loop builders, animationData.frame is not used
        // for either wiggle type, so these loops always span the full clip.
        when (val animationData = getAnimationData(AnimationActionType.Loop)) {
            is AnimationData -> {
                when (animationData.type) {
                    AnimationType.wiggleWave -> {
                        // wiggleWave always maps to the SmallWave drawer type.
                        val type = WiggleDrawer.WiggleType.SmallWave
                        // The shader index is set equal to the keyframe's frame, 0 and
                        // totalFrames. The amplitude is speed, or 1 when speed is null.
                        KeyFrameSequence(
                            keyFrames = listOf(
                                Keyframe.ShaderKeyframe(
                                    frame = 0,
                                    data = Transform.Wiggle(
                                        index = 0,
                                        amplitude = animationData.speed ?: 1f,
                                        wiggleType = type,
                                    ),
                                ),
                                Keyframe.ShaderKeyframe(
                                    frame = totalFrames,
                                    data = Transform.Wiggle(
                                        index = totalFrames,
                                        amplitude = animationData.speed ?: 1f,
                                        wiggleType = type,
                                    ),
                                )
                            ),
                            loopFrame = totalFrames,
                        )
                    }

                    // The turbulent variant samples the clip at a fixed stride instead of using
                    // two end keyframes.
                    AnimationType.wiggleTurbulent -> {
                        // step is the stride between sampled frames. The inner repeat count also
                        // derives from it.
                        val step = 3
                        KeyFrameSequence(
                            keyFrames = buildList {
                                // `1..<totalFrames step 3` gives i = 1, 4, 7 and so on, staying
                                // below totalFrames. For totalFrames of 1 or less the range is
                                // empty, and the sequence has no keyframes.
                                for (i in 1..<totalFrames step step) {
                                    // Each i adds step + 1 = 4 identical keyframes, all at frame i
                                    // + 1 with index i. With totalFrames 10 this gives frames 2, 5
                                    // and 8 four times each, 12 keyframes in all, and the index
                                    // moves in jumps of 3.
                                    repeat(step + 1) {
                                        add(
                                            Keyframe.ShaderKeyframe(
                                                frame = i + 1,
                                                data = Transform.Wiggle(
                                                    index = i,
                                                    amplitude = animationData.speed ?: 1f,
                                                    wiggleType = WiggleDrawer.WiggleType.Turbulent,
                                                ),
                                            )
                                        )
                                    }
                                }
                            }.toList(),
                            loopFrame = totalFrames,
                        )
                    }

                    else -> null
                }
            }

            else -> null
        }
    }

    /**
     * Dispatches non-combinable transform animations by Loop type. The shake, rotate, move, bounce
     * and scale patterns each come from a dedicated builder below.
     */
    private fun buildLoop(
        surfaceSize: SizeCompat,
        displayObject: GLDisplayObject,
        animationModel: AnimationModel,
        totalFrames: Int,
        fitToSurface: Boolean,
    ): KeyFrameSequence? = animationModel.run {
        // Missing Loop data ends the build with null before any type is looked at.
        val animationData = getAnimationData(AnimationActionType.Loop) ?: return@run null
        // Every pattern except typingBounce receives this clamped length.
        val duration = minOf(totalFrames, animationData.frame)
        when (animationData.type) {
            AnimationType.shake -> buildShake(duration)
            AnimationType.axisShake -> buildAxisShake(duration)
            // speed is a Float?. toInt truncates it (2.9 becomes 2), and a null speed stays null,
            // which buildRandomShake turns into 3.
            AnimationType.randomShake -> buildRandomShake(surfaceSize, displayObject, duration, fitToSurface, animationData.speed?.toInt())
            AnimationType.centerRotate -> buildCenterRotate(duration)
            AnimationType.moveRightToLeft -> buildMoveRightToLeft(surfaceSize, displayObject, duration, fitToSurface)
            AnimationType.moveLeftToRight -> buildMoveLeftToRight(surfaceSize, displayObject, duration, fitToSurface)
            AnimationType.moveTopToBottom -> buildMoveTopToBottom(surfaceSize, displayObject, duration, fitToSurface)
            AnimationType.moveBottomToTop -> buildMoveBottomToTop(surfaceSize, displayObject, duration, fitToSurface)
            AnimationType.verticalBounce -> buildVerticalBounce(surfaceSize, displayObject, duration, fitToSurface)
            AnimationType.scaleUpDown -> buildScaleUpDown(displayObject, duration)
            // typingBounce receives totalFrames rather than the clamped duration, so its bounce
            // always fills the whole clip whatever animationData.frame says.
            AnimationType.typingBounce -> buildTypingBounce(surfaceSize, displayObject, totalFrames, fitToSurface)
            else -> null
        }
    }

    /**
     * Builds an alpha fade-in from FrameIn data and a fade-out from FrameOut data. The two parts
     * are joined into one sequence, and either part may be missing.
     */
    private fun buildFrameInOut(
        animationModel: AnimationModel,
        totalFrames: Int
    ): KeyFrameSequence? {
        // The in-part runs from targetAlpha at frame 0 to unitValue at frame duration.
        // useRoundValue is false only for the typing type, and only the first keyframe carries the
        // type's start easing.
        var sequence: KeyFrameSequence? = animationModel.getAnimationData(AnimationActionType.FrameIn)?.let { animationData ->
            val targetAlpha = animationData.type.targetAlpha()?.toFloat() ?: return@let null
            // Unlike the loop builders, this duration is not clamped to totalFrames. An in-part as
            // long as the clip pushes the out-part's start past the end, and the check below then
            // drops the out-part.
            val duration = animationData.frame
            KeyFrameSequence(
                keyFrames = listOf(
                    Keyframe.AlphaKeyframe(
                        frame = 0,
                        data = Transform.Alpha(
                            alpha = targetAlpha,
                            useRoundValue = animationData.type != AnimationType.typing,
                        ),
                        easing = animationData.type.startKeyFrameEasing(),
                    ),
                    Keyframe.AlphaKeyframe(
                        frame = duration,
                        data = Transform.Alpha(
                            alpha = Keyframe.AlphaKeyframe.unitValue,
                            useRoundValue = animationData.type != AnimationType.typing,
                        ),
                    )
                )
            )
        }

        // The out-part mirrors the in-part: unitValue at its start frame, targetAlpha at
        // totalFrames.
        animationModel.getAnimationData(AnimationActionType.FrameOut)?.let { animationData ->
            val targetAlpha = animationData.type.targetAlpha()?.toFloat() ?: return@let
            // The out-part starts animationData.frame frames before the clip's end. For example, a
            // FrameOut frame of 20 in a 60-frame clip starts the out-part at 40.
            var keyframe = totalFrames - animationData.frame
            // 淡出不能早于淡入的最后一帧
            sequence?.getLastKeyFrame()?.let {
                // Example: the in-part ends at 20 and FrameOut asks for 50 frames of a 60-frame
                // clip. The computed start 10 is raised to 21, so the out-part runs 21..60,
                // shortened instead of overlapping the in-part.
                keyframe = maxOf(it.frame + 1, keyframe)
            }

            // A start at or past the clip's end leaves no frames to fade, so the out-part is
            // dropped. This happens when the FrameOut frame is 0, or when an in-part ending at 59
            // in a 60-frame clip pushes the start to 60.
            if (keyframe >= totalFrames) return@let

            val outKeyframes = listOf(
                Keyframe.AlphaKeyframe(
                    frame = keyframe,
                    data = Transform.Alpha(
                        alpha = Keyframe.AlphaKeyframe.unitValue,
                        useRoundValue = animationData.type != AnimationType.typing,
                    ),
                    easing = animationData.type.startKeyFrameEasing(),
                ),
                Keyframe.AlphaKeyframe(
                    frame = totalFrames,
                    data = Transform.Alpha(
                        alpha = targetAlpha,
                        useRoundValue = animationData.type != AnimationType.typing,
                    ),
                )
            )
            // Reading the var into a val is needed because a local var captured and changed inside
            // a lambda cannot be smart-cast. The out keyframes either become the whole sequence or
            // are appended after the in keyframes. The clamp above makes their frames strictly
            // later, so frames stay ascending.
            val current = sequence
            if (current == null) {
                sequence = KeyFrameSequence(keyFrames = outKeyframes)
            } else {
                current.appendKeyFrames(outKeyframes)
            }
        }

        // The result is null only when neither part could be built.
        return sequence
    }

    /**
     * Only the blink loop type is handled here.
     */
    private fun buildLoopBlink(
        animationModel: AnimationModel,
        totalFrames: Int
    ): KeyFrameSequence? = animationModel.run {
        when (val animationData = getAnimationData(AnimationActionType.Loop)) {
            is AnimationData -> {
                // Clamped as in the other loop builders, so a blink longer than the clip is cut to
                // the clip length.
                val duration = minOf(animationData.frame, totalFrames)
                when (animationData.type) {
                    AnimationType.blink -> buildBlink(duration)
                    else -> null
                }
            }

            else -> null
        }
    }

    /**
     * Mirrors the alpha fade, but moves a mask by translation. The mask slides in from
     * targetPosition to the origin PointF(), and slides back out from the origin to
     * targetPosition.
     */
    private fun buildMaskFrameInOut(
        surfaceSize: SizeCompat,
        displayObject: GLDisplayObject,
        noTransformDisplayObject: GLDisplayObject,
        animationModel: AnimationModel,
        totalFrames: Int,
        fitToSurface: Boolean,
    ): KeyFrameSequence? {
        // targetMaskTranslation takes both the transformed and the untransformed display object.
        // fitToSurface is passed on as isPreview.
        var sequence: KeyFrameSequence? = animationModel.getAnimationData(AnimationActionType.FrameIn)?.let { animationData ->
            val targetPosition = animationData.type.targetMaskTranslation(
                glDisplayObject = displayObject,
                noTransformDisplayObject = noTransformDisplayObject,
                surfaceSize = surfaceSize,
                isPreview = fitToSurface,
            ) ?: return@let null

            // Not clamped to totalFrames, exactly as in the alpha fade.
            val duration = animationData.frame
            KeyFrameSequence(
                keyFrames = listOf(
                    Keyframe.PositionKeyframe(
                        frame = 0,
                        data = Transform.Translate(
                            translation = targetPosition,
                        ),
                        easing = animationData.type.startKeyFrameEasing(),
                    ),
                    Keyframe.PositionKeyframe(
                        frame = duration,
                        data = Transform.Translate(
                            translation = PointF(),
                        )
                    )
                )
            )
        }

        // A null exit position skips only the out-part, and any in-part is kept.
        animationModel.getAnimationData(AnimationActionType.FrameOut)?.let { animationData ->
            val targetPosition = animationData.type.targetMaskTranslation(
                glDisplayObject = displayObject,
                noTransformDisplayObject = noTransformDisplayObject,
                surfaceSize = surfaceSize,
                isPreview = fitToSurface,
            ) ?: return@let

            // The start rule matches the alpha fade. For example, an in-part ending at 15 in a
            // 90-frame clip with a FrameOut frame of 30 starts the out-part at 60, because 60
            // already exceeds 16.
            var keyframe = totalFrames - animationData.frame
            sequence?.getLastKeyFrame()?.let {
                keyframe = maxOf(it.frame + 1, keyframe)
            }

            // A start at or past the clip's end drops the out-part.
            if (keyframe >= totalFrames) return@let

            // The out-part starts at the origin with the type's start easing and ends at
            // targetPosition on the clip's last frame.
            val outKeyframes = listOf(
                Keyframe.PositionKeyframe(
                    frame = keyframe,
                    data = Transform.Translate(
                        translation = PointF(),
                    ),
                    easing = animationData.type.startKeyFrameEasing(),
                ),
                Keyframe.PositionKeyframe(
                    frame = totalFrames,
                    data = Transform.Translate(
                        translation = targetPosition,
                    )
                )
            )
            // Same smart-cast workaround and same append-or-create rule as the alpha fade.
            val current = sequence
            if (current == null) {
                sequence = KeyFrameSequence(keyFrames = outKeyframes)
            } else {
                current.appendKeyFrames(outKeyframes)
            }
        }

        // The result is null only when neither the FrameIn nor the FrameOut data gave a target
        // position.
        return sequence
    }

    /**
     * Builds entry and exit transforms: from targetTransform to a rest Placement, and from the
     * rest Placement back to targetTransform. The overlap rules are the same as the alpha fade.
     */
    private fun buildTransformFrameInOut(
        surfaceSize: SizeCompat,
        displayObject: GLDisplayObject,
        animationModel: AnimationModel,
        totalFrames: Int,
        fitToSurface: Boolean,
    ): KeyFrameSequence? {
        // One Placement instance is referenced by both the in-part's last keyframe and the
        // out-part's first keyframe. Any mutation of it would show up in both.
        val normalTransform = Transform.Placement()
        // A null targetTransform for FrameIn leaves sequence null. The out-part can then still
        // form the whole sequence.
        var sequence: KeyFrameSequence? = animationModel.getAnimationData(AnimationActionType.FrameIn)?.let { animationData ->
            val targetTransform = animationData.type.targetTransform(
                glDisplayObject = displayObject,
                surfaceSize = surfaceSize,
                isPreview = fitToSurface,
            ) ?: return@let null

            // The in-part's length comes straight from the data and is not clamped to totalFrames.
            val duration = animationData.frame
            KeyFrameSequence(
                keyFrames = listOf(
                    Keyframe.TransformKeyframe(
                        frame = 0,
                        data = targetTransform,
                        easing = animationData.type.startKeyFrameEasing(),
                    ),
                    Keyframe.TransformKeyframe(
                        frame = duration,
                        data = normalTransform,
                    )
                )
            )
        }

        // The exit target is computed separately from FrameOut's own type, so entry and exit may
        // use different transforms.
        animationModel.getAnimationData(AnimationActionType.FrameOut)?.let { animationData ->
            val targetTransform = animationData.type.targetTransform(
                glDisplayObject = displayObject,
                surfaceSize = surfaceSize,
                isPreview = fitToSurface,
            ) ?: return@let

            // Example: a 100-frame clip with an in-part ending at 30 and a FrameOut frame of 25
            // starts the out-part at 75.
            var keyframe = totalFrames - animationData.frame
            sequence?.getLastKeyFrame()?.let {
                keyframe = maxOf(it.frame + 1, keyframe)
            }

            // A start at or past the clip's end drops the out-part.
            if (keyframe >= totalFrames) return@let

            // The out-part starts from the shared rest Placement and ends at the exit target on
            // the clip's last frame.
            val outKeyframes = listOf(
                Keyframe.TransformKeyframe(
                    frame = keyframe,
                    data = normalTransform,
                    easing = animationData.type.startKeyFrameEasing(),
                ),
                Keyframe.TransformKeyframe(
                    frame = totalFrames,
                    data = targetTransform,
                )
            )
            // Same smart-cast workaround and same append-or-create rule as the alpha fade.
            val current = sequence
            if (current == null) {
                sequence = KeyFrameSequence(keyFrames = outKeyframes)
            } else {
                current.appendKeyFrames(outKeyframes)
            }
        }

        // The result is null only when both targetTransform lookups returned null or no
        // FrameIn/FrameOut data exists.
        return sequence
    }

    // 闪烁
    private fun buildBlink(
        totalFrames: Int
    ) = listOf(
        Keyframe.AlphaKeyframe(
            frame = 0,
            data = Transform.Alpha(alpha = 0f),
            easing = Easing.easeInSine,
        ),
        Keyframe.AlphaKeyframe(
            frame = totalFrames / 2,
            data = Transform.Alpha(alpha = 1f),
            easing = Easing.easeOutSine,
        ),
        Keyframe.AlphaKeyframe(
            frame = totalFrames,
            data = Transform.Alpha(alpha = 0f),
            easing = Easing.linear,
        )
    ).let {
        // Alpha goes 0, then 1 at the midpoint, then 0 again. Integer division puts the peak at
        // frame 15 for both 30 and 31 frames, so an odd extra frame goes to the fade-out.
        // loopFrame equals the last keyframe's frame.
        KeyFrameSequence(
            keyFrames = it,
            loopFrame = totalFrames,
        )
    }

    // 地震
    private fun buildShake(
        totalFrames: Int
    ) = buildList {
        // third is a quarter of totalFrames, truncated: 40 frames give 10, and 10 frames give 2.
        val third = (totalFrames * 0.25f).toInt()
        // All four keyframes share this one PointF instance, so only rotate changes between them.
        val normal = PointF(0f, 0f)
        this += Keyframe.TransformKeyframe(
            frame = 0,
            data = Transform.Placement(
                scale = 1f,
                rotate = 0f,
                translation = normal,
            )
        )
        // Tilts to -3 at the quarter mark.
        this += Keyframe.TransformKeyframe(
            frame = third,
            data = Transform.Placement(
                scale = 1f,
                rotate = -3f,
                translation = normal,
            ),
        )
        // Tilts to +3 at a quarter plus a half, truncated separately. 40 frames give 10 + 20 = 30,
        // and 10 frames give 2 + 5 = 7.
        this += Keyframe.TransformKeyframe(
            frame = third + (totalFrames * 0.5f).toInt(),
            data = Transform.Placement(
                scale = 1f,
                rotate = 3f,
                translation = normal,
            ),
        )
        // Returns to 0 on the last frame, so the loop ends where it began. Any rounding remainder
        // lands in this final segment: 10 frames give keyframes at 0, 2, 7 and 10.
        this += Keyframe.TransformKeyframe(
            frame = totalFrames,
            data = Transform.Placement(
                scale = 1f,
                rotate = 0f,
                translation = normal,
            ),
        )
    }.let {
        KeyFrameSequence(
            keyFrames = it,
            loopFrame = totalFrames,
        )
    }

    private fun buildAxisShake(
        totalFrames: Int
    ) = buildList {
        // A truncated quarter again. The keyframes sit at 0, q, 2q, 3q and totalFrames, so 30
        // frames give 0, 7, 14, 21 and 30, and the last swing gets the 9 leftover frames.
        val third = (totalFrames * 0.25f).toInt()
        val normal = PointF()
        // Only axisRotate changes across the five keyframes: 0, -8, 0, 8 and back to 0. The
        // easings alternate between easeOutSine and easeInSine.
        this += Keyframe.TransformKeyframe(
            frame = 0,
            data = Transform.Placement(
                scale = 1f,
                rotate = 0f,
                translation = normal,
                axisRotate = 0f,
            ),
            easing = Easing.easeOutSine,
        )
        this += Keyframe.TransformKeyframe(
            frame = third,
            data = Transform.Placement(
                scale = 1f,
                rotate = 0f,
                translation = normal,
                axisRotate = -8f,
            ),
            easing = Easing.easeInSine,
        )
        this += Keyframe.TransformKeyframe(
            frame = third + third,
            data = Transform.Placement(
                scale = 1f,
                rotate = 0f,
                translation = normal,
                axisRotate = 0f,
            ),
            easing = Easing.easeOutSine,
        )
        this += Keyframe.TransformKeyframe(
            frame = third + third + third,
            data = Transform.Placement(
                scale = 1f,
                rotate = 0f,
                translation = normal,
                axisRotate = 8f,
            ),
            easing = Easing.easeInSine,
        )
        this += Keyframe.TransformKeyframe(
            frame = totalFrames,
            data = Transform.Placement(
                scale = 1f,
                rotate = 0f,
                translation = normal,
                axisRotate = 0f,
            ),
            easing = Easing.easeInSine,
        )
    }.let {
        KeyFrameSequence(
            keyFrames = it,
            loopFrame = totalFrames,
        )
    }

    // 随机抖动
    private fun buildRandomShake(
        surfaceSize: SizeCompat,
        displayObject: GLDisplayObject,
        totalFrames: Int,
        fitToSurface: Boolean,
        count: Int?,
    ) = Transform.Placement(
        scale = 1f,
        rotate = 0f,
        translation = PointF(),
        randomTranslation = true,
    ).run {
        // The frame-0 keyframe is built from copyTransform of the receiver, whose translation is
        // zero and whose randomTranslation is true. It is put at the front once the random
        // keyframes exist.
        val originTransform = Keyframe.TransformKeyframe(
            frame = 0,
            data = Transform.Placement.copyTransform(this)
        )
        // speed, truncated to Int, sets how many frames one random offset covers, and null falls
        // back to 3. Values below 1 are raised to 1.
        val hopCount = (count ?: 3).coerceAtLeast(1)
        // When totalFrames is 1 or less the loop below never runs, and the result is just the
        // frame-0 keyframe plus the closing keyframe at totalFrames.
        buildList {
            // Starts at 1 because frame 0 is taken by the origin keyframe added afterwards.
            var index = 1
            // Each pass lays down hopCount + 1 keyframes at frames index..index + hopCount, but
            // index then moves on by only hopCount. So the last frame of one block is repeated as
            // the first frame of the next, with a new offset. With hopCount 3 and totalFrames 10
            // the blocks cover 1-4, 4-7 and 7-9.
            while (index < totalFrames) {
                var local = 0
                // The object's pixel width comes from getObjectWidth for the surface width and
                // preview flag. Its height is that width times the display object's ratio.
                displayObject.getObjectWidth(
                    width = surfaceSize.width,
                    isPreview = fitToSurface,
                ).let { width ->
                    val height = width * displayObject.ratio
                    // randomInt receives a sixteenth of the object's pixel size, truncated. The
                    // result is divided by the surface size to give a surface-relative offset. For
                    // example, a 320-pixel-wide object on a 1080-pixel surface passes 20, and a
                    // draw of 10 becomes about 0.0093.
                    var x = randomInt(width.toInt() / 16).toFloat() / surfaceSize.width.toFloat()
                    var y = randomInt(height.toInt() / 16).toFloat() / surfaceSize.height.toFloat()
                    // Each axis flips its sign on its own when randomInt(2) returns 1, so the
                    // offset can point into any quadrant.
                    var rx = randomInt(2)
                    var ry = randomInt(2)
                    if (rx == 1) {
                        x *= -1f
                    }
                    if (ry == 1) {
                        y *= -1f
                    }
                    // x and y are drawn once per pass, so every keyframe inside a block carries
                    // the same offset. The object holds still within a block and jumps to a new
                    // spot at each block boundary.
                    while (local <= hopCount) {
                        // Frames at or past totalFrames are dropped, so the closing keyframe is
                        // the only one on the last frame.
                        if (index + local < totalFrames) {
                            val keyframe = Keyframe.TransformKeyframe(
                                frame = index + local,
                                data = Transform.Placement(
                                    translation = PointF(x, y),
                                )
                            )
                            add(keyframe)
                        }
                        local += 1
                    }
                }
                index += hopCount
            }
            // Inserting at index 0 keeps the origin ahead of every random keyframe, which all
            // start at frame 1 or later.
            add(
                index = 0,
                element = originTransform,
            )
            // Closes the loop on totalFrames with the receiver itself, not a copy. The last
            // keyframe is therefore a zero-translation Placement, just like the first.
            add(
                element = Keyframe.TransformKeyframe(
                    frame = totalFrames,
                    data = this@run,
                )
            )
        }.let {
            KeyFrameSequence(
                keyFrames = it,
                loopFrame = totalFrames,
            )
        }
    }

    // 中心旋转
    private fun buildCenterRotate(totalFrames: Int): KeyFrameSequence = buildList {
        // Goes from a default Placement at frame 0 to rotate -360 at totalFrames, and loops over
        // the whole length.
        Transform.Placement().let {
            this += Keyframe.TransformKeyframe(
                frame = 0,
                data = it,
            )
            this += Keyframe.TransformKeyframe(
                frame = totalFrames,
                data = Transform.Placement(rotate = -360f),
            )
        }
    }.let {
        KeyFrameSequence(
            keyFrames = it,
            loopFrame = totalFrames,
        )
    }

    // 向左移动
    private fun buildMoveRightToLeft(
        surfaceSize: SizeCompat,
        displayObject: GLDisplayObject,
        totalFrames: Int,
        fitToSurface: Boolean,
    ): KeyFrameSequence = displayObject.run {
        // normalizedCenterX is mapped from 0..1 to -1..1 as cx. Adding this offset to cx gives an
        // absolute position of 1 + w, where w is the object width divided by the surface width. So
        // the start depends only on w, not on where the object sits.
        val start = Keyframe.TransformKeyframe(
            frame = 0,
            data = Transform.Placement(
                translation = PointF(
                    displayObject.normalizedCenterX.let {
                        (it * 2f) - 1f
                    }.let {
                        // Example: centerX 0.5 gives cx 0, and an object half the surface wide
                        // gives w 0.5. The offset is then 1 - 0 + 0.5 = 1.5.
                        1f - it + getObjectWidth(surfaceSize.width, fitToSurface) / surfaceSize.width
                    },
                    0f,
                )
            )
        )
        // The end offset puts the absolute position at -1 - w. The same example gives -(0 + 1) -
        // 0.5 = -1.5, so the object crosses from +1.5 to -1.5 whatever its center.
        val end = Keyframe.TransformKeyframe(
            frame = totalFrames,
            data = Transform.Placement(
                translation = PointF(
                    displayObject.normalizedCenterX.let {
                        (it * 2f) - 1f
                    }.let {
                        -(it + 1f) - getObjectWidth(surfaceSize.width, fitToSurface) / surfaceSize.width
                    },
                    0f,
                )
            )
        )
        // loopFrame equals the last keyframe's frame, so the sweep restarts from the right side
        // each time.
        KeyFrameSequence(
            keyFrames = listOf(start, end),
            loopFrame = totalFrames,
        )
    }

    // 向右移动
    private fun buildMoveLeftToRight(
        surfaceSize: SizeCompat,
        displayObject: GLDisplayObject,
        totalFrames: Int,
        fitToSurface: Boolean,
    ): KeyFrameSequence = KeyFrameSequence(
        keyFrames = listOf(
            Keyframe.TransformKeyframe(
                frame = 0,
                data = Transform.Placement(
                    translation = PointF(
                        displayObject.normalizedCenterX.let {
                            (it * 2f) - 1f
                        }.let {
                            -(it + 1f) - displayObject.getObjectWidth(surfaceSize.width, fitToSurface) / surfaceSize.width
                        },
                        0f,
                    )
                )
            ),
            Keyframe.TransformKeyframe(
                frame = totalFrames,
                data = Transform.Placement(
                    translation = PointF(
                        displayObject.normalizedCenterX.let {
                            (it * 2f) - 1f
                        }.let {
                            // The mirror of the right-to-left move: the absolute position runs
                            // from -1 - w to 1 + w. Example: centerX 0.25 gives cx -0.5, and with
                            // w 0.2 the start offset is -0.7 and the end offset 1.7.
                            1f - it + displayObject.getObjectWidth(surfaceSize.width, fitToSurface) / surfaceSize.width
                        },
                        0f,
                    )
                )
            ),
        ),
        loopFrame = totalFrames,
    )

    // 向下移动
    private fun buildMoveTopToBottom(
        surfaceSize: SizeCompat,
        displayObject: GLDisplayObject,
        totalFrames: Int,
        fitToSurface: Boolean,
    ): KeyFrameSequence {
        // The center is mapped to -1..1 and then negated. So normalizedCenterY 0.25 gives 2 * 0.25
        // - 1 = -0.5, and y becomes 0.5.
        val y = (displayObject.normalizedCenterY * 2f - 1f).let {
            -1f * it
        }
        // The object height divided by the surface height. Note that getObjectHeight is passed the
        // surface width as its first argument.
        val ratio = displayObject.getObjectHeight(surfaceSize.width, fitToSurface) / surfaceSize.height
        // Adding the offsets to y gives absolute positions from 1 + ratio down to -1 - ratio.
        // Example: y 0.5 and ratio 0.2 give offsets of 0.7 and -1.7.
        return KeyFrameSequence(
            keyFrames = listOf(
                Keyframe.TransformKeyframe(
                    frame = 0,
                    data = Transform.Placement(
                        translation = PointF(
                            0f,
                            1f - y + ratio,
                        )
                    ),
                ),
                Keyframe.TransformKeyframe(
                    frame = totalFrames,
                    data = Transform.Placement(
                        translation = PointF(
                            0f,
                            -(y + 1f) - ratio,
                        )
                    ),
                ),
            ),
            loopFrame = totalFrames,
        )
    }

    // 向上移动
    private fun buildMoveBottomToTop(
        surfaceSize: SizeCompat,
        displayObject: GLDisplayObject,
        totalFrames: Int,
        fitToSurface: Boolean,
    ): KeyFrameSequence {
        // Same flipped center mapping as the top-to-bottom move.
        val y = (displayObject.normalizedCenterY * 2f - 1f).let {
            -1f * it
        }
        // Same height ratio, again computed with the surface width as the first argument.
        val ratio = displayObject.getObjectHeight(surfaceSize.width, fitToSurface) / surfaceSize.height
        // The reverse of the top-to-bottom move: the absolute position runs from -1 - ratio up to
        // 1 + ratio.
        return KeyFrameSequence(
            keyFrames = listOf(
                Keyframe.TransformKeyframe(
                    frame = 0,
                    data = Transform.Placement(
                        translation = PointF(
                            0f,
                            -(y + 1f) - ratio,
                        ),
                    ),
                ),
                Keyframe.TransformKeyframe(
                    frame = totalFrames,
                    data = Transform.Placement(
                        translation = PointF(
                            0f,
                            1f - y + ratio,
                        )
                    ),
                ),
            ),
            loopFrame = totalFrames,
        )
    }

    // 上下跳动
    private fun buildVerticalBounce(
        surfaceSize: SizeCompat,
        displayObject: GLDisplayObject,
        totalFrames: Int,
        fitToSurface: Boolean,
    ): KeyFrameSequence = displayObject.run {
        // normal and back hold the same values as separate instances, so the bounce ends where it
        // started.
        val normal = Transform.Placement(
            scale = 1f,
            rotate = 0f,
            translation = PointF(0f, 0f),
        )
        // The lift is 0.3 of the object-to-surface height ratio. For example, an object 40% of the
        // surface high rises by 0.12.
        val up = Transform.Placement(
            scale = 1f,
            rotate = 0f,
            translation = PointF(
                0f,
                getObjectHeight(surfaceSize.width, fitToSurface) / surfaceSize.height * 0.3f,
            )
        )
        val back = Transform.Placement(
            scale = 1f,
            rotate = 0f,
            translation = PointF(0f, 0f),
        )
        // Half of totalFrames, truncated.
        val third = (totalFrames * 0.5f).toInt()
        // This works out to totalFrames - third. 30 frames give 15, and 31 frames give 16, so an
        // odd extra frame goes to the rise.
        val end = totalFrames - (third + third) + third
        // The last keyframe lands on third + end, which always equals totalFrames: 15 + 16 = 31.
        KeyFrameSequence(
            keyFrames = listOf(
                Keyframe.TransformKeyframe(
                    frame = 0,
                    data = normal,
                    easing = Easing.easeOutSine,
                ),
                Keyframe.TransformKeyframe(
                    frame = end,
                    data = up,
                    easing = Easing.easeInOutSine,
                ),
                Keyframe.TransformKeyframe(
                    frame = third + end,
                    data = back,
                    easing = Easing.easeOutSine,
                ),
            ),
            loopFrame = totalFrames,
        )
    }

    // typing bounce
    private fun buildTypingBounce(
        surfaceSize: SizeCompat,
        displayObject: GLDisplayObject,
        totalFrames: Int,
        fitToSurface: Boolean,
    ): KeyFrameSequence = displayObject.run {
        // normal, jump, left, right and reset all have zero translation. Only jumpH moves the
        // object.
        val normal = Transform.Placement(
            scale = 1f,
            rotate = 0f,
            translation = PointF(0f, 0f),
        )
        // jump has the same values as normal, so the first segment holds the object still for
        // about 3/13 of the loop.
        val jump = Transform.Placement(
            scale = 1f,
            rotate = 0f,
            translation = PointF(0f, 0f),
        )
        // The raised pose tilts by 10 and lifts by 0.7 of the object-to-surface height ratio.
        val jumpH = Transform.Placement(
            scale = 1f,
            rotate = 10f,
            translation = PointF(
                0f,
                getObjectHeight(surfaceSize.width, fitToSurface) / surfaceSize.height * 0.7f,
            )
        )
        // left and right sway by +2 and -2 before reset.
        val left = Transform.Placement(
            scale = 1f,
            rotate = 2f,
            translation = PointF(0f, 0f),
        )
        val right = Transform.Placement(
            scale = 1f,
            rotate = -2f,
            translation = PointF(0f, 0f),
        )
        val reset = Transform.Placement(
            scale = 1f,
            rotate = 0f,
            translation = PointF(0f, 0f),
        )
        normal.run {
            // The segments take 3, 4, 4, 1 and 1 thirteenths of the loop, and these add up to 13.
            val div = 13f
            val oneThirdFrames = (totalFrames * 3f / div).toInt()
            val twoThirdFrames = (totalFrames * 4f / div).toInt()
            val fourThirdFrames = (totalFrames * 1f / div).toInt()
            // This simplifies to totalFrames - twoThirdFrames - 2 * fourThirdFrames. Any rounding
            // remainder goes to the segment before it, and the last keyframe lands exactly on
            // totalFrames.
            val rotateEnd = totalFrames - (oneThirdFrames + twoThirdFrames + twoThirdFrames + fourThirdFrames + fourThirdFrames) + twoThirdFrames + oneThirdFrames
            val rotateMid = rotateEnd + twoThirdFrames
            val rotateLeftEnd = rotateMid + fourThirdFrames
            // Example with 30 frames: the parts are 6, 9 and 2 frames, giving keyframes at 0, 6,
            // 17, 26, 28 and 30. With 26 frames they sit at 0, 6, 14, 22, 24 and 26.
            KeyFrameSequence(
                keyFrames = listOf(
                    Keyframe.TransformKeyframe(
                        frame = 0,
                        data = normal,
                        easing = Easing.easeOutSine
                    ),
                    Keyframe.TransformKeyframe(
                        frame = oneThirdFrames,
                        data = jump,
                        easing = Easing.easeOutCubic,
                    ),
                    Keyframe.TransformKeyframe(
                        frame = rotateEnd,
                        data = jumpH,
                        easing = Easing.easeOutCubic,
                    ),
                    Keyframe.TransformKeyframe(
                        frame = rotateMid,
                        data = left,
                        easing = Easing.easeOutSine,
                    ),
                    Keyframe.TransformKeyframe(
                        frame = rotateLeftEnd,
                        data = right,
                        easing = Easing.easeOutSine,
                    ),
                    Keyframe.TransformKeyframe(
                        frame = rotateLeftEnd + fourThirdFrames,
                        data = reset,
                        easing = Easing.easeOutSine,
                    ),
                ),
                loopFrame = totalFrames,
            )
        }
    }

    // 缩小放大
    private fun buildScaleUpDown(
        displayObject: GLDisplayObject,
        totalFrames: Int,
    ): KeyFrameSequence {
        // The start uses Placement's default values, while the end sets scale to 1 explicitly.
        val normal = Transform.Placement()
        // The peak pose enlarges the object to 1.2.
        val m = Transform.Placement(
            scale = 1.2f,
        )
        val end = Transform.Placement(
            scale = 1f,
        )
        // Half of totalFrames, truncated. 31 gives 15.
        val f = (totalFrames * 0.5).toInt()
        // This equals totalFrames - f, so the peak lands at 16 for 31 frames and the odd extra
        // frame goes to the growth.
        val frame = totalFrames - (f + f) + f
        // The three keyframes sit at 0, frame and frame + f. The last always equals totalFrames,
        // matching loopFrame.
        return KeyFrameSequence(
            keyFrames = listOf(
                Keyframe.TransformKeyframe(
                    frame = 0,
                    data = normal,
                    easing = Easing.easeOutSine,
                ),
                Keyframe.TransformKeyframe(
                    frame = frame,
                    data = m,
                    easing = Easing.easeInOutSine,
                ),
                Keyframe.TransformKeyframe(
                    frame = frame + f,
                    data = end,
                    easing = Easing.easeOutSine,
                ),
            ),
            loopFrame = totalFrames,
        )
    }
}
