/*
 * Builds per-media transition metadata from the request's iOS style info. Each non-null apply
 * strategy is handled in sorted order. Each strategy writes entries keyed by media hash, first
 * removing any existing entry for that hash, so a later strategy overrides an earlier one for the
 * same media. Missing style info or apply types give an empty result.
 */
package unnamed

import com.quavetia.stuckyi.data.template.converter.model.TrackContentTransitionIOS
import com.quavetia.stuckyi.data.template.converter.model.TransitionApplyTypesIOS
import com.quavetia.stuckyi.data.template.converter.model.TransitionMetaModel

class TransitionMetaProcessor: TransitionMetaConverter.Converter {
    override fun convert(request: TransitionMetaConverter.Request): TransitionMetaConverter.Result {
        val transitionResult = mutableListOf<TransitionMetaModel>()
        request.styleInfoModelIOS?.transitionApplyTypes?.map {
            it.applyStrategy
        }?.filterNotNull()?.sorted()?.forEach {
            when(it) {
                TransitionApplyTypesIOS.ApplyStrategy.LEADING_FIRST -> {
                    // Takes the first base content's transition, or EMPTY when there is none; with
                    // no media items this strategy is skipped.
                    val transition = request.baseTrackContents.firstOrNull()?.transition ?: TrackContentTransitionIOS.EMPTY
                    val mediaInfo = request.mediaPlayInfoList.firstOrNull() ?: return@forEach
                    transitionResult.removeAll {
                        it.mediaHashId == mediaInfo.hash
                    }
                    transitionResult.add(
                        TransitionMetaModel(
                            mediaHashId = mediaInfo.hash,
                            duration = transition.duration.timeUs,
                            meta = transition
                        )
                    )
                }
                TransitionApplyTypesIOS.ApplyStrategy.TRAILING_FIRST -> {
                    // Uses the second-to-last entry of both lists. With 4 media items that is
                    // index 2; with a single item the index is -1, getOrNull returns null, and the
                    // strategy is skipped.
                    val transition = request.baseTrackContents.getOrNull(
                        request.baseTrackContents.lastIndex - 1
                    )?.transition ?: TrackContentTransitionIOS.EMPTY
                    val mediaInfo = request.mediaPlayInfoList.getOrNull(
                        request.mediaPlayInfoList.lastIndex - 1
                    ) ?: return@forEach
                    transitionResult.removeAll {
                        it.mediaHashId == mediaInfo.hash
                    }
                    transitionResult.add(
                        TransitionMetaModel(
                            mediaHashId = mediaInfo.hash,
                            duration = transition.duration.timeUs,
                            meta = transition
                        )
                    )
                }
                TransitionApplyTypesIOS.ApplyStrategy.LEADING_FIRST_TO_LAST -> {
                    val transition = request.baseTrackContents.firstOrNull()?.transition ?: TrackContentTransitionIOS.EMPTY
                    // Covers every media item except the last. With 3 items, indices 0 and 1 get
                    // the first content's transition; a single item gets none.
                    for(i in 0 until request.mediaPlayInfoList.lastIndex) {
                        val mediaPlayInfo = request.mediaPlayInfoList[i]
                        transitionResult.removeAll {
                            it.mediaHashId == mediaPlayInfo.hash
                        }
                        transitionResult.add(
                            TransitionMetaModel(
                                mediaHashId = mediaPlayInfo.hash,
                                duration = transition.duration.timeUs,
                                meta = transition
                            )
                        )
                    }
                }
            }
        }
        return TransitionMetaConverter.Result(transitionResult)
    }
}
