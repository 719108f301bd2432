/*
 * Turns a template's sticker contents into a list of StickerMetaModel. convert takes the z-order
 * sorted list when the anchor converter is enabled and the plain list otherwise. It asks the
 * converter for one AnchorInfo per list index and lets prepareAnchors adjust the whole map. It
 * then skips stickers whose anchor is missing or invalid and builds the rest through
 * StickerMetaFactory. The factory's callbacks send the animation and keyframe timing back to the
 * converter along with that sticker's index and anchor. Each sticker's animation, chromakey and
 * keyframe parts stay null when the source holds nothing usable for them.
 */
package unnamed

import android.graphics.Color
import android.util.Log
import com.quavetia.plugin.media.model.ChromakeyData
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.data.template.converter.model.StickerContentIOS
import com.quavetia.stuckyi.data.template.converter.model.StickerMetaModel
import com.quavetia.stuckyi.data.template.converter.model.TemplateIOS
import com.quavetia.stuckyi.data.template.converter.model.TemplateTrackModel
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition
import com.quavetia.stuckyi.media.model.AnimationData
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.AnimationType
import com.quavetia.stuckyi.media.model.KeyFrameModel
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import kotlin.comparisons.compareValues

/**
 * StickerMetaModel 변환기
 *
 * - 애니메이션, 크로마키, 키프레임 조합
 * - AnchorInfo 통합 지원
 */
