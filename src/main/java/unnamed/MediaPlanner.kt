/*
 * Declares a single planning step that turns template tracks, a surface size and cache paths into
 * a list of MediaPlayInfo entries. Request bundles the inputs, several of them as optional
 * callbacks, and plan hands back the planned list wrapped in Result.
 */
package unnamed

import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.BackgroundData
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.data.template.converter.model.TemplateTrackModel
import com.quavetia.stuckyi.data.template.converter.model.TrackContentsIOS
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition

interface MediaPlanner {
    /**
     * Every nullable field and callback here is optional to the caller, so an implementation of
     * plan has to cope with each one being null; createBackground is the only callback that must
     * be given.
     */
    data class Request(
        val trackList: List<TemplateTrackModel>,
        val surfaceSize: SizeCompat,
        val internalFileProvider: FileCachePaths,
        val trackToMediaPlayInfo: ((Int, TrackPosition) -> MediaPlayInfo)?,
        val createBackground: (TrackContentsIOS) -> BackgroundData,
        val mediaPlayInfoList: List<MediaPlayInfo>?,
        val directoryPath: String?,
        val getTrackListByPosition: ((TrackPosition) -> List<TemplateTrackModel>)?,
        val getTrackContents: ((TrackPosition) -> List<TrackContentsIOS>?)?,
        val styleId: Long?,
        val ratio: Double?,
    )

    /**
     * The list is mutable, so whoever receives the Result can add or drop entries after planning.
     */
    data class Result(
        val mediaPlayInfoList: MutableList<MediaPlayInfo>
    )

    fun plan(request: Request): Result
}
