/*
 * Turns a template's mosaic entries into MosaicMetaModel objects with timing and key-frame
 * transforms. convert builds an AnchorInfo for every entry index, lets the AnchorConverter revise
 * the whole map in prepareAnchors, and only then builds models, so a converter can relate entries
 * to one another. The converter also picks the list order and shifts key-frame times.
 */
package unnamed

import android.util.Log
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.data.template.converter.model.MosaicContentIOS
import com.quavetia.stuckyi.data.template.converter.model.MosaicMetaModel
import com.quavetia.stuckyi.data.template.converter.model.TemplateIOS
import com.quavetia.stuckyi.data.template.converter.model.TemplateTrackModel
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition
import com.quavetia.stuckyi.media.model.KeyFrameModel
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem

class MosaicMetaConverter(private val anchorConverter: AnchorConverter) {

    /**
     * Bundles inputs for one convert call; templateMeta is private, so callers reach mosaic
     * contents only through getMosaicContents.
     */
    data class Request(
        val mediaPlayInfoList: List<MediaPlayInfo>,
        val trackModels: List<TemplateTrackModel>,
        val getTrackModel: (Int, TrackPosition) -> TemplateTrackModel,
        private val templateMeta: TemplateIOS,
        val surfaceWidth: Int,
        val surfaceHeight: Int,
        val styleContentsAnchorStore: StyleContentsManager?
    ) {
        /**
         * A null list from the template becomes empty, so convert then returns a Result with no
         * models.
         */
        fun getMosaicContents(sortByOrder: Boolean): List<MosaicContentIOS> = if (sortByOrder) {
            templateMeta.mosaicContentsSortByOrder
        } else {
            templateMeta.mosaicContents
        } ?: emptyList()
    }

    data class Result(
        val metaModels: List<MosaicMetaModel>
    )

    fun convert(request: Request): Result {
        val metaModels = mutableListOf<MosaicMetaModel>()
        val mosaicContents = request.getMosaicContents(anchorConverter.isSortedByOrder())
        val anchorInfoMap = mutableMapOf<Int, AnchorInfo>()
        mosaicContents.forEachIndexed { index, mosaic ->
            anchorInfoMap[index] = anchorConverter.createAnchorInfo(request, index)
        }

        anchorConverter.prepareAnchors(request, anchorInfoMap)

        mosaicContents.forEachIndexed { index, mosaic ->
            val anchorInfo = anchorInfoMap[index]
            // Skipped entries yield no model but later tags keep their original index, so tags can
            // have gaps such as _0 and _2.
            if (anchorInfo == null || anchorInfo.isInvalid()) {
                Log.w(
                    "MosaicMetaConverter",
                    "anchorInfo is null or empty. mosaic index:$index, type:${mosaic.type}. return."
                )
                return@forEachIndexed
            }

            // The fold starts from null and creates the KeyFrameModel on the first key frame, so a
            // null or empty list leaves keyFrameModel null.
            val keyFrameModel: KeyFrameModel? =
                mosaic.keyFrameList?.fold(null as KeyFrameModel?) { acc, keyFrame ->
                    val result = acc ?: KeyFrameModel()

                    val canvasTransform = keyFrame.canvasTransform
                    val transform = keyFrame.transform
                    // Math.toDegrees treats the value as radians and the sign is flipped, so π/2
                    // becomes -90 degrees.
                    val rotation = Math.toDegrees(transform.rotate).toFloat() * -1f

                    // Without a per-key-frame scale both axes use the canvas scale.
                    var scaleX = canvasTransform.scale.toFloat()
                    var scaleY = canvasTransform.scale.toFloat()

                    val anchorX = transform.anchor[0].toFloat()
                    val anchorY = transform.anchor[1].toFloat()

                    keyFrame.scale?.let { scale ->
                        var wTmp = scale[0].toFloat()
                        var hTmp = scale[1].toFloat()
                        // A per-key-frame scale replaces it, divided axis by axis by the surface
                        // ratios: scale [2, 3] with ratios (2, 1.5) gives 1 and 2.
                        DecorationMosaicItem.calcScaleRatios(
                            request.surfaceWidth,
                            request.surfaceHeight
                        ).let { pair ->
                            wTmp = scale[0].toFloat() / pair.first
                            hTmp = scale[1].toFloat() / pair.second
                        }

                        scaleX = wTmp
                        scaleY = hTmp
                    }

                    val displayObjectTransform = GLDisplayObject.Transform(
                        anchorX,
                        anchorY,
                        rotation,
                        scaleX,
                        scaleY
                    )

                    // The key frame's microsecond time passes through the converter, which by
                    // default returns it unchanged.
                    val time = anchorConverter.adjustTime(
                        request,
                        index,
                        keyFrame.time.timeUs,
                        anchorInfo
                    )

                    val keyFrameData = KeyFrameModel.KeyFrameData(
                        transform = displayObjectTransform,
                        startPresentationTime = time
                    )

                    result.keyFrameList.add(keyFrameData)

                    result
                }

            // Start, duration and layer order come from the anchor, not from the mosaic entry.
            metaModels += MosaicMetaModel(
                meta = mosaic,
                startPresentationTimeUs = anchorInfo.startUs,
                duration = anchorInfo.durationUs,
                tag = "decorationMosaic_$index",
                keyFrameModel = keyFrameModel,
                targetLayerHierarchy = anchorInfo.reorderLayerHierarchy
            )
        }

        return Result(metaModels)
    }

    /**
     * Supplies anchor timing for convert; only isSortedByOrder and createAnchorInfo must be
     * implemented.
     */
    interface AnchorConverter {

        fun isSortedByOrder(): Boolean

        fun createAnchorInfo(
            request: Request,
            index: Int
        ): AnchorInfo

        /**
         * Does nothing by default; the map is mutable, so an implementation may replace entries,
         * and any it removes or marks invalid are skipped.
         */
        fun prepareAnchors(
            request: Request,
            anchorInfoMap: MutableMap<Int, AnchorInfo>
        ) {
        }

        fun adjustTime(
            request: Request,
            index: Int,
            time: Long,
            anchorInfo: AnchorInfo
        ) = time
    }
}
