/*
 * Called when a buffer holding a labelled, timestamped frame is ready.
 */
package unnamed

import com.quavetia.stuckyi.stack.EditorLabel

interface FrameListener {
    fun onFrameReady(
        bufferId: Int,
        presentationTimeUs: Long,
        keyframe: Boolean,
        label: EditorLabel
    )
}
