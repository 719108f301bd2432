/*
 * Builds filter metadata models from base track contents through a pluggable Converter, by default
 * the interface's own fold. It walks the base contents in order and keeps entries that carry a
 * filter and whose index lies within the media play info list. It then needs a track model with
 * the same track key and a filter id, and records that id as a Long with the intensity and the
 * media hash id.
 */
package unnamed

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.data.template.converter.model.FilterMetaModel
import com.quavetia.stuckyi.data.template.converter.model.TemplateTrackModel
import com.quavetia.stuckyi.data.template.converter.model.TrackContentsIOS
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition

class FilterConverter(private val converter: Converter = object : Converter {}) {
    
    fun convert(request: Request): Result = converter.convert(request)

    data class Request(
        val mediaPlayInfoList: List<MediaPlayInfo>,
        val baseTrackContents: List<TrackContentsIOS>,
        val trackModelList: List<TemplateTrackModel>,
        val getTrackModel: (Int, TrackPosition) -> TemplateTrackModel
    )

    data class Result(val metaModels: List<FilterMetaModel>)

    interface Converter {
        fun convert(request: Request): Result {
            return request.baseTrackContents.foldIndexed(mutableListOf<FilterMetaModel>()) { index: Int, listAccum, contents ->
                (contents.filter?.takeIf {
                    // The fold index is never -1, so this only drops entries past the end of
                    // mediaPlayInfoList: with three contents and two play infos, the third is
                    // skipped.
                    index != -1 && index < request.mediaPlayInfoList.size
                } ?: return@foldIndexed listAccum).let { filter ->
                    request.trackModelList.indexOfFirst { it.trackKey == contents.trackKey }
                        .takeIf { it != -1 }?.let { arrIndex ->
                            filter.filterId?.let {
                                val videoId = it.toLong()
                                val intensity = filter.intensity
                                // getTrackModel gets the matching position in trackModelList, not
                                // the fold index.
                                listAccum.add(FilterMetaModel(videoId, intensity, request.getTrackModel(arrIndex, TrackPosition.BASE).mediaHashId))
                            }
                    }
                }
                listAccum
            }.let { models -> Result(metaModels = models) }
        }
    }
}
