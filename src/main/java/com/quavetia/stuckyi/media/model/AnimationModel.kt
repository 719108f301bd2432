package com.quavetia.stuckyi.media.model

import androidx.annotation.Keep
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.impl.AnimationModelBridge
import kotlin.math.max
import kotlin.math.min

/**
 * Holds a clip's animations. addAnimationData keeps a Loop exclusive: adding a Loop clears the
 * list, and adding FrameIn or FrameOut removes any Loop.
 */
@Keep
class AnimationModel(
    var animationList: MutableList<AnimationData> = mutableListOf()
) : AnimationModelBridge {
    companion object {
        val empty = AnimationModel()

        private const val MIN_DURATION = 100000L

        /**
         * One frame at ANIMATION_FPS in microseconds: 1_000_000 / 30 = 33_333, truncated.
         */
        private const val ONE_FRAME_DURATION: Int = 33_333

        private const val ANIMATION_FPS: Int = 30

        val animationFps: Int
            get() = ANIMATION_FPS
        val minDuration: Long
            get() = MIN_DURATION
        val oneFrameDuration: Int
            get() = ONE_FRAME_DURATION

        /** One frame at ANIMATION_FPS in milliseconds: 1000 / 30 = 33, truncated. */
        fun millisPerFrame(): Long = 1000L / ANIMATION_FPS
    }

    /**
     * Adds FrameIn and FrameOut durations. A Loop overwrites that sum with its own duration and
     * ends the scan. For example, in 300_000 plus out 200_000 gives 500_000, while a Loop of
     * 1_000_000 gives 1_000_000. An empty list gives 0.
     */
    val durationUsSum: Long
        get() {
            var durationUS = 0L
            for (animation in animationList) {
                when (animation.actionType) {
                    AnimationActionType.FrameIn, AnimationActionType.FrameOut -> {
                        durationUS += animation.duration
                    }

                    AnimationActionType.Loop -> {
                        durationUS = animation.duration
                        break
                    }

                    else -> Unit
                }
            }
            return durationUS
        }

    val firstAnimation: AnimationData?
        get() = animationList.firstOrNull()

    val lastAnimation: AnimationData?
        get() = animationList.lastOrNull()

    /**
     * Wall-clock millis. It is refreshed by addAnimationData, adjustAnchor and copy, but not by
     * removeData or removeTypingAnimation.
     */
    var updatedTimeStamp = System.currentTimeMillis()

    /**
     * False as soon as any entry is a loop; an empty list is combinable.
     */
    fun isCombinable(): Boolean {
        return animationList.all { !it.isLoop() }
    }

    /**
     * 기존 action type 에 맞는 애니메이션을 삭제하고 새로운 애니메이션을 추가한다.
     */
    fun addAnimationData(animationData: AnimationData) {
        // FrameIn and FrameOut replace only their own kind (plus any Loop), so an in and an out
        // can coexist. Other action types are appended without removing anything.
        when (animationData.actionType) {
            AnimationActionType.FrameIn -> {
                animationList.removeAll { it.actionType == AnimationActionType.FrameIn || it.actionType == AnimationActionType.Loop }
            }

            AnimationActionType.FrameOut -> {
                animationList.removeAll { it.actionType == AnimationActionType.FrameOut || it.actionType == AnimationActionType.Loop }
            }

            AnimationActionType.Loop -> {
                animationList.clear()
            }

            else -> Unit
        }
        animationList.add(animationData)
        updateTimeStamp()
    }

    fun removeData(actionType: AnimationActionType) {
        animationList.removeAll { it.actionType == actionType }
    }

    fun removeTypingAnimation() {
        animationList.removeAll { it.type.isCharacterAnimation() }
    }

    fun getAnimationData(actionType: AnimationActionType): AnimationData? {
        return animationList.find { it.actionType == actionType }
    }

    val hasCharacterAnimation: Boolean
        get() = animationList.any { it.type.isCharacterAnimation() }

    fun updateTimeStamp() {
        updatedTimeStamp =System.currentTimeMillis()
    }

    /**
     * Rescales durations when the owning span changes from preDuration to newDuration. preDuration
     * is a divisor in float ratios, so zero yields Infinity or NaN before toLong.
     */
    fun adjustAnchor(preDuration: Long, newDuration: Long, newAnchor: Anchor? = null) {
        updateTimeStamp()

        // Anything shorter than the minimum cannot hold an animation, so the whole list is
        // dropped.
        if (newDuration < AnimationData.minPossibleDuration) {
            // newDuration 이 최소 duration 보다 작다면, Animation 초기화
            animationList.clear()
            return
        }

        val loopAnimation = getAnimationData(AnimationActionType.Loop)
        // A loop only shrinks, in proportion and capped at newDuration. For example, 800_000 with
        // pre 1_000_000 and new 500_000 becomes 400_000. Growing the span leaves it unchanged.
        if (loopAnimation != null) {
            // loop animation
            if (newDuration < loopAnimation.duration) {
                // 기존 duration 보다 작아지면, 예전 duration 과 새 duration 값의 비율로 duration 변경
                loopAnimation.duration = min((loopAnimation.duration.toFloat() / preDuration * newDuration).toLong(), newDuration)
            }
            if (newAnchor != null) {
                loopAnimation.changeTrimDuration(loopAnimation.duration, newAnchor)
            }
        } else {
            // temp combine animation in, out
            val animationIn = getAnimationData(AnimationActionType.FrameIn)
            val animationOut = getAnimationData(AnimationActionType.FrameOut)

            // Everything here is computed from the durations before any are changed. For example,
            // in 300_000, out 200_000, pre 1_000_000 and new 400_000 give a sum of 500_000, so the
            // proportional results are 120_000 and 80_000.
            val sumInDur = (animationIn?.duration ?: 0L) + (animationOut?.duration ?: 0L)
            val newInDuration = ((animationIn?.duration ?: 0L) / preDuration.toFloat() * newDuration).toLong()
            val newOutDuration = ((animationOut?.duration ?: 0L) / preDuration.toFloat() * newDuration).toLong()
            // Initial durations are the target when the span grows back; 0 means there is no such
            // animation.
            val initInDur = animationIn?.initialDuration ?: 0L
            val initOutDur = animationOut?.initialDuration ?: 0L

            /** Temp duration transform **/
            // animation in
            if (animationIn != null) {
                if (sumInDur > newDuration) {
                    // in, out duration 의 합이 newDuration 보다 클 때
                    if (newDuration < initInDur && animationOut == null) {
                        // newDuration 이 기존 in duration 보다 작을 때, current duration = newDuration 해준다.
                        animationIn.duration = newDuration
                    } else {
                        // 아니라면, 예전 duration 과 newDuration 의 비율로 계산한 duration 으로 설정해준다.
                        animationIn.duration = newInDuration
                    }
                } else {
                    // sumInDur <= newDuration
                    if (newDuration > preDuration && initInDur != 0L && newInDuration + newOutDuration < newDuration) {
                        // limitation 의 duration 이 증가 되었을 때, temp 가 해당 duration 의 만큼 공간을 차지하고 있지 않다면, 공간을 채워준다. (최대 limitation duration 을 넘을 수 없다.)
                        if (initInDur + initOutDur < newDuration) {
                            // 초기 duration 의 합이 증가된 newDuration 보다 작다면 초기 duration 으로 되돌린다.
                            animationIn.duration = initInDur
                        } else {
                            // 아니라면, 애니메이션의 길이를 현재 계산해놓은 newInDuration 으로 설정해준다.
                            animationIn.duration = newInDuration
                        }
                    }
                }
                // A lone in-animation gets the minimum-length floor; with both present, the limit
                // check below applies it instead.
                if (animationOut == null) {
                    // 현재 Temp 가 Temp 진입만 있다면, 최소 duration 을 보장해준다.
                    animationIn.duration = max(AnimationData.minPossibleDuration, animationIn.duration)
                }

                // The trim is recomputed only after the duration is final, so it matches the new
                // length.
                if (newAnchor != null) {
                    animationIn.changeTrimDuration(animationIn.duration, newAnchor)
                }
            }

            // animation out
            if (animationOut != null) {
                if (sumInDur > newDuration) {
                    // in, out duration 의 합이 newDuration 보다 클 때
                    if (newDuration < initOutDur && animationIn == null) {
                        // newDuration 이 기존 out duration 보다 작고, in 애니메이션이 없을 경우, current duration = newDuration 해준다.
                        animationOut.duration = newDuration
                    } else {
                        // 아니라면, 예전 duration 과 newDuration 의 비율로 계산한 duration 으로 설정해준다.
                        animationOut.duration = newOutDuration
                    }
                } else {
                    // sumInDur <= newDuration
                    if (newDuration > preDuration && initOutDur != 0L) {
                        // limitation 의 duration 이 증가 되었을 때, 공간을 채워준다. (최대 limitation duration 을 넘을 수 없다.)
                        if (initInDur + initOutDur < newDuration) {
                            // 초기 duration 의 합이 증가된 newDuration 보다 작다면 초기 duration 으로 되돌린다.
                            animationOut.duration = initOutDur
                        } else {
                            // 아니라면, 애니메이션의 길이를 현재 계산해놓은 newOutDuration 으로 설정해준다.
                            animationOut.duration = newOutDuration
                        }
                    }
                }
                if (animationIn == null) {
                    // 현재 Temp 가 Temp 퇴장만 있다면, 최소 duration 을 보장해준다.
                    animationOut.duration = max(AnimationData.minPossibleDuration, animationOut.duration)
                }

                if (newAnchor != null) {
                    animationOut.changeTrimDuration(animationOut.duration, newAnchor)
                }
            }

            // limit check (안에 animation 끼리 비율 계산 하려다보니, limit 을 넘어갈 경우 존재..)
            if (animationIn != null && animationOut != null) {
                // Proportional scaling can push either side under the minimum. That side is raised
                // to the minimum, and the other side gives up the overflow so the sum stays within
                // newDuration.
                if (animationIn.duration < AnimationData.minPossibleDuration) {
                    // in animation 이 최소 duration 보다 적을경우
                    animationIn.duration = AnimationData.minPossibleDuration
                    if (newAnchor != null) {
                        animationIn.changeTrimDuration(animationIn.duration, newAnchor)
                    }
                    // The remainder goes to the out-animation; its trim must follow the new
                    // length.
                    if (animationIn.duration + animationOut.duration > newDuration) {
                        // 합이 newDuration 을 넘으면 out animation 을 남은 길이로 줄여준다.
                        animationOut.duration = newDuration - animationIn.duration
                        if (newAnchor != null) {
                            animationOut.changeTrimDuration(animationOut.duration, newAnchor)
                        }
                    }
                }
                if (animationOut.duration < AnimationData.minPossibleDuration) {
                    // out animation 이 최소 duration 보다 적을경우
                    animationOut.duration = AnimationData.minPossibleDuration
                    if (newAnchor != null) {
                        animationOut.changeTrimDuration(animationOut.duration, newAnchor)
                    }
                    if (animationIn.duration + animationOut.duration > newDuration) {
                        // 합이 newDuration 을 넘으면 in animation 을 남은 길이로 줄여준다.
                        animationIn.duration = newDuration - animationOut.duration
                        if (newAnchor != null) {
                            animationIn.changeTrimDuration(animationIn.duration, newAnchor)
                        }
                    }
                }
            }
        }
    }

    override fun adjustAnchorModel(
        preDuration: Long,
        newDuration: Long,
        newAnchor: Anchor
    ) {
        adjustAnchor(preDuration, newDuration, newAnchor)
    }

    override fun isEmpty(): Boolean {
        return animationList.isEmpty()
    }

    /**
     * Returns an independent list of new AnimationData objects, so edits to the copy leave this
     * model untouched.
     */
    override fun copyModel(): AnimationModelBridge {
        return copy()
    }

    /**
     * An unknown action type name yields null instead of propagating the valueOf exception.
     */
    override fun getAnimationData(actionTypeName: String): Any? {
        val actionType = try {
            AnimationActionType.valueOf(actionTypeName)
        } catch (e: Exception) {
            return null
        }
        return getAnimationData(actionType)
    }

    fun copy(): AnimationModel {
        val copiedList = animationList.map { data ->
            AnimationData(data.type, data.actionType, data.duration, data.id, data.categoryId).apply {
                this.initialDuration = data.initialDuration
                this.speed = data.speed
                this.trim = data.trim?.copy()
            }
        }
        // Refreshes this model's timestamp; the returned model gets its own from construction.
        updatedTimeStamp =System.currentTimeMillis()
        return AnimationModel(copiedList.toMutableList())
    }
}
