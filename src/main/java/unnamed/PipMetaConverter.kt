/*
 * Turns the picture-in-picture entries of an imported template into PipMetaModel objects that
 * playback can use. convert makes two passes over the same pip list. The first pass asks the
 * AnchorConverter for each entry's AnchorInfo and then lets it prepare all of them together. The
 * second pass uses that info to work out anchor media, timing, track data, transform, chromakey,
 * key frames, animation and voice-change path for each entry. Request bundles the inputs and
 * lookup functions, and Result2 wraps the output list. Entries that fail a check are logged and
 * dropped; the rest of the conversion goes on.
 */
package unnamed

import android.graphics.Color
import android.graphics.RectF
import android.util.Log
import com.quavetia.plugin.media.codec.common.FillMode
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.ChromakeyData
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.PipTransform
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.data.template.converter.model.AnimationDataIOS
import com.quavetia.stuckyi.data.template.converter.model.PipContentsIOS
import com.quavetia.stuckyi.data.template.converter.model.PipMetaModel
import com.quavetia.stuckyi.data.template.converter.model.ProjectAnchorSourceModelIOS
import com.quavetia.stuckyi.data.template.converter.model.TemplateIOS
import com.quavetia.stuckyi.data.template.converter.model.TemplateTrackModel
import com.quavetia.stuckyi.data.template.converter.model.TrackContentsIOS
import com.quavetia.stuckyi.data.template.converter.model.TrackMotionMetaModel
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition
import com.quavetia.stuckyi.data.template.converter.model.FilterMetaModel
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationData
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.AnimationType
import com.quavetia.stuckyi.media.model.KeyFrameModel
import com.quavetia.stuckyi.media.model.PipMaskData
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject

/**
 * The only state is the injected AnchorConverter, and everything else in convert is local, so each
 * call starts from empty maps and lists.
 */
class PipMetaConverter(private val anchorConverter: AnchorConverter) {

    /**
     * Strategy that supplies anchor timing for each pip index. convert calls getAnchorInfo for
     * every entry that passes the checks, then prepareAnchors once, then convertKeyFrameTime and
     * applyAnimation for each entry during the second pass. By default prepareAnchors and
     * applyAnimation do nothing and convertKeyFrameTime returns the time unchanged.
     */
    interface AnchorConverter {

        /**
         * Chooses whether pipContentsSortByOrder or pipContents is read, and also whether an
         * anchor index past the end of the media list rejects an entry.
         */
        fun isSortByOrder(): Boolean

        /**
         * Receives the map filled in the first pass, keyed by pip index, so an implementation can
         * change entries relative to one another before the second pass reads them.
         */
        fun prepareAnchors(request: Request, anchorInfoMap: MutableMap<Int, AnchorInfo>) = Unit

        /**
         * index is the position in the list returned by getPipContents, not a track index.
         */
        fun getAnchorInfo(request: Request, index: Int): AnchorInfo

        fun applyAnimation(request: Request, index: Int, animationModel: AnimationModel, anchorInfo: AnchorInfo) = Unit

        /**
         * keyFrameTime is the key frame's own time in microseconds; the result becomes the key
         * frame's startPresentationTime.
         */
        fun convertKeyFrameTime(request: Request, index: Int, keyFrameTime: Long, anchorInfo: AnchorInfo): Long = keyFrameTime
    }

