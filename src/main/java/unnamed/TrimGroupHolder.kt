/*
 * Groups the trim lists and the detection and segmentation flags a frame pass needs; the
 * transition trim is the only value that can change after construction.
 */
package unnamed

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.media.model.TransitionTrim

class TrimGroupHolder(
    val decoderGroupTrimList: List<Trim<*>> = emptyList(),
    val worldGroupTrimList: List<Trim<*>> = emptyList(),
    transitionTrim: TransitionTrim? = null,
    val nextDecoderGroupTrimList: List<Trim<*>>? = null,
    val extensionDecoderGroupTrimList: List<Trim<*>>? = null,
    val needDetection: Boolean = false,
    val pipDetectionId: Int? = null,
    mediaPlayinfo: MediaPlayInfo? = null,
    val needImageSegMask: Boolean = false,
    val needCacheDetectionType: Boolean = false,
) {
    /**
     * Anyone can read it, but only clearTransitionTrim changes it, and only to null.
     */
    var transitionTrim: TransitionTrim? = transitionTrim
        private set

    fun clearTransitionTrim() {
        transitionTrim = null
    }
}
