package unnamed

import com.quavetia.plugin.media.model.MediaPlayInfo

/**
 * A request of the clip replace screens to show a stretch of a clip in the editor
 * (EditorViewModel2.showTrim): [startTime]..[endTime] in the clip's own timeline time (µs from
 * where [target] starts on the track), clamped to its [duration].
 */
data class ReplaceTrimRequest(
    val target: MediaPlayInfo,
    val startTime: Long,
    val endTime: Long,
    val duration: Long,
    val options: TrimShowOptions = TrimShowOptions()
)

/**
 * How the editor shows the stretch: [autoPlay] plays it once; otherwise the playhead only moves to
 * its start and play is held to it.
 */
data class TrimShowOptions(val autoPlay: Boolean = false)
