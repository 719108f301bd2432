/*
 * Converts template tracks into motion metadata. Each base track that has an animation and a track
 * model with the same trackKey has its sticker animations gathered into one AnimationModel. A
 * TrackMotionMetaModel is then emitted, keyed by that model's mediaHashId. Results keep the order
 * of baseTrackContents. The listener sees each non-empty model before it is stored, and the
 * default listener does nothing.
 */
package unnamed

import android.annotation.SuppressLint
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.data.template.converter.model.TemplateTrackModel
import com.quavetia.stuckyi.data.template.converter.model.TrackContentsIOS
import com.quavetia.stuckyi.data.template.converter.model.TrackMotionMetaModel
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationData
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.AnimationType

class TrackMotionMapper(
    private val anchorConverter: AnimationListener = AnimationListener.noOpListener
) {
    data class Request(
        val mediaPlayInfoList: List<MediaPlayInfo>,
        val trackModels: List<TemplateTrackModel>,
        val baseTrackContents: List<TrackContentsIOS>
    )

    data class Result(
        val metaModels: List<TrackMotionMetaModel>
    )

    interface AnimationListener {
        /**
         * The body is empty by default, so an implementer overrides only the callback it needs.
         */
        fun onAnimationAdded(request: Request, index: Int, animationModel: AnimationModel) {}

        companion object {
            val noOpListener: AnimationListener = object : AnimationListener {}
        }
    }

    @SuppressLint("LongLogTag")
    fun convert(request: Request): Result {
        val metaModels = mutableListOf<TrackMotionMetaModel>()

        // A track at an index past the end of mediaPlayInfoList is skipped. For example, with two
        // media entries the third track yields nothing.
        request.baseTrackContents.forEachIndexed { index, track ->
            if (index >= request.mediaPlayInfoList.size) return@forEachIndexed

            val animation = track.animation ?: return@forEachIndexed
            // Only the first model with a matching trackKey is used, and a track with no match is
            // skipped.
            val model = request.trackModels.find { it.trackKey == track.trackKey } ?: return@forEachIndexed
            val animationModel = AnimationModel()

            animation.animations
                .filter { it.stickerID != null }
                .forEach {
                    val animationType: AnimationType
                    val animationAction: AnimationActionType
                    // valueOf may throw. An unknown type or a missing action drops only this
                    // entry, not the whole track.
                    try {
                        animationType = AnimationType.valueOf(it.type)
                        animationAction = it.animationActionType ?: return@forEach
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return@forEach
                    }
                    // Checked again to get a non-null value; the filter above has already dropped
                    // entries without a sticker ID.
                    val stickerID = it.stickerID ?: return@forEach
                    animationModel.addAnimationData(
                        AnimationData(
                            animationType,
                            animationAction,
                            it.duration.timeUs,
                            stickerID,
                            null
                        )
                    )
                }

            // A track whose entries were all dropped produces no metadata and no listener call.
            if (animationModel.isEmpty()) return@forEachIndexed

            // Runs before the meta model is added, so the listener gets the same animationModel
            // instance that goes into the result.
            anchorConverter.onAnimationAdded(request, index, animationModel)

            metaModels.add(
                TrackMotionMetaModel(
                    model.mediaHashId,
                    animationModel,
                    animation
                )
            )
        }

        return Result(metaModels)
    }
}
