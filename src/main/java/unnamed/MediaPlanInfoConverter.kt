/*
 * Plans playback by mapping each track index in the request to a MediaPlayInfo at the BASE
 * position, keeping track order.
 */
package unnamed

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition

class MediaPlanInfoConverter : MediaPlanner {
    override fun plan(request: MediaPlanner.Request): MediaPlanner.Result {
        // Throws IllegalStateException when no mapping function is given; an empty track list
        // yields an empty result.
        val trackToMediaPlayInfo = request.trackToMediaPlayInfo
                ?: throw IllegalStateException("trackToMediaPlayInfo func is null")
        val toTypedArray = mutableListOf<MediaPlayInfo>()
        for (index in request.trackList.indices) {
            toTypedArray += trackToMediaPlayInfo(index, TrackPosition.BASE)
        }
        return MediaPlanner.Result(toTypedArray)
    }
}
