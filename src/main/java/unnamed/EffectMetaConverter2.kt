/*
 * Turns a template's video effect contents into timed EffectMetaModel entries, with timing and
 * layer placement supplied by a pluggable AnchorConverter. convert builds one AnchorInfo per
 * content index and lets the converter prepare them in place. It then creates a base model for
 * each valid anchor through EffectMetaFactory and lets the converter return adjusted anchors,
 * whose times and layer overrides are copied onto those models. The results are sorted by layer
 * unless the converter keeps its own order, and gaps shorter than one frame are closed by changing
 * durations on the returned models. The hooks run in this fixed order, and each one sees the
 * anchor map as the previous step left it.
 */
package unnamed

import android.util.Log
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.stuckyi.data.sticker.EffectAdjustType
import com.quavetia.stuckyi.data.template.converter.model.EffectMetaModel
import com.quavetia.stuckyi.data.template.converter.model.PipContentsIOS
import com.quavetia.stuckyi.data.template.converter.model.TemplateIOS
import com.quavetia.stuckyi.data.template.converter.model.TemplateTrackModel
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition
import com.quavetia.stuckyi.data.template.converter.model.VideoEffectContentsIOS
import com.quavetia.stuckyi.data.template.converter.model.VideoEffectPropertyModel
import com.quavetia.stuckyi.media.model.DrawRatioType
import com.quavetia.stuckyi.media.model.EffectRenderType
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustItem

