/*
 * Turns track contents into TransitionMetaModel entries: each content whose trackKey matches a
 * template track yields that track's mediaHashId, its transition and the transition duration's
 * timeUs. The outer convert delegates to a Converter, by default the interface's own convert, and
 * contents without a match are dropped.
 */
package unnamed

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.data.template.converter.model.StyleInfoModelIOS
import com.quavetia.stuckyi.data.template.converter.model.TemplateTrackModel
import com.quavetia.stuckyi.data.template.converter.model.TrackContentsIOS
import com.quavetia.stuckyi.data.template.converter.model.TransitionMetaModel

class TransitionMetaConverter(private val converter: Converter = object : Converter {}) {

    interface Converter {
        fun convert(request: Request): Result {
            val list = mutableListOf<TransitionMetaModel>()
            request.baseTrackContents.forEachIndexed { index, iosModel ->
                val mediaHashId = if (index in 0 until request.mediaPlayInfoList.size) {
                    // find takes the first track with the same key; with no match the content is
                    // skipped.
                    request.trackList.find {
                        it.trackKey == iosModel.trackKey
                    }?.run {
                        this.mediaHashId
                    }
                }
                else {
                    null
                }
                if (mediaHashId != null) {
                    list.add(
                        TransitionMetaModel(
                            mediaHashId = mediaHashId,
                            duration = iosModel.transition.duration.timeUs,
                            meta = iosModel.transition
                        )
                    )
                }
            }
            // Skipped contents leave no gap, so the result can be shorter than baseTrackContents
            // and its indices need not line up.
            return Result(list)
        }
    }

    fun convert(request: Request) = converter.convert(request)

    data class Request(
        val styleInfoModelIOS: StyleInfoModelIOS?,
        val mediaPlayInfoList: List<MediaPlayInfo>,
        val baseTrackContents: List<TrackContentsIOS>,
        val trackList: List<TemplateTrackModel>
    )

    data class Result(val metaModels: List<TransitionMetaModel>)
}