    /**
     * Both passes walk the same pipContents list, so pipIndex in the second pass matches the keys
     * of anchorInfoMap. The output keeps pipContents order, with skipped entries left out.
     */
    fun convert(request: Request): Result2 {
        val outPipMetaList = ArrayList<PipMetaModel>()
        val pipContents = request.getPipContents(isSortByOrder = anchorConverter.isSortByOrder())
        val baseMediaPlayInfoList: List<MediaPlayInfo> = request.getMediaPlayInfos()
        // A single out-of-range renderOrder sets every non-effect entry to -1, not just the
        // offending one. For example, if one entry has -5, all entries get -1 unless they are
        // effect sources.
        val hasInvalidRenderOrder = pipContents.any { pipContentsIOS ->
            pipContentsIOS.renderOrder.let { 0 <= it && it <= TrimType.Pip.maxHierarchy }.not()
        }
        // Maps each pip identifier to the range from its unshifted start to start plus duration.
        // The map grows across the loop, so each entry is checked against every earlier one. A
        // repeated identifier overwrites its earlier range.
        var currentLastStartOfEnd = mutableMapOf<String, LongRange>()
        // An index that the first pass skips gets no entry here, and the second pass treats a
        // missing entry as a reason to skip.
        val anchorInfoMap: MutableMap<Int, AnchorInfo> = mutableMapOf()

        // Runs the same rejection checks as the second pass, so both passes accept exactly the
        // same indices.
        pipContents.forEachIndexed inner@{ index: Int, content: PipContentsIOS ->

            val curAnchorIndex = request.getTrackModels().indexOfFirst { it.trackKey == content.anchorTrackKey }
            val mediaSize = baseMediaPlayInfoList.size
            // The beyond-media check applies only in unsorted mode. In sorted mode such an index
            // passes here, getOrNull later yields null, and the anchor media is then found by
            // time. An index of -1 means no track has the anchor key.
            when {
                anchorConverter.isSortByOrder().not() && curAnchorIndex >= mediaSize -> {
                    Log.w(TAG, "anchorIndex >= baseMediaPlayInfoList.size. pipIndex:$index, return.")
                    return@inner
                }
                curAnchorIndex == -1 -> {
                    Log.w(TAG, "no match anchorMedia.")
                    return@inner
                }
            }

            val anchorInfo: AnchorInfo = anchorConverter.getAnchorInfo(request, index)
            anchorInfoMap[index] = anchorInfo
        }

        // Called only after every accepted index has its AnchorInfo, so implementations see the
        // whole set at once.
        anchorConverter.prepareAnchors(request, anchorInfoMap)

        pipContents.forEachIndexed inner@{ pipIndex: Int, content: PipContentsIOS ->

            val curAnchorIndex = request.getTrackModels().indexOfFirst { it.trackKey == content.anchorTrackKey }
            val mediaSize = baseMediaPlayInfoList.size
            when {
                anchorConverter.isSortByOrder().not() && curAnchorIndex >= mediaSize -> {
                    Log.w(TAG, "anchorIndex >= baseMediaPlayInfoList.size. pipIndex:$pipIndex, return.")
                    return@inner
                }
                curAnchorIndex == -1 -> {
                    Log.w(TAG, "no match anchorMedia.")
                    return@inner
                }
            }

            // Null when curAnchorIndex is past the end of the list, which can only happen in
            // sorted mode.
            val baseMedia: MediaPlayInfo? = baseMediaPlayInfoList.getOrNull(curAnchorIndex)
            var anchorMediaHashId: Int? = baseMedia?.hash

            val anchorInfo: AnchorInfo? = anchorInfoMap[pipIndex]
            // Covers indices the first pass skipped, as well as any info that isInvalid reports,
            // possibly after prepareAnchors has run.
            if (anchorInfo == null || anchorInfo.isInvalid()) {
                Log.w(TAG, "anchorInfo is null or empty. pipIndex:$pipIndex. return.")
                return@inner
            }

            // Without an anchor media, or with a global duration anchor, take the media playing at the anchor's start
            val durationAnchorTypeEnum = content.anchorSource?.durationAnchorTypeEnum
            if (null == anchorMediaHashId || ProjectAnchorSourceModelIOS.AnchorType.GLOBAL == durationAnchorTypeEnum) {
                // Bounds are inclusive, so at a boundary shared by two media the one listed first
                // wins. For example, with A covering 0 to 5,000,000 and B covering 5,000,000 to
                // 9,000,000, a start of 5,000,000 picks A. If no media contains the start, the pip
                // is dropped.
                val playInfo = baseMediaPlayInfoList.firstOrNull { it.offsetTimeUs <= anchorInfo.startUs && anchorInfo.startUs <= it.worldEndTimeUs } ?: return@inner
                anchorMediaHashId = playInfo.hash
            }

            var start = anchorInfo.startUs
            var duration = anchorInfo.durationUs

            // Shift by one microsecond when another pip ends exactly where this one starts
            val key = pipContents[pipIndex].identifier
            // The range is stored before any shift, and LongRange.last equals start plus duration.
            // The entry's own key is excluded from the comparison below.
            currentLastStartOfEnd[key] = LongRange(start, start + duration)
            val overExist = currentLastStartOfEnd.entries.filter { it.key != key }.any { it.value.last == start }
            // Example: an earlier pip spans 0 to 3,000,000 and this one starts at 3,000,000. It
            // becomes start 3,000,001 with duration reduced by 1, so its end time stays the same.
            if (overExist) {
                start += 1L
                duration -= 1L
            }

            // Matches by object identity first and falls back to matching trackKey.
            val tmpPipContents = pipContents.getOrNull(pipIndex)?.trackContentsIOS
            val trackIndex = request.getPipTrackContents().indexOfFirst { it === tmpPipContents }
                .let { index ->
                    when (index) {
                        -1 -> request.getPipTrackContents().indexOfFirst { it.trackKey == tmpPipContents?.trackKey }
                        else -> index
                    }
                }
            // The track index and PIP position are passed to the caller-supplied lookup, which
            // yields the path, type, hash and flags used in the model.
            val trackData = request.getTrackModelFunction().invoke(trackIndex, TrackPosition.PIP)

            // A track with no selected path cannot be played, so the entry is dropped with an
            // error log.
            val resPath = trackData.selectedPath ?: run {
                Log.e(TAG, "no selected pip contents")
                return@inner
            }
            // Maps with 2x − 1: 0 becomes -1, 0.5 becomes 0, and 1 becomes 1.
            val translationX = (content.translation[0] * 2.0 - 1.0).toFloat()
            val translationY = (content.translation[1] * 2.0 - 1.0).toFloat()
            // The source has a single scale value, so both axes are scaled equally.
            val scaleX = content.scale
            val scaleY = content.scale
            // Negates the sign and converts radians to degrees: π/2 becomes -90.
            val rotation = Math.toDegrees(content.rotation * -1.0).toFloat()
            val flipHorizontal = content.flip
            // Crop edges are copied as they are, without any normalization.
            val cropBox = RectF(
                content.cropLeft.toFloat(),
                content.cropTop.toFloat(),
                content.cropRight.toFloat(),
                content.cropBottom.toFloat(),
            )
            val transform = PipTransform(
                scaleX = scaleX,
                scaleY = scaleY,
                translationX = translationX,
                translationY = translationY,
                rotation = rotation,
                flipHorizontal = flipHorizontal,
                cropBox = cropBox,
            )
            val renderOrder = when (hasInvalidRenderOrder) {
                true -> -1
                false -> content.renderOrder
            }
            // Missing fields fall back to zero values: a missing position centers at 0, a missing
            // color becomes 0, and missing intensity or softness become 0f. Positions use the same
            // 2x − 1 mapping as translation.
            val chromakeyData = content.chromakeyData?.let {
                ChromakeyData(
                    translateX = it.position?.get(0)?.toFloat()?.let { it * 2f - 1f } ?: 0f,
                    translateY = it.position?.get(1)?.toFloat()?.let { it * 2f - 1f } ?: 0f,
                    color = it.colorString?.let { Color.parseColor(it) } ?: 0,
                    intensity = it.intensity ?: 0f,
                    softness = it.softness ?: 0f,
                )
            }

            // Created on the first key frame, so it stays null when the list is null or empty and
            // the model then gets no key frames. Each key frame takes its center from
            // transform.anchor and its rotation and scale from canvasTransform.
            var keyFrameGroup: KeyFrameModel? = null
            for (keyFrame in content.keyFrameList ?: emptyList()) {
                (keyFrameGroup ?: KeyFrameModel().also { keyFrameGroup = it }).keyFrameList.add(
                    KeyFrameModel.KeyFrameData(
                        transform = GLDisplayObject.Transform(
                            normalizedCenterX = keyFrame.transform.anchor[0].toFloat() * 2f - 1f,
                            normalizedCenterY = keyFrame.transform.anchor[1].toFloat() * 2f - 1f,
                            rotation = Math.toDegrees(keyFrame.canvasTransform.rotate).toFloat() * -1f,
                            scaleX = keyFrame.canvasTransform.scale.toFloat(),
                            scaleY = keyFrame.canvasTransform.scale.toFloat(),
                            cropInfo = keyFrame.cropInfo?.let {
                                // Built only when cropInfo is present, but its values come from
                                // the key frame's crop edge fields.
                                RectF(
                                    keyFrame.cropLeft.toFloat(),
                                    keyFrame.cropTop.toFloat(),
                                    keyFrame.cropRight.toFloat(),
                                    keyFrame.cropBottom.toFloat(),
                                )
                            }
                        ),
                        startPresentationTime = anchorConverter.convertKeyFrameTime(request, pipIndex, keyFrame.time.timeUs, anchorInfo)
                    )
                )
            }

            // Only animation items with a stickerID are kept. applyAnimation runs after all items
            // are added, and the model is paired with the track's mediaHashId and the raw
            // animation data.
            val trackMotionMetaModel: TrackMotionMetaModel? = content.animation?.let {
                val animationModel = AnimationModel().apply {
                    it.animations
                        .filter { item: AnimationDataIOS -> item.stickerID != null }
                        .forEach inner@{ innerIt ->
                            val animationType: AnimationType
                            val animationActionType: AnimationActionType
                            // The nearest label named inner is this forEach, so each return@inner
                            // here skips only the current animation item. An unknown type throws
                            // from fromType, and a null action type also skips the item.
                            try {
                                animationType = AnimationType.fromType(innerIt.type)
                                animationActionType = innerIt.animationActionType ?: return@inner
                            } catch (e: Exception) {
                                e.printStackTrace()
                                return@inner
                            }
                            addAnimationData(
                                AnimationData(
                                    animationType,
                                    animationActionType,
                                    innerIt.duration.timeUs,
                                    innerIt.stickerID ?: return@inner,
                                    null
                                )
                            )
                        }
                }
                anchorConverter.applyAnimation(request, pipIndex, animationModel, anchorInfo)
                TrackMotionMetaModel(trackData.mediaHashId, animationModel, it)
            }

            // -1 means no voice change; the path is built only when an id exists, using the
            // version supplied by the request's function.
            val voiceChangeAssetId: Long? = content.voiceChangeAssetId.takeUnless { it == -1L }
            val voiceChangeAssetLocalPath = voiceChangeAssetId?.let { VoiceChangerStore.buildPath(voiceChangeAssetId, request.getVoiceChangeAssetVersionFunction().invoke(voiceChangeAssetId)) }

            // The filter is set only when it has a filterId. The fill mode is always
            // PRESERVE_ASPECT_CROP.
            val pipMeta = PipMetaModel(
                iosMetaIndex = trackData.iosMetaIndex,
                selectedPath = resPath,
                mediaType = trackData.type,
                startPresentationTimeUs = start,
                duration = duration,
                anchorMediaHash = anchorMediaHashId,
                pipTransform = transform,
                filter = content.filter?.let { FilterMetaModel(it.filterId ?: return@let null, it.intensity, trackData.mediaHashId) },
                blendType = StickerItem.BlendType.fromIosName(content.blendingType),
                blendOpacity = content.opacity.toFloat(),
                maskData = PipMaskData.fromMaskDataIOS(content.maskData, content.originRatio),
                targetLayerHierarchy = content.order,
                renderOrder = when (content.isEffectSource) {
                    // Effect sources use the anchor's reorderLayerHierarchy, or their own order if
                    // that is null, and ignore the invalid-order fallback.
                    true -> anchorInfo.reorderLayerHierarchy ?: content.order
                    else -> renderOrder
                },
                surfaceSize = request.getSurfaceSize(),
                originRatio = content.originRatio,
                fillMode = FillMode.PRESERVE_ASPECT_CROP,
                isEffectSource = content.isEffectSource,
                chromakeyData = chromakeyData,
                trackContents = content.trackContentsIOS,
                templateDisableCalcCrop = false,
                keyFrameModel = keyFrameGroup,
                customFilter = content.customFilter?.toImageDetailParam(),
                motionMetaModel = trackMotionMetaModel,
                isCutoff = trackData.isCutoff,
                contentTargetType = trackData.validContentTargetType,
                voiceChangeAssetId = voiceChangeAssetId,
                voiceChangeAssetPath = voiceChangeAssetLocalPath
            )
            outPipMetaList.add(pipMeta)
        }

        // May be empty when there are no pip contents or every entry was skipped.
        return Result2(pipMetaModels = outPipMetaList)
    }