class EffectMetaConverter2(
    private val anchorConverter: AnchorConverter
) {
    /**
     * getTrackModel is called here only with TrackPosition.PIP, to find the media hash of the
     * layer an effect targets.
     */
    data class Request(
        val mediaPlayInfoList: List<MediaPlayInfo>,
        val templateMeta: TemplateIOS,
        val trackModels: List<TemplateTrackModel>,
        val pipModels: List<PipContentsIOS>?,
        val getTrackModel: (index: Int, position: TrackPosition) -> TemplateTrackModel,
        val styleContentsAnchorStore: StyleContentsManager?
    ) {
        /**
         * The index of each element in the returned list is the key for every map in convert, so
         * within one conversion the flag must not change.
         */
        fun getVideoEffectContents(sort: Boolean): List<VideoEffectContentsIOS> {
            return templateMeta.let {
                if (sort) {
                    it.videoEffectContentsSortByOrder
                } else {
                    it.videoEffectContents
                }
            }
        }
    }

    data class Result(
        val effectMetaModels: List<EffectMetaModel>
    )

    fun convert(request: Request): Result {
        /**
         * mutableMapOf keeps insertion order, so when no adjusted map is returned, output follows
         * content order.
         */
        val resultMap = mutableMapOf<Int, AnchorInfo>()
        /**
         * Holds only indices whose initial anchor was valid; an anchor for any other index finds
         * nothing here later and is dropped.
         */
        val effectMetaMap = mutableMapOf<Int, EffectMetaModel>()
        val effectMetaModels = mutableListOf<EffectMetaModel>()

        // 1. 准备阶段
        val contents = request.getVideoEffectContents(anchorConverter.isSortEnabled)
        /**
         * Every index gets an anchor, including invalid ones, so prepareAnchors sees the full set.
         */
        contents.forEachIndexed { index, _ ->
            // 先创建AnchorInfo
            resultMap[index] = anchorConverter.createAnchorInfo(request, index)
        }

        // 1.2 再调用子类的准备处理
        anchorConverter.prepareAnchors(request, resultMap)

        // 1.3 在前两步的基础上，创建初始EffectMeta
        contents.forEachIndexed { index, videoEffectContentsIOS ->
            val result = resultMap[index]
            if (result != null && !result.isInvalid()) {
                val targetObjectKey = videoEffectContentsIOS.targetObjectKey
                // null means the effect has no target, and -1 means pipModels is null or has no
                // matching identifier; a key matching the third PIP gives 2.
                val targetIndex = if (targetObjectKey != null) {
                    request.pipModels?.indexOfFirst { pipContentsIOS ->
                        pipContentsIOS.identifier == targetObjectKey
                    } ?: -1
                } else {
                    null
                }
                // Only a real index looks up the PIP track; both null and -1 leave mediaHashId
                // null.
                val mediaHashId = if (targetIndex != -1 && targetIndex != null) {
                    val trackModel = request.getTrackModel(targetIndex, TrackPosition.PIP)
                    trackModel.mediaHashId
                } else {
                    null
                }
                val effectMeta = EffectMetaFactory.createEffectMeta(
                    videoEffectContentsIOS,
                    result,
                    mediaHashId
                )
                effectMetaMap[index] = effectMeta
            }
        }

        // 2. 后处理阶段
        val adjustedAnchors = anchorConverter.adjustAnchors(request, resultMap)

        // 3. 组合数据
        // 3.1 把修改应用到初始的meta上
        (adjustedAnchors ?: resultMap).forEach { (index, anchor) ->
            if (anchor.isInvalid()) {
                // An invalid final anchor drops the effect from the output even when a base model
                // was already built.
                return@forEach
            }
            // Timing always comes from the final anchor; the layer falls back to the one
            // createEffectMeta chose when the final anchor has no reorder value.
            effectMetaMap[index]?.let { effectMeta ->
                effectMetaModels.add(
                    effectMeta.copy(
                        startPresentationTimeUs = anchor.startUs,
                        duration = anchor.durationUs,
                        targetLayerHierarchy = anchor.reorderLayerHierarchy
                            ?: effectMeta.targetLayerHierarchy
                    )
                )
            }
        }

        /**
         * With sorting enabled, the converter's order is kept; otherwise a stable sort by layer
         * places null layers with layer 0.
         */
        val sortedEffects = if (!anchorConverter.isSortEnabled) {
            effectMetaModels.sortedWith(LayerHierarchyComparator())
        } else {
            effectMetaModels
        }

        /**
         * An empty play list gives 0, so no effect with a non-negative end can be stretched to the
         * world end.
         */
        val worldEndTimeUs = request.mediaPlayInfoList.lastOrNull()?.worldEndTimeUs ?: 0L
        /**
         * Changes durations on the same model objects that are returned in Result.
         */
        extendDurationsToConnect(sortedEffects, worldEndTimeUs)

        return Result(sortedEffects)
    }

    /**
     * Within each layer, extends at most one effect so that it meets the next effect or the world
     * end when the gap is under one frame; effects with no layer are never touched.
     */
    private fun extendDurationsToConnect(
        effects: List<EffectMetaModel>,
        worldEndTimeUs: Long
    ) {
        val list = effects
            .filter { it.targetLayerHierarchy != null }

        // Groups keep input list order, so the first effect that qualifies in that order is the
        // one extended.
        list.groupBy { it.targetLayerHierarchy!! }.values.forEach { effectList ->
            val sortedEffects = effectList
            // 每个层级只延长第一个需要连接的特效
            for (effect in sortedEffects) {
                val end = effect.startPresentationTimeUs + effect.duration
                // The nearest qualifying start is chosen. A gap of 1 already counts as connected,
                // and gaps of a full frame or more are left open.
                val nextEffect = sortedEffects.filter { next ->
                    val delta = next.startPresentationTimeUs - end
                    // Example: an end of 1000, a candidate start of 1010 and a ONE_FRAME_DURATION
                    // above 10 give a delta of 10, which qualifies.
                    delta in 2..<TrimConstant.ONE_FRAME_DURATION
                }.minByOrNull { it.startPresentationTimeUs }

                if (null != nextEffect) {
                    val preEnd = effect.startPresentationTimeUs + effect.duration
                    // The effect then ends one unit before the next start: an effect starting at 0
                    // gets a duration of 1010 - 1 - 0 = 1009.
                    val newDuration = nextEffect.startPresentationTimeUs - 1 - effect.startPresentationTimeUs
                    effect.duration = newDuration
                    Log.d(
                        "EffectMetaConverter",
                        "extendDurationToConnectUnderOneFrame ${effect.id}, start:${effect.startPresentationTimeUs}, end:${effect.startPresentationTimeUs + effect.duration}, preEnd:$preEnd"
                    )
                    // Leaves this layer after one extension, whether that extension reached a
                    // neighbour or the world end.
                    break
                } else {
                    val delta = worldEndTimeUs - end
                    // Here a gap of 1 also qualifies, and the end lands exactly on worldEndTimeUs
                    // rather than one unit before it.
                    if (delta in 1..<TrimConstant.ONE_FRAME_DURATION) {
                        val preEnd = effect.startPresentationTimeUs + effect.duration
                        val newDuration = worldEndTimeUs - effect.startPresentationTimeUs
                        effect.duration = newDuration
                        Log.d(
                            "EffectMetaConverter",
                            "extendDurationToConnectUnderOneFrame to worldEnd ${effect.id}, start:${effect.startPresentationTimeUs}, end:${effect.startPresentationTimeUs + effect.duration}, preEnd:$preEnd"
                        )
                        break
                    }
                }
            }
        }
    }


    /**
     * isSortEnabled picks the content order and also decides whether convert re-sorts the models
     * by layer.
     */
    interface AnchorConverter {
        /**
         * 是否按order排序获取视频特效内容
         * */
        val isSortEnabled: Boolean

        fun createAnchorInfo(request: Request, index: Int): AnchorInfo

        /**
         * Runs after every anchor exists and before base models are built, so changes here decide
         * which indices get a model and what initial layer it has.
         */
        fun prepareAnchors(request: Request, anchorInfoMap: MutableMap<Int, AnchorInfo>) {

        }

        /**
         * Runs after base models exist; null makes convert reuse the input map with any in-place
         * changes, and a returned map only changes timing and layer for indices that already have
         * a model.
         */
        fun adjustAnchors(
            request: Request,
            anchorInfoMap: MutableMap<Int, AnchorInfo>
        ): Map<Int, AnchorInfo>? {
            return null
        }
    }

    object EffectMetaFactory {
        /**
         * Builds the base model: ratio and render layer come from the property, adjust items from
         * server properties or the property map, and speed from those items or from speedFactor.
         */
        fun createEffectMeta(
            effect: VideoEffectContentsIOS,
            anchorInfo: AnchorInfo,
            mediaHashId: Int?
        ): EffectMetaModel {
            val property = effect.property
            // A missing property or ratioType resolves as value 0.
            val data = property?.ratioType ?: 0
            var drawRatioType = DrawRatioType.fromValue(data)
            val renderLayer = EffectRenderType.fromLayerIndex(effect.renderLayer)
            val targetType = effect.targetType
            // A reorder layer on the initial anchor wins over the content's own order.
            val lineOrderIn = anchorInfo.reorderLayerHierarchy ?: effect.order
            var speed = 1f
            val items = mutableListOf<EffectAdjustItem>()

            run {
                // Non-empty server properties produce one item per entry and skip the sticker and
                // filter branches below.
                if (property?.serverPropertyMap.isNullOrEmpty().not()) {
                    property?.serverPropertyMap?.forEach { (_, serverProperty) ->
                        items.add(
                            EffectAdjustItem(
                                key = serverProperty.key,
                                type = parseSliderType(serverProperty.serverSliderType),
                                title = serverProperty.displayName,
                                value = serverProperty.currentValue,
                                defaultValue = serverProperty.defaultValue
                            )
                        )
                    }
                    return@run
                }

                // A null version takes the else branch, yet the model still records version 1 for
                // it.
                if (property?.version == 1) {
                    property?.intensity?.let { intensity ->
                        EffectAdjustItem(
                            key = VideoEffectPropertyModel.STICKER_KEY,
                            type = EffectAdjustItem.ItemType.SLIDER,
                            title = "",
                            value = intensity.toFloat(),
                            metaType = EffectAdjustItem.MetaType.SliderMeta
                        ).let {
                            items.add(it)
                        }
                    }
                } else {
                    // The raw value wins over currentValue; the sticker label leaves only this
                    // inner block, so the filter key is still read afterwards.
                    run sticker@{
                        property?.propertyMap?.get(VideoEffectPropertyModel.STICKER_KEY)?.value?.let {
                            EffectAdjustItem(
                                key = VideoEffectPropertyModel.STICKER_KEY,
                                type = EffectAdjustItem.ItemType.SLIDER,
                                title = "",
                                value = it.toFloat(),
                                metaType = EffectAdjustItem.MetaType.SliderMeta
                            ).let {
                                items.add(it)
                            }
                            return@sticker
                        }
                        property?.propertyMap?.get(VideoEffectPropertyModel.STICKER_KEY)?.currentValue?.let {
                            EffectAdjustItem(
                                key = VideoEffectPropertyModel.STICKER_KEY,
                                type = EffectAdjustItem.ItemType.SLIDER,
                                title = "",
                                value = it.toFloat(),
                                metaType = EffectAdjustItem.MetaType.SliderMeta
                            ).let {
                                items.add(it)
                            }
                        }
                    }
                }

                // The filter key uses the same value-then-currentValue preference, with
                // SliderMeta2 instead of SliderMeta.
                if (property?.version != 1) {
                    property?.propertyMap?.get(VideoEffectPropertyModel.FILTER_KEY)?.value?.let {
                        EffectAdjustItem(
                            key = VideoEffectPropertyModel.FILTER_KEY,
                            type = EffectAdjustItem.ItemType.SLIDER,
                            title = "",
                            value = it.toFloat(),
                            metaType = EffectAdjustItem.MetaType.SliderMeta2
                        ).let {
                            items.add(it)
                        }
                        return@run
                    }
                    property?.propertyMap?.get(VideoEffectPropertyModel.FILTER_KEY)?.currentValue?.let {
                        EffectAdjustItem(
                            key = VideoEffectPropertyModel.FILTER_KEY,
                            type = EffectAdjustItem.ItemType.SLIDER,
                            title = "",
                            value = it.toFloat(),
                            metaType = EffectAdjustItem.MetaType.SliderMeta2
                        ).let {
                            items.add(it)
                        }
                    }
                }
            }

            // Outside version 1, speed comes from the first SPEED item, which in this method can
            // only come from a server property; otherwise it stays 1.
            if (property?.version != 1) {
                items.find { it.type == EffectAdjustItem.ItemType.SPEED }?.run {
                    speed = this.value
                }
            } else {
                speed = property?.speedFactor ?: 1f
            }

            // 动画渲染在文字之后时，MEDIA 改用 SURFACE
            if (drawRatioType == DrawRatioType.MEDIA && renderLayer == EffectRenderType.AFTER_TEXT) {
                drawRatioType = DrawRatioType.SURFACE
            }

            // effect.anchor.mediaHashId is the effect's own anchor media, while the mediaHashId
            // argument is the PIP target's, and an empty item list is passed as null.
            return EffectMetaModel(
                effect.effectId,
                anchorInfo.startUs,
                anchorInfo.durationUs,
                effect.anchor.mediaHashId,
                renderLayer,
                speed,
                drawRatioType,
                lineOrderIn,
                null,
                null,
                property?.version ?: 1,
                targetType,
                mediaHashId,
                items.takeIf { it.isNullOrEmpty().not() }
            )
        }

        /**
         * Unknown or null types fall back to the same result as "none"; both speed names give the
         * same SPEED pairing, and only "button" passes 2.
         */
        fun parseSliderType(sliderType: String?): EffectAdjustItem.ItemType {
            return when (sliderType) {
                "templateMakerSpeed" -> EffectAdjustItem.toItemType(
                    EffectAdjustType.SPEED,
                    1
                )

                "none" -> EffectAdjustItem.toItemType(
                    EffectAdjustType.SLIDER,
                    1
                )

                "button" -> EffectAdjustItem.toItemType(
                    EffectAdjustType.BUTTON,
                    2
                )

                "speed" -> EffectAdjustItem.toItemType(
                    EffectAdjustType.SPEED,
                    1
                )

                else -> EffectAdjustItem.toItemType(EffectAdjustType.SLIDER, 1)
            }
        }
    }

    /**
     * Null layers compare as 0, so they sort before positive layers and, in a stable sort, keep
     * their order relative to layer 0.
     */
    private class LayerHierarchyComparator : Comparator<EffectMetaModel> {
        override fun compare(o1: EffectMetaModel, o2: EffectMetaModel): Int =
            compareValues(o1.targetLayerHierarchy ?: 0, o2.targetLayerHierarchy ?: 0)
    }
}
