/*
 * Decides, one position at a time, whether a dragged value should stick to a target set with
 * setCurrentPosition. A position inside captureRange, the target ± threshold/2, snaps, and the
 * result holds the target, optionally mapped by valueSnapper, plus the drag direction. While
 * snapped, the value stays stuck as long as positions remain inside snapRange, whose width depends
 * on the sensitivity mode. Leaving it releases the snap and sets a lock range around the target,
 * so nothing is recaptured until the drag leaves that range. The target must be set before
 * positions are fed in.
 */
package com.quavetia.stuckyi.common.view.magnetic

import android.util.Range
import kotlin.math.abs

class MagneticSnapper(
    private val threshold: Float,
    mainHitDirection: MagneticAligner.HitDirection,
    private val sensitivity: MagneticAligner.MagneticMode,
    private val enabled: Boolean,
    private val resetWhenFar: Boolean
) {

    enum class Direction {
        POSITIVE, NEGATIVE
    }
    data class Result(
        val dst: Float,
        val progress: Direction
    )

    private var currentPosition = 0f
    private var lastPosition = 0f
    private var moveDistance = 0f
    private var snapped = false

    private var lastResult: Result? = null
    private var lastDirection: Direction? = null

    private var lockRange: Range<Float>? = null
    private var captureRange = Range(0f, 0f)
    private var snapRange = Range(0f, 0f)

    private fun reset() {
        snapped = false
        lastResult = null
        lastDirection = null
    }

    /**
     * LOW widens the side the drag is heading toward. With target 100 and threshold 20, POSITIVE
     * gives 90..120 and NEGATIVE gives 80..110. HIGH gives 95..105 and NORMAL 90..110 in both
     * directions.
     */
    private fun updateSnapRange(nextDirection: Direction) {
        snapRange = when (sensitivity) {
            MagneticAligner.MagneticMode.HIGH -> {
                when (nextDirection) {
                    Direction.POSITIVE -> {
                        Range(currentPosition - threshold / 4, currentPosition + threshold / 4)
                    }
                    Direction.NEGATIVE -> {
                        Range(currentPosition - threshold / 4, currentPosition + threshold / 4)
                    }
                }
            }
            MagneticAligner.MagneticMode.NORMAL -> {
                when (nextDirection) {
                    Direction.POSITIVE -> {
                        Range(currentPosition - threshold / 2, currentPosition + threshold / 2)
                    }
                    Direction.NEGATIVE -> {
                        Range(currentPosition - threshold / 2, currentPosition + threshold / 2)
                    }
                }
            }
            MagneticAligner.MagneticMode.LOW -> {
                when (nextDirection) {
                    Direction.POSITIVE -> {
                        Range(currentPosition - threshold / 2, currentPosition + threshold)
                    }
                    Direction.NEGATIVE -> {
                        Range(currentPosition - threshold, currentPosition + threshold / 2)
                    }
                }
            }
        }
    }

    private fun updateLockRange() {
        lockRange = Range(currentPosition - threshold / 2, currentPosition + threshold / 2)
    }

    /**
     * func runs only while no direction is stored, that is after construction or after a reset.
     */
    fun setDirection(direction: Direction, func: () -> Unit) {
        if (lastDirection == null) func()
        lastDirection = direction
    }

    fun isEnabled() = enabled

    fun getCurrentPosition() = currentPosition

    fun getThreshold() = threshold

    fun computeResult(
        position: Float,
        valueSnapper: ((Float) -> Float)?,
        checkContainsSnap: ((Float, Range<Float>, Direction) -> Boolean)?
    ): Result? {
        // Measured from the previous call's position, which starts at 0.
        moveDistance = abs(position - lastPosition)
        // Positions inside the lock range are ignored until it is left once
        lockRange?.let {
            if (it.contains(position)) return null
            lockRange = null
        }

        // When the position has not moved, the last result's direction is reused, defaulting to
        // POSITIVE.
        val direction = when {
            position < lastPosition -> Direction.NEGATIVE
            position > lastPosition -> Direction.POSITIVE
            else -> lastResult?.progress ?: Direction.POSITIVE
        }

        lastPosition = position
        // A jump of more than twice the threshold, such as 50 with a threshold of 20, drops any
        // snap and returns null.
        if (resetWhenFar && moveDistance > threshold * 2) {
            reset()
            if (snapped) updateLockRange()
            return null
        }
        // While stuck, the same Result object is returned as long as the position stays in
        // snapRange or the caller's check accepts it.
        if (snapped && lastResult != null) {
            val contain = checkContainsSnap?.invoke(position, snapRange, direction) ?: snapRange.contains(position)
            if (contain) {
                return lastResult
            }

            reset()
            updateLockRange()
            return null
        }

        val captured = checkContainsSnap?.invoke(position, captureRange, direction) ?: captureRange.contains(position)
        return if (captured) {
            // snapRange is rebuilt from the entry direction only on the first capture.
            if (!snapped) updateSnapRange(direction)

            snapped = true

            val dst = valueSnapper?.invoke(currentPosition) ?: currentPosition
            val result = Result(dst, direction)

            lastResult = result

            result
        } else {
            reset()

            null
        }
    }

    /**
     * Both ranges are reset to target ± threshold/2 here, replacing any mode-specific snapRange.
     */
    fun setCurrentPosition(position: Float) {
        currentPosition = position
        captureRange = Range(position - threshold / 2, position + threshold / 2)
        snapRange = Range(position - threshold / 2, position + threshold / 2)
    }

}
