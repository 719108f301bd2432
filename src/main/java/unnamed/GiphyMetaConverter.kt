/*
 * Turns a template's giphy entries into GiphyMetaModel objects, taking timing from a pluggable
 * AnchorConverter. convert makes two passes: first it builds an AnchorInfo for every index and
 * hands the whole map to onAnchorInfoCreated, then it converts each entry's animations, chromakey
 * and key frames. Entries whose AnchorInfo is null or invalid are skipped. The converter's hooks
 * can then change the animation model and the key-frame times for each entry.
 */
package unnamed

import android.graphics.Color
import android.util.Log
import com.quavetia.plugin.media.model.ChromakeyData
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.data.template.converter.model.GiphyContentIOS
import com.quavetia.stuckyi.data.template.converter.model.GiphyMetaModel
import com.quavetia.stuckyi.data.template.converter.model.TemplateIOS
import com.quavetia.stuckyi.data.template.converter.model.TemplateTrackModel
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationData
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.AnimationType
import com.quavetia.stuckyi.media.model.KeyFrameModel
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject

class GiphyMetaConverter(private val anchorConverter: AnchorConverter) {

    /**
     * Holds one model per entry that survived the anchor check, in content order.
     */
    data class Result(val giphyMetaModels: List<GiphyMetaModel>)

    data class Request(
        val mediaPlayInfoList: List<MediaPlayInfo>,
        val trackModels: List<TemplateTrackModel>,
        val getTrackModel: Function2<Int, TrackPosition, TemplateTrackModel>,
        val templateMeta: TemplateIOS,
        val styleContentsAnchorStore: StyleContentsManager?,
    ) {

        /**
         * The sorted list is used when anchoring is enabled; a missing list becomes empty, so
         * convert returns an empty Result.
         */
        fun getGiphyContents(isMediaAnchorConverter: Boolean): List<GiphyContentIOS> {
            return if (isMediaAnchorConverter) {
                templateMeta.giphyContentsSortByOrder
                    ?: emptyList()
            } else {
                templateMeta.giphyContents
                    ?: emptyList()
            }
        }
    }

