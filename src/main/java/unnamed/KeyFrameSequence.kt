/*
 * Holds keyframes in frame order and yields the blended Transform for a frame index, optionally
 * wrapping indices in a loop.
 */
package unnamed

class KeyFrameSequence(private var keyFrames: List<Keyframe>,
                       private var loopFrame: Int? = null) {
    fun appendKeyFrames(keyFrames: List<Keyframe>) {
        // Copies into a new list, so the list given to the constructor is never modified.
        val newKeyFrames = ArrayList(this.keyFrames)
        newKeyFrames.addAll(keyFrames)
        this.keyFrames = newKeyFrames
    }

    fun getFirstKeyFrame() = keyFrames.first()
    fun getLastKeyFrame() = keyFrames.last()

    fun interpolate(relativeFrameIndex: Int): Transform? {
        var frameIndex = if (loopFrame != null) {
            // The loop period is loopFrame + 1: with loopFrame 9, index 23 maps to 3.
            relativeFrameIndex % (loopFrame!! + 1)
        } else {
            relativeFrameIndex
        }
        // Frames outside the first-to-last range give null; an empty list throws here from
        // first().
        if (frameIndex < getFirstKeyFrame().frame) {
            return null
        }

        if (frameIndex > getLastKeyFrame().frame) {
            return null
        }

        var startFrame: Keyframe? = null
        var endFrame: Keyframe? = null

        for (i in keyFrames.indices) {
            // The last pair is inclusive at its end: with frames 0, 10 and 20, index 20 matches at
            // i = 1 because it equals next.frame.
            val isLast = i >= keyFrames.size - 2
            val cur = keyFrames[i]
            val next = keyFrames.getOrElse(i + 1) { cur }

            if (i == 0 && frameIndex < cur.frame) {
                startFrame = cur
                endFrame = cur
                break
            }

            if (cur.frame <= frameIndex &&
                (frameIndex < next.frame || (isLast && frameIndex == next.frame))) {
                startFrame = cur
                endFrame = next
                break
            }
        }

        if (startFrame != null && endFrame != null) {
            return startFrame!!.blend(endFrame!!, frameIndex)
        }

        return null
    }
}