class StickerMetaConverter(
    private val anchorConverter: AnchorConverter
) {
    /**
     * Hooks around anchor resolution. When isEnabled is false, stickers keep their unsorted
     * order, and the default bodies leave animations and keyframe times unchanged.
     */
    interface AnchorConverter {
        val isEnabled: Boolean

        /**
         * Receives the map only after every index has an entry, so one sticker's anchor can be
         * adjusted using the others.
         */
        fun prepareAnchors(
            request: Request,
            anchorInfoMap: MutableMap<Int, AnchorInfo>
        ) {
        }

        /**
         * Called once per index, in list order, before prepareAnchors.
         */
        fun getAnchorInfo(
            request: Request,
            stickerIndex: Int
        ): AnchorInfo

        fun applyAnimation(
            request: Request,
            stickerIndex: Int,
            animationModel: AnimationModel,
            anchorInfo: AnchorInfo
        ) {
        }

        /**
         * Maps each keyframe time in microseconds. The factory sorts keyframes by the returned
         * values, not the original ones.
         */
        fun mapKeyframeTime(
            request: Request,
            stickerIndex: Int,
            timeUs: Long,
            anchorInfo: AnchorInfo
        ): Long {
            return timeUs
        }
    }

    data class Request(
        val mediaPlayInfoList: List<MediaPlayInfo>,
        val trackModels: List<TemplateTrackModel>,
        val getTrackModel: (trackType: Int, trackPosition: TrackPosition) -> TemplateTrackModel,
        val templateMeta: TemplateIOS,
        val userStickerBasePath: String,
        val styleContentsAnchorStore: StyleContentsManager?
    ) {
        /**
         * A null list becomes empty, so convert then returns a Result with no models.
         */
        fun getStickerContents(useZOrder: Boolean): List<StickerContentIOS> {
            return if (useZOrder) {
                templateMeta.stickerContentsSortByOrder ?: emptyList()
            } else {
                templateMeta.stickerContents ?: emptyList()
            }
        }
    }

    data class Result(
        val stickerMetaModels: List<StickerMetaModel>
    )

    /**
     * 스티커 메타 변환 수행
     *
     * AnchorInfo를 통합하여 처리합니다
     */
    fun convert(request: Request): Result {
        val stickerMetaModels = mutableListOf<StickerMetaModel>()
        /**
         * The flag also fixes which sticker each index refers to, both for the converter and for
         * the tag suffix.
         */
        val stickerContentList = request.getStickerContents(anchorConverter.isEnabled)
        val anchorInfoByStickerIndex = stickerContentList
            .withIndex()
            .associateTo(mutableMapOf()) { (index, _) ->
                index to anchorConverter.getAnchorInfo(request, index)
            }
        anchorConverter.prepareAnchors(request, anchorInfoByStickerIndex)

        // 각 스티커 정보 변환
        stickerContentList.withIndex().forEach { (index, stickerContent) ->
            val anchorInfo = anchorInfoByStickerIndex[index]
            // A skipped sticker does not shift the indices. If index 1 is skipped, the tags are
            // decorationImage_0 and decorationImage_2.
            if (anchorInfo == null || anchorInfo.isInvalid()) {
                Log.w(TAG, "anchorInfo is null or empty. sticker id:${stickerContent.stickerId}. return.")
                return@forEach
            }

            // The lambdas capture this sticker's index and anchor, so the converter hooks see the
            // same values used for timing.
            val stickerMeta = StickerMetaFactory.create(
                sticker = stickerContent,
                index = index,
                anchorInfo = anchorInfo,
                executeAnimationDuration = { animationModel ->
                    anchorConverter.applyAnimation(request, index, animationModel, anchorInfo)
                },
                executeKeyframeTime = { originalTimeUs ->
                    anchorConverter.mapKeyframeTime(request, index, originalTimeUs, anchorInfo)
                }
            )
            stickerMetaModels.add(stickerMeta)
        }

        return Result(stickerMetaModels)
    }

    object StickerMetaFactory {
        fun create(
            sticker: StickerContentIOS,
            index: Int,
            anchorInfo: AnchorInfo,
            executeAnimationDuration: (AnimationModel) -> Unit,
            executeKeyframeTime: (Long) -> Long
        ): StickerMetaModel {
            val animationModel = createAnimationModel(sticker, executeAnimationDuration)
            val chromakeyData = createChromakeyData(sticker)
            val keyFrameModel = createKeyframeModel(sticker, executeKeyframeTime)

            // Start and duration come from the anchor, not from the sticker content, and the tag
            // is the prefix plus the list index.
            return StickerMetaModel(
                meta = sticker,
                startPresentationTimeUs = anchorInfo.startUs,
                duration = anchorInfo.durationUs,
                tag = "$STICKER_NAME_PREFIX$index",
                animationModel = animationModel,
                chromakeyData = chromakeyData,
                keyFrameModel = keyFrameModel,
                targetLayerHierarchy = anchorInfo.reorderLayerHierarchy
            )
        }

        private fun createKeyframeModel(
            stickerContent: StickerContentIOS,
            executeKeyframeTime: (Long) -> Long
        ): KeyFrameModel? {
            // The model is created on the first keyframe, so a null or empty keyFrameList returns
            // null.
            var keyFrameModel: KeyFrameModel? = null
            stickerContent.keyFrameList?.forEach {
                val keyFrameModel = keyFrameModel ?: KeyFrameModel().also { keyFrameModel = it }
                val canvasTransform = it.canvasTransform
                val transform = it.transform
                keyFrameModel.keyFrameList.add(
                    KeyFrameModel.KeyFrameData(
                        GLDisplayObject.Transform(
                            normalizedCenterX = transform.anchor[0].toFloat(),
                            normalizedCenterY = transform.anchor[1].toFloat(),
                            rotation = -1f * Math.toDegrees(canvasTransform.rotate).toFloat(),
                            scaleX = canvasTransform.scale.toFloat(),
                            scaleY = canvasTransform.scale.toFloat()
                        ),
                        startPresentationTime = executeKeyframeTime(it.time.timeUs)
                    )
                )
                // Sorting after each add keeps the list in ascending mapped time. The stable sort
                // keeps keyframes with equal times in insertion order.
                keyFrameModel.keyFrameList?.takeIf { it.size > 1 }?.sortWith(KeyFrameTimeComparator)
            }

            return keyFrameModel
        }

        private fun createAnimationModel(
            stickerContent: StickerContentIOS,
            executeAnimationDuration: (AnimationModel) -> Unit
        ): AnimationModel? {
            // Entries with an unknown type or a null action type are dropped. If none remain, the
            // model stays null and the duration callback never runs.
            var animationModel: AnimationModel? = null
            stickerContent.animation?.animations?.forEach {
                val actionType = it.animationActionType
                val animationType = AnimationType.fromValue(it.type)
                val parameter1 = it.parameter_1

                if (actionType != null && animationType != null) {
                    val cachedAnimationModel = animationModel ?: AnimationModel().also { animationModel = it }
                    val animationData = AnimationData(
                        type = animationType,
                        actionType = actionType,
                        duration = it.duration.timeUs,
                        id = -1,
                        categoryId = -1
                    )

                    // For randomShake, parameter_1 is used as the speed directly. For wave types
                    // it is rescaled by (speed - 1) / 9, so 1 gives 0, 5.5 gives 0.5 and 10 gives
                    // 1. Other types ignore it.
                    parameter1?.let { param ->
                        val speed = param.toFloat()
                        when (animationType) {
                            AnimationType.randomShake -> animationData.speed = speed
                            else -> {
                                if (animationType.isWave()) {
                                    animationData.calculateSpeedRatioToSpeed((speed - 1) / 9)
                                }
                            }
                        }
                    }

                    cachedAnimationModel.addAnimationData(animationData)
                }
            }

            // The callback runs once, after all animation data has been added, so the converter
            // sees the complete model.
            animationModel?.let { executeAnimationDuration.invoke(it) }
            return animationModel
        }

        /**
         * Position components are mapped from 0..1 to -1..1 by 2x - 1, so 0.75 becomes 0.5.
         * Missing values fall back to 0. Color.parseColor throws IllegalArgumentException for an
         * unknown color string.
         */
        private fun createChromakeyData(stickerContent: StickerContentIOS): ChromakeyData? {
            return stickerContent.chromakeyData?.let { chroma ->
                with(chroma) {
                    ChromakeyData(
                        position?.get(0)?.toFloat()?.run { times(2).minus(1) } ?: 0f,
                        position?.get(1)?.toFloat()?.run { times(2).minus(1) } ?: 0f,
                        colorString?.let { Color.parseColor(it) } ?: 0,
                        intensity ?: 0f,
                        softness ?: 0f
                    )
                }
            }
        }

        /**
         * Orders keyframes by startPresentationTime, ascending.
         */
        private object KeyFrameTimeComparator
            : Comparator<KeyFrameModel.KeyFrameData> {
            override fun compare(o1: KeyFrameModel.KeyFrameData, o2: KeyFrameModel.KeyFrameData): Int {
                return compareValues(o1.startPresentationTime, o2.startPresentationTime)
            }
        }
    }

    companion object {
        private const val TAG = "StickerMetaConverter"
        /**
         * Joined with the list index to form each model's tag.
         */
        private const val STICKER_NAME_PREFIX = "decorationImage_"
    }
}
