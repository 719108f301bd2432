/*
 * Turns a request's template text contents into TextMetaModel entries. Convert picks the text
 * list, gathers one AnchorInfo per index, lets the AnchorConverter adjust the whole map through
 * prepareAnchors, then builds each model through TextMetaFactory. The factory gets callbacks so
 * the converter can rewrite animation durations and keyframe times. Texts whose anchor info is
 * missing or invalid are logged and skipped, so result positions need not match text indices.
 */
package unnamed

import android.util.Log
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.data.template.converter.model.TemplateIOS
import com.quavetia.stuckyi.data.template.converter.model.TemplateTrackModel
import com.quavetia.stuckyi.data.template.converter.model.TextContentsIOS
import com.quavetia.stuckyi.data.template.converter.model.TextMetaModel
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition
import com.quavetia.stuckyi.media.model.AnimationData
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.AnimationType
import com.quavetia.stuckyi.media.model.KeyFrameModel
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject

class TextMetaConverter(
    private val anchorConverter: AnchorConverter
) {
    fun convert(request: Request): Result {
        val textMetaModelList: MutableList<TextMetaModel> = mutableListOf()
        // When anchors are enabled the list sorted by order is used; every index i below refers to
        // this chosen list.
        val textContents = request.getTextContents(anchorConverter.isEnabled)
        // 1. anchorInfoMap 수집
        val anchorInfoMap = mutableMapOf<Int, AnchorInfo>()
        // Anchor info is gathered for all texts before any model is built, so prepareAnchors sees
        // the full map.
        textContents.forEachIndexed { i, _ ->
            anchorInfoMap[i] = anchorConverter.getAnchorInfo(request, i)
        }
        // 2. 전처리
        anchorConverter.prepareAnchors(request, anchorInfoMap)
        // 3. createTextMeta
        textContents.forEachIndexed { i, text ->
            val anchorInfo = anchorInfoMap[i]
            // Entries that prepareAnchors removed or that report invalid are skipped here, not
            // thrown.
            if (anchorInfo != null && !anchorInfo.isInvalid()) {
                // The lambdas capture request, i and anchorInfo, so the factory needs no knowledge
                // of anchors.
                val textMeta = TextMetaFactory.create(
                    text = text,
                    i = i,
                    anchorInfo = anchorInfo,
                    executeAnimationDuration = { anchorConverter.applyAnimationDuration(request, i, it, anchorInfo) },
                    executeKeyframeTime = { anchorConverter.applyKeyframeTime(request, i, it, anchorInfo) }
                )
                textMetaModelList.add(textMeta)
            } else {
                Log.w("TextMetaConverter","anchorInfo is null or empty. text key:${text.styleData.key}. return.")
            }
        }
        return Result(textMetaModelList)
    }

    /**
     * Everything the AnchorConverter may read when computing or adjusting anchors for a text.
     */
    data class Request(
        val mediaPlayInfoList: List<MediaPlayInfo>,
        val trackModels: List<TemplateTrackModel>,
        val getTrackModel: (Int, TrackPosition) -> TemplateTrackModel,
        val templateMeta: TemplateIOS,
        val styleContentsAnchorStore: StyleContentsManager?
    ) {
        fun getTextContents(anchorEnabled: Boolean): List<TextContentsIOS> {
            return if (anchorEnabled) templateMeta.textContentsSortByOrder else templateMeta.textContents
        }
    }

    data class Result(
        val textMetaModels: List<TextMetaModel>
    )

    /**
     * Hooks with defaults: only isEnabled and getAnchorInfo must be implemented.
     */
    interface AnchorConverter {
        val isEnabled: Boolean
        /**
         * Default does nothing; an implementation may edit or remove map entries before models are
         * built.
         */
        fun prepareAnchors(request: Request, anchorInfoMap: MutableMap<Int, AnchorInfo>) {}
        fun getAnchorInfo(request: Request, i: Int): AnchorInfo
        /**
         * Default returns the keyframe time unchanged.
         */
        fun applyKeyframeTime(request: Request, i: Int, time: Long, anchorInfo: AnchorInfo): Long { return time }
        fun applyAnimationDuration(request: Request, i: Int, animationModel: AnimationModel, anchorInfo: AnchorInfo) {}
    }

    object TextMetaFactory {
        fun create(
            text: TextContentsIOS,
            i: Int,
            anchorInfo: AnchorInfo,
            executeAnimationDuration: (AnimationModel) -> Unit,
            executeKeyframeTime: (Long) -> Long
        ): TextMetaModel {
            val animationModelIOS = text.animation?.animations
            var animationModel: AnimationModel? = null
            // AnimationModel is created only on the first usable entry, so it stays null when
            // there are none.
            if (text.animation != null && animationModelIOS != null) {
                for (animate in animationModelIOS) {
                    val actionType = animate.animationActionType
                    val type = AnimationType.fromValue(animate.type)
                    val parameter1 = animate.parameter_1
                    // Entries with a null action type or a type that fromValue does not map are
                    // dropped.
                    if (actionType != null && type != null) {
                        if (animationModel == null) animationModel = AnimationModel()
                        val aniData = AnimationData(
                            type,
                            actionType,
                            animate.duration.timeUs,
                            -1,
                            -1
                        )
                        parameter1?.toFloat()?.let { v ->
                            if (type == AnimationType.randomShake) {
                                aniData.speed = v
                            } else if (type.isWave()) {
                                // Maps the parameter onto a ratio, so 1 gives 0 and 10 gives 1.
                                aniData.calculateSpeedRatioToSpeed((v - 1f) / 9f)
                            }
                        }
                        animationModel.addAnimationData(aniData)
                    }
                }
            }
            // 동적 애니메이션 드로잉 타임 변경
            animationModel?.also(executeAnimationDuration)


            var keyFrameModel: KeyFrameModel? = null
            // A null or empty keyframe list leaves keyFrameModel null.
            text.keyFrameList?.forEach { keyFrame ->
                if (keyFrameModel == null) keyFrameModel = KeyFrameModel()
                val canvasTransform = keyFrame.canvasTransform
                val transform = keyFrame.transform
                // Rotation is converted from radians to negated degrees (π/2 becomes -90), and one
                // scale serves both axes.
                val transformModel = GLDisplayObject.Transform(
                    transform.anchor[0].toFloat(),
                    transform.anchor[1].toFloat(),
                    Math.toDegrees(canvasTransform.rotate).toFloat() * -1,
                    canvasTransform.scale.toFloat(),
                    canvasTransform.scale.toFloat(),
                )
                // The time is passed through applyKeyframeTime before it is stored.
                val time = executeKeyframeTime(keyFrame.time.timeUs)
                val keyFrameData = KeyFrameModel.KeyFrameData(
                    transformModel,
                    time
                )
                keyFrameModel?.apply {
                    keyFrameList.add(keyFrameData)
                    // Sorting after each insert keeps the list in ascending time order.
                    if (keyFrameList.size > 1) keyFrameList.sortWith(KeyFrameTimeComparator())
                }
            }
            // Start and duration come from the anchor info, not the text; the layer name uses
            // index i.
            return TextMetaModel(
                text,
                anchorInfo.startUs,
                anchorInfo.durationUs,
                "decorationText_$i",
                animationModel,
                keyFrameModel,
                text.keyFrameList?.find { it.viewSize != null },
                anchorInfo.reorderLayerHierarchy
            )
        }

        private class KeyFrameTimeComparator : Comparator<KeyFrameModel.KeyFrameData> {
            override fun compare(o1: KeyFrameModel.KeyFrameData, o2: KeyFrameModel.KeyFrameData): Int {
                return compareValues(o1.startPresentationTime, o2.startPresentationTime)
            }
        }
    }
}