    /**
     * Immutable bundle of convert's inputs, exposed through getters. The two function-typed fields
     * let the caller look up track models and voice-change asset versions as they are needed.
     */
    class Request(
        private val mediaPlayInfoList: List<MediaPlayInfo>,
        private val trackModels: List<TemplateTrackModel>,
        private val getTrackModel: (Int, TrackPosition) -> TemplateTrackModel,
        private val surfaceSize: SizeCompat,
        private val pipTrackContentsTimeSorted: List<TrackContentsIOS>,
        private val styleContentsAnchorStore: StyleContentsManager?,
        private val templateMeta: TemplateIOS,
        private val getVoiceChangeAssetVersion: (Long) -> Int,
    ) {

        fun getTrackModelFunction(): (Int, TrackPosition) -> TemplateTrackModel {
            return this.getTrackModel
        }

        fun getVoiceChangeAssetVersionFunction(): (Long) -> Int {
            return this.getVoiceChangeAssetVersion
        }

        fun getMediaPlayInfos(): List<MediaPlayInfo> {
            return this.mediaPlayInfoList
        }

        fun getPipTrackContents(): List<TrackContentsIOS> {
            return this.pipTrackContentsTimeSorted
        }

        fun getStyleContentsAnchorStore(): StyleContentsManager? {
            return styleContentsAnchorStore
        }

        fun getSurfaceSize(): SizeCompat {
            return this.surfaceSize
        }

        fun getTemplateMeta(): TemplateIOS {
            return this.templateMeta
        }

        fun getTrackModels(): List<TemplateTrackModel> {
            return this.trackModels
        }

        /**
         * A null list from the template becomes empty, so convert then produces an empty result.
         */
        fun getPipContents(isSortByOrder: Boolean): List<PipContentsIOS> {
            return templateMeta.run {
                when (isSortByOrder) {
                    true -> pipContentsSortByOrder
                    false -> pipContents
                } ?: emptyList()
            }
        }

        override fun toString(): String {
            return "Request(mediaPlayInfoList=" + this.mediaPlayInfoList + ", trackModels=" + this.trackModels + ", getTrackModel=" + this.getTrackModel + ", surfaceSize=" + this.surfaceSize + ", pipTrackContentsTimeSorted=" + this.pipTrackContentsTimeSorted + ", styleContentsAnchorStore=" + this.styleContentsAnchorStore + ", templateMeta=" + this.templateMeta + ", getVoiceChangeAssetVersion=" + this.getVoiceChangeAssetVersion + ")"
        }

        override fun hashCode(): Int {
            // Standard 31-multiplier combination of all eight fields; a null style store
            // contributes 0.
            return (((((((((((((mediaPlayInfoList.hashCode() * 31) + this.trackModels.hashCode()) * 31) + this.getTrackModel.hashCode()) * 31) + this.surfaceSize.hashCode()) * 31) + this.pipTrackContentsTimeSorted.hashCode()) * 31) + (this.styleContentsAnchorStore?.hashCode() ?: 0)) * 31) + this.templateMeta.hashCode()) * 31) + this.getVoiceChangeAssetVersion.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is Request) {
                return false
            }
            // All eight fields must match. The function-typed fields compare with the functions'
            // own equals.
            if (this.mediaPlayInfoList != other.mediaPlayInfoList || this.trackModels != other.trackModels || this.getTrackModel != other.getTrackModel || this.surfaceSize != other.surfaceSize || this.pipTrackContentsTimeSorted != other.pipTrackContentsTimeSorted || this.styleContentsAnchorStore != other.styleContentsAnchorStore || this.templateMeta != other.templateMeta || this.getVoiceChangeAssetVersion != other.getVoiceChangeAssetVersion) {
                return false
            }
            return true
        }

    }

    /**
     * Wraps the converted models; equality and hashing depend only on that list.
     */
    class Result2(private val pipMetaModels: List<PipMetaModel>) {

        fun getPipMetaModels(): List<PipMetaModel> {
            return this.pipMetaModels
        }

        override fun toString(): String {
            // Prints under the name "Result" rather than the class name.
            return "Result(pipMetaModels=" + this.pipMetaModels + ")"
        }

        override fun hashCode(): Int {
            return this.pipMetaModels.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is Result2) {
                return false
            }
            if (this.pipMetaModels != other.pipMetaModels) {
                return false
            }
            return true
        }

    }

    companion object {
        /**
         * Log tag for the warnings and errors emitted when entries are skipped.
         */
        private const val TAG = "PipMetaConverter"
    }
}
