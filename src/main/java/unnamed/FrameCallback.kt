/*
 * TrimManager2 uses this callback to check readiness, select a frame index, compute a time and
 * refresh state, passing the manager with time and frame offsets.
 */
package unnamed

interface FrameCallback {
    fun isReady(
        trimManager: TrimManager2,
        passingIndex: Int?,
        width: Int,
        height: Int,
        durationOffset: Long,
        frameOffset: Long,
    ): Boolean

    fun selectFrame(
        trimManager: TrimManager2,
        passingIndex: Int?,
        frameIndex: Int,
        durationOffset: Long,
        frameOffset: Long,
        previousFrame: Int?,
    ): Int

    fun updateState(trimManager: TrimManager2, invalidate: Boolean)

    /**
     * Unlike isReady and selectFrame, passingIndex cannot be null here.
     */
    fun computeTime(
        trimManager: TrimManager2,
        passingIndex: Int,
        nearestFrameIndex: Int,
        durationOffset: Long,
        frameOffset: Long,
        previousFrame: Int?,
    ): Long
}