    fun convert(request: Request): Result {
        val giphyMetaModels = ArrayList<GiphyMetaModel>()
        val giphyContents = request.getGiphyContents(anchorConverter.isAnchorEnabled())
        // LinkedHashMap keeps index order for onAnchorInfoCreated and stores null entries
        // explicitly, so every index is a key.
        val anchorInfoMap = LinkedHashMap<Int, AnchorInfo?>()
        for (idx in giphyContents.indices) {
            val anchorInfo = anchorConverter.createAnchorInfo(request, idx)
            anchorInfoMap[idx] = anchorInfo
        }
        // This hook sees all anchors before any of them is used, so it can adjust entries relative
        // to one another.
        anchorConverter.onAnchorInfoCreated(request, anchorInfoMap)
        for (idx: Int in giphyContents.indices) {
            val giphyContent = giphyContents[idx]
            val anchorInfo = anchorInfoMap[idx]
            // A skipped entry leaves a gap: the output can be shorter than the contents, and later
            // names keep the original index.
            if (anchorInfo == null || anchorInfo.isInvalid()) {
                Log.w("GiphyMetaConverter", "anchorInfo is null or empty. giphyId:${giphyContent.giphyID}. return.")
                continue
            }
            val start: Long = anchorInfo.startUs
            val durationUs: Long = anchorInfo.durationUs
            val animationIOS = giphyContent.animation
            // Created only once an animation has both a known action type and a known type, so it
            // stays null for an empty or fully unknown list.
            var animationModel: AnimationModel? = null
            if (animationIOS != null) {
                val animations = animationIOS.animations
                if (animations != null) {
                    for (animation in animations) {
                        val actionType: AnimationActionType? = animation.animationActionType
                        val animationType: AnimationType? = AnimationType.fromType(animation.type)
                        val parameter1 = animation.parameter_1
                        if (actionType != null && animationType != null) {
                            val animationData: AnimationData
                            if (animationModel == null) {
                                animationModel = AnimationModel()
                            }
                            animationData = AnimationData(
                                animationType,
                                actionType,
                                animation.duration.timeUs,
                                -1,
                                -1
                            )
                            if (parameter1 != null) {
                                val parameter1Float = parameter1.toFloat()
                                // randomShake takes parameter_1 as its speed directly; wave types
                                // map it by (p - 1) / 9, so 1 gives 0, 10 gives 1 and 5.5 gives
                                // 0.5; other types ignore it.
                                if (animationType == AnimationType.randomShake) {
                                    animationData.speed = parameter1Float
                                } else if (animationType.isWave()) {
                                    animationData.calculateSpeedRatioToSpeed((parameter1Float - 1) / 9f)
                                }
                            }
                            animationModel.addAnimationData(animationData)
                        }
                    }
                }
            }
            if (animationModel != null) {
                // The hook runs only when at least one animation was converted.
                anchorConverter.applyAnimation(request, idx, animationModel, anchorInfo)
            }
            val chromakeyDataModelIOS = giphyContent.chromakeyData
            var chromakeyData: ChromakeyData? = null
            if (chromakeyDataModelIOS != null) {
                // Elements 0 and 1 of position are mapped from the 0 to 1 range to -1 to 1 by 2x -
                // 1, so 0.25 becomes -0.5 and 1 becomes 1; a missing position gives 0 for both.
                val chromakeyTexturePosition =
                    chromakeyDataModelIOS.position?.let { 2f * it[0].toFloat() - 1 }
                        ?: 0f
                val chromakeyTextureSize = chromakeyDataModelIOS.position?.let { 2f * it[1].toFloat() - 1 }
                    ?: 0f
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse; a
                // missing colorString gives 0.
                val chromakeyColor =
                    chromakeyDataModelIOS.colorString?.let { Color.parseColor(it) }
                        ?: 0
                val chromakeyIntensity = chromakeyDataModelIOS.intensity ?: 0f
                val chromakeySoftness = chromakeyDataModelIOS.softness ?: 0f
                chromakeyData = ChromakeyData(
                    chromakeyTexturePosition,
                    chromakeyTextureSize,
                    chromakeyColor,
                    chromakeyIntensity,
                    chromakeySoftness
                )
            }
            val keyFrameModelIOSList = giphyContent.keyFrameList
            // Created lazily like animationModel, so a null or empty key-frame list leaves it
            // null.
            var keyFrameModel: KeyFrameModel? = null
            if (keyFrameModelIOSList != null) {
                for (keyFrameModelIOS in keyFrameModelIOSList) {
                    val keyFrameData: KeyFrameModel.KeyFrameData
                    if (keyFrameModel == null) {
                        keyFrameModel = KeyFrameModel()
                    }
                    val canvasTransform = keyFrameModelIOS.canvasTransform
                    val transform = keyFrameModelIOS.transform
                    // The rotation is converted from radians to degrees and its sign flipped, so
                    // pi / 2 becomes -90.
                    val degreeRotate: Float = Math.toDegrees(canvasTransform.rotate).toFloat() * -1
                    // One scale value is used for both axes.
                    val scale: Float = canvasTransform.scale.toFloat()
                    val transformModel = GLDisplayObject.Transform(
                        (transform.anchor[0]).toFloat(),
                        (transform.anchor[1]).toFloat(),
                        degreeRotate,
                        scale,
                        scale
                    )
                    // Each key-frame time goes through the converter, whose default returns it
                    // unchanged.
                    val time: Long = anchorConverter.adjustKeyFrameTime(
                        request,
                        idx,
                        keyFrameModelIOS.time.timeUs,
                        anchorInfo
                    )
                    keyFrameData = KeyFrameModel.KeyFrameData(transformModel, time)
                    keyFrameModel.keyFrameList.add(keyFrameData)
                }
            }

            // Uses the original content index, so entry 2 is named decorationImage_2 even if
            // earlier entries were skipped.
            val sp = "decorationImage_$idx"

            giphyMetaModels += GiphyMetaModel(
                giphyContent,
                start,
                durationUs,
                sp,
                animationModel,
                chromakeyData,
                keyFrameModel,
                anchorInfo.reorderLayerHierarchy
            )
        }
        return Result(giphyMetaModels)
    }

    /**
     * Implementations need only isAnchorEnabled and createAnchorInfo; the other three hooks
     * default to doing nothing or returning the time unchanged.
     */
    interface AnchorConverter {
        fun isAnchorEnabled(): Boolean

        fun createAnchorInfo(
            request: Request,
            idx: Int,
        ): AnchorInfo?

        fun onAnchorInfoCreated(
            request: Request,
            anchorInfoMap: Map<Int, AnchorInfo?>,
        ) {
        }

        fun applyAnimation(
            request: Request,
            idx: Int,
            animationModel: AnimationModel,
            anchorInfo: AnchorInfo,
        ) {
        }

        fun adjustKeyFrameTime(
            request: Request,
            idx: Int,
            keyFrameTime: Long,
            anchorInfo: AnchorInfo,
        ): Long {
            return keyFrameTime
        }
    }
}
