/*
 * Turns an editing project's ProjectTrim into a TemplateIOS model and writes it out through
 * TemplateFileMaker. convertToTemplate first flushes the file maker on the io scheduler.
 * buildTemplate then zips five reactive sources (giphy, main track, stickers, sounds, pip), and
 * inside the zip combiner it synchronously builds the text, video effect and mosaic lists before
 * exporting the finished template. Overlays are placed relative to a main-track MediaPlayInfo
 * through an anchor found by media hash or, failing that, by the overlay's start time. The offset
 * from that anchor is either seconds or a fraction of the media's effective duration, depending on
 * the speed tracker's lock state. An error in any source, such as a pip with no anchor media or an
 * unsupported audio type, fails the returned Maybe, and the template is then not exported.
 */
package com.quavetia.stuckyi.template

import android.util.Log
import android.util.SizeF
import com.quavetia.plugin.media.codec.common.MatrixHelper
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.compat.aspectRatio
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.VideoTransform
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.view.transform.PipFitter
import com.quavetia.stuckyi.data.local.model.GallerySticker
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.data.local.model.ProjectTrim
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.data.template.converter.model.AnimationModelIOS
import com.quavetia.stuckyi.data.template.converter.model.CMTime
import com.quavetia.stuckyi.data.template.converter.model.ChromakeyDataModelIOS
import com.quavetia.stuckyi.data.template.converter.model.EndPoint
import com.quavetia.stuckyi.data.template.converter.model.GiphyContentIOS
import com.quavetia.stuckyi.data.template.converter.model.MaskDataIOS
import com.quavetia.stuckyi.data.template.converter.model.MediaMaskDataIOS
import com.quavetia.stuckyi.data.template.converter.model.MosaicContentIOS
import com.quavetia.stuckyi.data.template.converter.model.PipContentsIOS
import com.quavetia.stuckyi.data.template.converter.model.ServerVideoEffectPropertyValue
import com.quavetia.stuckyi.data.template.converter.model.SoundContentRemoteID
import com.quavetia.stuckyi.data.template.converter.model.SoundContents
import com.quavetia.stuckyi.data.template.converter.model.StickerContentIOS
import com.quavetia.stuckyi.data.template.converter.model.TemplateAnchorIOS
import com.quavetia.stuckyi.data.template.converter.model.TemplateContentTrimIOS
import com.quavetia.stuckyi.data.template.converter.model.TemplateIOS
import com.quavetia.stuckyi.data.template.converter.model.TemplateInfoIOS
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.data.template.converter.model.TextContentsIOS
import com.quavetia.stuckyi.data.template.converter.model.TrackContentsIOS
import com.quavetia.stuckyi.data.template.converter.model.TrackCustomFilterIOS
import com.quavetia.stuckyi.data.template.converter.model.TransformModelIOS
import com.quavetia.stuckyi.data.template.converter.model.VideoEffectContentsIOS
import com.quavetia.stuckyi.data.template.converter.model.VideoEffectPropertyModel
import com.quavetia.stuckyi.data.template.converter.model.VideoEffectPropertyValue
import com.quavetia.stuckyi.data.template.converter.model.VideoEffectRenderLayer
import com.quavetia.stuckyi.data.template.converter.model.VideoRatioIOS
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.EffectRenderType
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KeyFrameModel
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.media.model.MosaicTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.media.model.TransitionTrim
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustItem
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationRectCalculator
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import unnamed.DecorationTextConverter
import unnamed.DensityUtils
import unnamed.FlagStore
import unnamed.KeyFrameConverter
import unnamed.TemplateVersion
import unnamed.MosaicSizeCalculator
import unnamed.RenderMode
import unnamed.StickerRepository
import unnamed.StickerSliderSyncer
import com.quavetia.stuckyi.data.sticker.SliderType
import unnamed.StoragePaths
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.functions.Function5
import java.io.File

/**
 * Holds the inputs for converting one project. projectTrim supplies the trims and the main-track
 * media list, projectRatio feeds main-track translation, and templateId names the storage
 * location. originTemplateMeta, when present, is read only to log matching entries from an earlier
 * template beside the newly built ones. The project parameter is accepted but not stored. Two
 * TemplateTrimTracker instances and a TemplateFileMaker live on the instance and are shared by
 * every build step.
 */
class ProjectTemplateConverter(
    project: Project?,
    val projectTrim: ProjectTrim,
    private val projectRatio: Double,
    private val templateId: Long,
    private val originTemplateMeta: TemplateMeta?
) {

    /**
     * Storage key for this template: templateProjectPath with templateId appended directly, with
     * no separator added here. It roots both the file maker and getZipPath.
     */
    private val templateKey = StoragePaths.templateProjectPath + templateId
    /**
     * Shared by every step that writes media, decorations or the final template. prepareFiles
     * flushes it before any build step runs.
     */
    val fileMaker = TemplateFileMaker(templateKey)

    /**
     * Tracker for main-track media and for every overlay's offset ratio. Its lock state decides
     * whether offsets come out as seconds or as fractions. It also supplies effective durations,
     * amp rates, content trims and capture data for track contents.
     */
    val speedHelper = TemplateTrimTracker()
    /**
     * Read per text trim id in buildTextContents to set the exported text flag to 1 or 0.
     */
    val flagStore = FlagStore()
    /**
     * Separate tracker used for pip media: their media keys, amp rates, trim times, rotation
     * preference and offset rounding come from here rather than from speedHelper.
     */
    val mediaSpeedHelper = TemplateTrimTracker()

    companion object {
        private const val logTag = "r"
    }

    fun convertToTemplate(
        surfaceSize: SizeCompat,
        stickerRepository: StickerRepository,
    ): Maybe<TemplateIOS> {
        // The flush runs inside fromCallable, so it happens on the io scheduler at subscription
        // time. flatMap starts the build only after the flush completes, so no build step begins
        // writing before the file maker has been flushed.
        return Maybe.fromCallable { prepareFiles() }
            .subscribeOn(Schedulers.io())
            .flatMap {
                buildTemplate(surfaceSize, stickerRepository, it)
            }
    }

    private fun prepareFiles() {
        fileMaker.flush()
    }

    private fun buildTemplate(
        surfaceSize: SizeCompat,
        stickerRepository: StickerRepository,
        unit: Unit
    ): MaybeSource<TemplateIOS> {
        // Maybe.zip waits for all five sources and calls the combiner once. Every source here
        // emits a list, possibly empty, so a project without overlays still yields a template,
        // while an error in any one source fails the zip. The text, video effect and mosaic lists
        // are built synchronously inside the combiner, on whichever thread delivers the last
        // source.
        return Maybe.zip(
            Maybe.fromCallable {
                // The only source that is not already reactive. Wrapping it in fromCallable on the
                // io scheduler also keeps the blocking repository lookups in buildGiphyContents
                // off the subscribing thread.
                buildGiphyContents(projectTrim, stickerRepository, surfaceSize)
            }.subscribeOn(Schedulers.io()),
            buildTrackContents(projectTrim),
            buildStickerContents(projectTrim, surfaceSize),
            buildSoundContents(projectTrim),
            buildPipContents(projectTrim, surfaceSize),
            Function5 { giphy: List<GiphyContentIOS>,
                  track: List<TrackContentsIOS>,
                  sticker: List<StickerContentIOS>,
                  sound: List<SoundContents>,
                  pip: List<PipContentsIOS> ->
                val outSize = SizeF(
                    DensityUtils.pxToDp(surfaceSize.width),
                    DensityUtils.pxToDp(surfaceSize.height)
                )
                // The surface size goes in twice: once as raw pixel width and height, and once
                // converted to dp as outSize. The video ratio is derived from the same pixel size.
                TemplateIOS(
                    track,
                    buildTextContents(projectTrim, surfaceSize),
                    sticker,
                    0.0,
                    0.0,
                    buildVideoEffectList(projectTrim),
                    doubleArrayOf(
                        surfaceSize.width.toDouble(),
                        surfaceSize.height.toDouble()
                    ),
                    sound,
                    VideoRatioIOS.fromAndroid(surfaceSize),
                    doubleArrayOf(outSize.width.toDouble(), outSize.height.toDouble()),
                    pip,
                    giphy,
                    buildMosaicContents(projectTrim, surfaceSize),
                    null
                )
            }
        ).doOnSuccess {
            // Export runs only after the combiner succeeds, always with TemplateInfoIOS.EMPTY as
            // the info part. An exception thrown while exporting turns into an error of the
            // returned Maybe.
            writeTemplate(it)
        }
    }

    private fun writeTemplate(template: TemplateIOS) {
        fileMaker.exportTemplate(TemplateInfoIOS.EMPTY, template)
    }

    // ------------------------------ anchor ------------------------------
    private fun findMediaAtTime(
        anchorTrim: Trim<*>,
        mediaList: List<MediaPlayInfo>,
        startKeySelector: (MediaPlayInfo) -> Long,
        endKeySelector: (MediaPlayInfo) -> Long
    ): MediaPlayInfo? {
        // Returns the first media, in list order, whose start..end range contains the trim's world
        // start time, with both ends inclusive. Because of that, a start exactly on a boundary
        // matches whichever neighbour is listed first. With ranges 0..3_000_000 and
        // 3_000_000..5_000_000 listed in that order, a start of 3_000_000 picks the first media.
        return mediaList.firstOrNull {
            anchorTrim.anchor.startPresentationTimeUsInWorld >= startKeySelector(it) &&
                    anchorTrim.anchor.startPresentationTimeUsInWorld <= endKeySelector(it)
        }
    }

    private fun findMediaByKey(
        anchorTrim: Trim<*>,
        mediaList: List<MediaPlayInfo>,
        startKeySelector: (MediaPlayInfo) -> Long = mediaStartFn,
        endKeySelector: (MediaPlayInfo) -> Long = mediaVisibleEndFn
    ): MediaPlayInfo? {
        // An exact match between the anchor's mediaKey and a media hash wins. Only when no media
        // has that hash does the lookup fall back to the time range given by the selectors. The
        // default selectors use visible offsets, while pip lookups pass origin offsets instead.
        return mediaList.firstOrNull { anchorTrim.anchor.mediaKey == it.hash }
            ?: findMediaAtTime(anchorTrim, mediaList, startKeySelector, endKeySelector)
    }

    /**
     * Start and end keys for placing trims on the main track. The visible pair is based on
     * visibleOffsetTime and the origin pair on offsetTimeUs, and both add visibleDuration for the
     * end.
     */
    private val mediaStartFn: (MediaPlayInfo) -> Long =
        { it.visibleOffsetTime }
    private val mediaVisibleEndFn: (MediaPlayInfo) -> Long =
        { mediaStartFn(it) + it.visibleDuration }
    private val mediaOriginStartFn: (MediaPlayInfo) -> Long =
        { it.offsetTimeUs }
    private val mediaOriginVisibleEndFn: (MediaPlayInfo) -> Long =
        { mediaOriginStartFn(it) + it.visibleDuration }
    /**
     * Ends at durationWithoutTransition instead of visibleDuration; it is used only to decide
     * whether a video effect runs past its anchor media.
     */
    private val mediaEndWithoutTransitionFn: (MediaPlayInfo) -> Long =
        { mediaStartFn(it) + it.durationWithoutTransition }

    private fun getTrimOffset(
        anchorTrim: Trim<*>,
        mediaList: List<MediaPlayInfo>,
        startKeySelector: (MediaPlayInfo) -> Long = mediaStartFn,
        endKeySelector: (MediaPlayInfo) -> Long = mediaVisibleEndFn
    ): Long {
        // Measures in microseconds how far the trim's end lies past the anchor media's end key;
        // the result is negative when the trim ends inside the media. Example: media visible from
        // 1_000_000 for 3_000_000 ends at 4_000_000, so a trim ending at 4_600_000 gives 600_000.
        // The media is found by start time only, never by hash. With no covering media, the offset
        // is 0.
        val anchorTrack = findMediaAtTime(anchorTrim, mediaList, startKeySelector, endKeySelector)
        return if (anchorTrack != null) {
            val trackEndOffset = endKeySelector(anchorTrack)
            anchorTrim.anchor.endPresentationTimeUs - trackEndOffset
        } else {
            Log.e(logTag, "getTrimOffsetRatio anchorTrack is null.")
            0L
        }
    }

    private fun getTrimOffsetRatio(
        anchorTrim: Trim<*>,
        mediaList: List<MediaPlayInfo>,
        speedHelper: TemplateTrimTracker,
        startKeySelector: (MediaPlayInfo) -> Long = mediaStartFn
    ): Double {
        // The media is found by hash first, then by visible time range using the default
        // selectors. startKeySelector only changes the start that is subtracted afterwards, not
        // which media is chosen.
        val anchorTrack = findMediaByKey(anchorTrim, mediaList)
        return if (anchorTrack != null) {
            val trackStartOffset = startKeySelector(anchorTrack)
            // Locked media yield a fraction of the tracker's effective duration; other media yield
            // plain seconds. Example: trim start 2_500_000 and media start 1_000_000 give a lead
            // of 1_500_000; with an effective duration of 3_000_000 the result is 0.5, and
            // unlocked it is 1.5. The numerator is a Double, so a zero effective duration gives
            // Infinity or NaN rather than throwing.
            return if (speedHelper.isLocked(anchorTrack.hash)) {
                val s = speedHelper.getEffectiveDurationUs(anchorTrack)
                (anchorTrim.anchor.startPresentationTimeUsInWorld - trackStartOffset).toDouble() / s
            } else {
                (anchorTrim.anchor.startPresentationTimeUsInWorld - trackStartOffset).toDouble() / 1000000
            }
        } else {
            // With no media found by hash or time, the offset defaults to 0.0, and the caller
            // decides whether the item is still exported.
            Log.e(logTag, "getTrimOffsetRatio anchorTrack is null.")
            0.0
        }
    }


    // ------------------------------ video effect ------------------------------
    private fun buildVideoEffectList(trim: ProjectTrim): MutableList<VideoEffectContentsIOS> {
        val template = mutableListOf<VideoEffectContentsIOS>()
        // Only group trims whose first KuruSceneTrim has kuruType EFFECT become video effects. A
        // group with no KuruSceneTrim yields null at this check and is dropped.
        trim.trims.filterIsInstance<GroupTrim>()
            .filter {
                it.source.trimList.filterIsInstance<KuruSceneTrim>().firstOrNull()?.source?.kuruType == KuruSceneTrim.KuruType.EFFECT
            }.forEach {
                // Effects are anchored purely by start time over visible ranges, not by mediaKey.
                // An effect whose start falls inside no media is skipped without any log.
                val anchorTrack = findMediaAtTime(
                    it, trim.mediaPlayInfoList,
                    mediaStartFn,
                    mediaVisibleEndFn
                ) ?: return@forEach
                val kuruSceneTrim =
                    it.source.trimList.filterIsInstance<KuruSceneTrim>().firstOrNull() ?: return@forEach
                Log.d(
                    logTag,
                    "effest start:${it.anchor.startPresentationTimeUsInWorld} effect end:${it.anchor.endPresentationTimeUs}, mediaStart:${mediaStartFn(anchorTrack)} mediaEnd:${mediaVisibleEndFn(anchorTrack)}"
                )
                // an effect ending past its anchor media is anchored by its distance to the media end
                val isOverAnchor = it.anchor.endPresentationTimeUs > mediaEndWithoutTransitionFn(anchorTrack)
                // The offset is measured from the media that findMediaByKey picks (hash first),
                // while the exported anchor hash comes from the time lookup above. The two agree
                // when the effect's mediaKey names the media that covers its start.
                val offsetRatio = getTrimOffsetRatio(
                    it, trim.mediaPlayInfoList,
                    speedHelper
                )
                // Inside the anchor, the effect's length is expressed the same way as its offset:
                // a fraction of the effective duration when locked, seconds otherwise. Example: an
                // unlocked effect from 3_000_000 to 4_000_000 gives 1.0. Past the anchor this
                // value is 0.0, and duration carries the end instead.
                val endPositionRatio = if (isOverAnchor) 0.0 else {
                    (it.anchor.endPresentationTimeUs - it.anchor.startPresentationTimeUsInWorld).let { u: Long ->
                        if (speedHelper.isLocked(anchorTrack.hash)) {
                            u.toDouble() / speedHelper.getEffectiveDurationUs(anchorTrack)
                        } else {
                            u / 1000000.0
                        }
                    }
                }
                // Past the anchor, duration holds the overhang beyond the media's visible end,
                // measured by getTrimOffset; otherwise it holds the effect's full anchor duration.
                // Example: visible end 4_500_000 and effect end 5_000_000 give 500_000 µs.
                // isOverAnchor compares against durationWithoutTransition, while the overhang is
                // measured from the visible end.
                val duration = if (isOverAnchor) {
                    CMTime.timeUsToCMTime(
                        getTrimOffset(
                            it, trim.mediaPlayInfoList
                        )
                    )
                } else CMTime.timeUsToCMTime(it.anchor.duration)
                // 1 when the effect runs past the anchor media and 0 otherwise, matching which of
                // the two end fields above received the effect's end.
                val position = if (isOverAnchor) 1 else 0
                val anchor = TemplateAnchorIOS(
                    anchorTrack.hash.toString(),
                    offsetRatio,
                    EndPoint(
                        duration = duration,
                        endPositionRatio = endPositionRatio,
                        position = position
                    ),
                    TemplateVersion.currentVersion()
                )
                // effectKey is built from stickerId and identifier from the trim id. Only
                // effectKey is used to find the matching entry in originTemplateMeta below.
                val effectKey = "VideoEffect_${it.stickerId}"
                // Adjust entries are built only when the trim carries sticker data. The filter
                // entry needs a primary slider of FILTER type and stores filterStrength as both
                // value and default. The sticker entry needs a secondary slider and a non-null
                // stickerSliderStrength. Either entry can be missing, which can leave the map
                // empty.
                val adjustMap = hashMapOf<String, VideoEffectPropertyValue>()
                val stickerData = it.stickerData
                if (stickerData != null) {
                    val adjustItem = StickerSliderSyncer.getPrimarySlider(stickerData)
                    if (adjustItem != null && adjustItem.getSliderType() == SliderType.FILTER) {
                        adjustMap[VideoEffectPropertyModel.FILTER_KEY] =
                            VideoEffectPropertyValue(
                                key = VideoEffectPropertyModel.FILTER_KEY,
                                value = kuruSceneTrim.source.filterStrength,
                                type = adjustItem.toIosName(),
                                defaultValue = kuruSceneTrim.source.filterStrength
                            )
                    }

                    val stickerAdjustItem = StickerSliderSyncer.getSecondarySlider(stickerData)
                    if (stickerAdjustItem != null) {
                        kuruSceneTrim.source.stickerSliderStrength?.let { data ->
                            adjustMap[VideoEffectPropertyModel.STICKER_KEY] =
                                VideoEffectPropertyValue(
                                    key = VideoEffectPropertyModel.STICKER_KEY,
                                    value = data,
                                    type = stickerAdjustItem.toIosName(),
                                    defaultValue = kuruSceneTrim.source.filterStrength
                                )
                        }
                    }
                }

                // Server-defined sliders are keyed by item.key, and each keeps its list index as
                // its order. With duplicate keys, the later item replaces the earlier one and
                // carries its own index. A null list leaves the map empty.
                val customItemAdjustMap = hashMapOf<String, ServerVideoEffectPropertyValue>()
                kuruSceneTrim.source.stickerSliderStrengthList?.forEachIndexed { index, item ->
                    customItemAdjustMap[item.key] =
                        ServerVideoEffectPropertyValue(
                            item.title,
                            item.value,
                            item.defaultValue,
                            index,
                            item.key,
                            null,
                            toIosAdjustType(item.type)
                        )
                }

                // customSpeedFactor and the group's ratioType ordinal are stored. Because an
                // ordinal is exported, reordering that enum changes the written number.
                val videoEffectModel = VideoEffectPropertyModel(
                    kuruSceneTrim.source.customSpeedFactor,
                    it.source.ratioType.ordinal,
                    null,
                    adjustMap,
                    customItemAdjustMap,
                    TemplateVersion.currentVersion()
                )
                template.add(
                    VideoEffectContentsIOS(
                        anchor,
                        effectKey,
                        it.anchor.layerHierarchy,
                        if (it.source.renderType == EffectRenderType.AFTER_TEXT) {
                            // The AFTER_TEXT render type maps to the AFTER_TEXT layer and every
                            // other type maps to EFFECT. Both are written as
                            // VideoEffectRenderLayer ordinals, so that enum's declaration order is
                            // part of the output.
                            VideoEffectRenderLayer.AFTER_TEXT.ordinal
                        } else VideoEffectRenderLayer.EFFECT.ordinal,
                        videoEffectModel,
                        identifier = "VideoEffect_${it.id}",
                        targetObjectKey = null,
                        version = TemplateVersion.currentVersion()
                    )
                )

                // The matching effect from the earlier template is used only to log old and new
                // anchor values side by side; nothing from it reaches the exported list.
                val originEffect = originTemplateMeta?.templateMetaIOS?.videoEffectContents?.firstOrNull {
                    it.effectKey == effectKey
                }
                if (originEffect != null) {
                    Log.d(
                        logTag,
                        "originEffect ${originEffect.effectKey}, offsetRatio:${originEffect.anchor.offsetRatio}, duration:${originEffect.anchor.durationUs}, endPositionRatio:${originEffect.anchor.endPoint?.endPositionRatio}, position:${originEffect.anchor.endPoint?.position}, endPd:${originEffect.anchor.endPoint?.duration?.timeUs}"
                    )
                }
                Log.d(
                    logTag,
                    "$effectKey, offsetRatio:$offsetRatio, duration:$duration, endPositionRatio:$endPositionRatio, position:$position, anchorMediaDuration:${anchorTrack.durationWithoutTransition}, anchorMediaOrder:${anchorTrack.order}"
                )
            }
        return template
    }

    // ------------------------------ gif giphy ------------------------------
    private fun buildGiphyContents(
        trim: ProjectTrim,
        stickerRepository: StickerRepository,
        surfaceSize: SizeCompat
    ): List<GiphyContentIOS> {
        val template = mutableListOf<GiphyContentIOS>()
        // Only image decorations flagged as giphy are considered. Each is skipped silently when
        // its item is not an image item, has no sticker items, or the first sticker returned lacks
        // giphy data, an id or a url.
        trim.trims.filterIsInstance<DecorationTrim>()
            .filter { it.decorationType == DecorationType.IMAGE }
            .filter { it.isGiphy() }
            .forEach {
                val decorationItem = it.decorationItem as? DecorationImageItem ?: return@forEach
                if (decorationItem.stickerItems.isNullOrEmpty()) return@forEach
                val stickerId = decorationItem.stickerId
                // Blocks on the repository once per trim. This runs on the io scheduler set up in
                // buildTemplate, and only the first sticker of the returned category is used.
                val sourceStickerList = stickerRepository.getStickersByCategory(stickerId).blockingGet()
                val sticker = sourceStickerList.firstOrNull() ?: return@forEach
                val giphyData = sticker.giphyData ?: return@forEach
                val giphyId = giphyData.giphyId ?: return@forEach
                val url = giphyData.giphyUrl ?: return@forEach
                // The trim's own base surface size, when it was recorded, overrides the current
                // surface for both the transform and the keyframe conversion.
                val surface = it.displayObject.baseSurfaceSize ?: surfaceSize
                val offsetRatio = getTrimOffsetRatio(
                    it,
                    trim.mediaPlayInfoList,
                    speedHelper
                )
                // The anchor hash falls back to "-1" when no media matches by hash or by time; in
                // that case the offset ratio is 0.0 as well.
                val mediaItemInfo = findMediaByKey(it, trim.mediaPlayInfoList)
                val gif = GiphyContentIOS(
                    TemplateAnchorIOS(
                        mediaItemInfo?.hash?.toString() ?: "-1",
                        offsetRatio,
                        null,
                        TemplateVersion.currentVersion()
                    ),
                    it.anchor.layerHierarchy,
                    AnimationModelIOS.fromAndroid(it.source.animationModel),
                    ChromakeyDataModelIOS.fromAndroid(it.source.chromakeyData),
                    CMTime.timeUsToCMTime(it.anchor.duration),
                    TemplateVersion.currentVersion(),
                    giphyId,
                    TransformModelIOS.fromGiphyDisplayObject(
                        decorationItem,
                        it.source.displayObject,
                        surface
                    ),
                    url,
                    KeyFrameConverter.toDecorationKeyFrames(it, surface),
                    identifier = "Giphy_${it.id}"
                )
                template.add(gif)

                // The earlier giphy entry is matched by giphy id and is used only for logging.
                val originGiphy = originTemplateMeta?.templateMetaIOS?.giphyContents?.firstOrNull {
                    it.giphyID == giphyId
                }
                if (originGiphy != null) {
                    Log.d(
                        logTag,
                        "originGiphy ${originGiphy.giphyID} offsetRatio:${originGiphy.anchor.offsetRatio}, duration:${originGiphy.duration}, order:${originGiphy.order}"
                    )
                }
                Log.d(
                    logTag,
                    "giphy $giphyId, offsetRatio:$offsetRatio, duration:${gif.duration}, order:${gif.order}"
                )
            }
        return template
    }


    // ------------------------------ mosaic ------------------------------
    private fun buildMosaicContents(
        trim: ProjectTrim,
        surfaceSize: SizeCompat
    ): MutableList<MosaicContentIOS> {
        val template = mutableListOf<MosaicContentIOS>()
        // Every MosaicTrim is exported, and this path calls no file maker step. The base surface
        // size overrides the current surface in the same way as for giphy.
        trim.trims.filterIsInstance<MosaicTrim>()
            .forEach {
                val decorationMosaicItem = it.source.decorationItem
                val surface = it.displayObject.baseSurfaceSize ?: surfaceSize
                val offsetRatio = getTrimOffsetRatio(
                    it, trim.mediaPlayInfoList,
                    speedHelper
                )
                val mediaItemInfo = findMediaByKey(it, trim.mediaPlayInfoList)
                val anchor = TemplateAnchorIOS(
                    mediaItemInfo?.hash?.toString() ?: "-1",
                    offsetRatio,
                    null,
                    TemplateVersion.currentVersion()
                )
                // The display object's extraScale at the surface width feeds the transform
                // directly. Multiplied into scaleX and scaleY, it also feeds the zoom size
                // computed by MosaicSizeCalculator, which is exported as a width and height pair.
                val transformInfo = TransformModelIOS.fromDisplayObject(
                    it.source.displayObject.extraScale(surface.width.toFloat()),
                    it.source.displayObject
                )
                val decorationInfo = MosaicSizeCalculator.calculateZoomScale(
                    it,
                    surface,
                    it.source.displayObject.scaleX * it.source.displayObject.extraScale(
                        surface.width.toFloat()
                    ),
                    it.source.displayObject.scaleY * it.source.displayObject.extraScale(
                        surface.width.toFloat()
                    )
                ).let { f -> doubleArrayOf(f.width.toDouble(), f.height.toDouble()) }
                val mosaic = MosaicContentIOS(
                    anchor,
                    it.anchor.layerHierarchy,
                    CMTime.timeUsToCMTime(it.anchor.duration),
                    TemplateVersion.currentVersion(),
                    transformInfo,
                    decorationMosaicItem.intensity,
                    decorationMosaicItem.shapeType.statName,
                    decorationMosaicItem.mosaicType.statName,
                    KeyFrameConverter.toMosaicKeyFrames(it, surface),
                    decorationInfo,
                    null,
                    "Mosaic_${it.id}"
                )
                template.add(mosaic)

                // Matched by style and type only, so several mosaics that share both are all
                // compared against the first earlier entry; the match is used only for logging.
                val originMosaic = originTemplateMeta?.templateMetaIOS?.mosaicContents?.firstOrNull {
                    it.style == mosaic.style && it.type == mosaic.type
                }
                if (originMosaic != null) {
                    Log.d(
                        logTag,
                        "originMosaic ${originMosaic.style}, ${originMosaic.type} offsetRatio:${originMosaic.anchor.offsetRatio}, duration:${originMosaic.duration}, order:${originMosaic.order}"
                    )
                }
                Log.d(
                    logTag,
                    "mosaic ${mosaic.style}, ${mosaic.type}, offsetRatio:$offsetRatio, duration:${mosaic.duration}, order:${mosaic.order}"
                )
            }
        return template
    }

    // ------------------------------ image/video ------------------------------
    private fun buildPipContents(
        trim: ProjectTrim,
        surfaceSize: SizeCompat
    ): Maybe<List<PipContentsIOS>> {
        // Pips are fed in ordered by world start time, with layer hierarchy breaking ties.
        // flatMapMaybe emits each result when its inner source finishes, so the collected list
        // keeps this order only when those sources finish in turn.
        return Observable.fromIterable(trim.trims.filterIsInstance<PipTrim>()
            .sortedWith(
                compareBy<PipTrim>(
                    { it.anchor.startPresentationTimeUsInWorld },
                    { it.anchor.layerHierarchy }
                )
            )
        )
            .flatMapMaybe { pipTrim ->
                buildPipContent(pipTrim, surfaceSize, this, trim)
            }
            .toList()
            .toMaybe()
    }

    private fun buildPipContent(
        it: PipTrim,
        surfaceSize: SizeCompat,
        converter: ProjectTemplateConverter,
        projectTrim: ProjectTrim
    ): MaybeSource<PipContentsIOS> {
        // Pip anchors fall back to origin offsets (offsetTimeUs) rather than visible offsets. With
        // neither a hash match nor a covering media, the returned Maybe errors, which fails the
        // pip list and therefore the whole template.
        val anchorTrack = findMediaByKey(
            it,
            projectTrim.mediaPlayInfoList,
            startKeySelector = converter.mediaOriginStartFn,
            endKeySelector = converter.mediaOriginVisibleEndFn
        )
            ?: return Maybe.error(Throwable("no error media"))
        // Aspect ratio of the pip's output resolution. It shapes the mask data and is also
        // exported unchanged.
        val aspectRatio = it.source.mediaPlayInfo.videoResolution.outResolution.aspectRatio().toDouble()
        val maskData = MaskDataIOS.from(
            it.source.maskData,
            aspectRatio
        )
        // RenderMode picks between the source and output sizes, and the result is fitted into the
        // surface. When the pip carries a template origin ratio, templateOriginSize then derives
        // the final size from that fitted size.
        val finalSize = RenderMode.pickSize(
            it.source.srcSize.toSize(),
            it.source.outSize.toSize()
        ).let { size ->
            PipFitter.fitToSurface(SizeCompat.fromSize(size), surfaceSize)
        }.run {
            if (it.source.templateOriginRatio != null) {
                it.source.templateOriginSize(this)
            } else {
                this
            }
        }
        // The 16-float 4x4 matrix is filled in place by the helper. The lambda multiplies the
        // scale the helper computes by pipToBaseMediaScale for this surface and final size.
        val matrix = FloatArray(16)
        MatrixHelper.buildTransformMatrix(
            matrix,
            null,
            finalSize,
            Rotation.NORMAL,
            VideoTransform.getEmpty().userRotationF,
            VideoTransform.getEmpty().flip,
            VideoTransform.getEmpty(),
            surfaceSize
        ) { scale: Float -> scale * it.source.pipToBaseMediaScale(surfaceSize, finalSize, false) }
        // Entries 0 and 5 lie on the diagonal of a 4x4 matrix whichever major order it uses.
        // Multiplied by the surface width and height, they give the base width and height handed
        // to toImageKeyFrames.
        val scaleX = surfaceSize.width * matrix[0]
        val scaleY = surfaceSize.height * matrix[5]
        val pipTransform = it.source.pipTransform
        val scale = pipTransform.scaleX
        // Maps translation from the -1..1 range to 0..1: -1 becomes 0.0, 0 becomes 0.5 and 1
        // becomes 1.0.
        val pipTranslate = doubleArrayOf(
            (pipTransform.translateX + 1.0) / 2.0,
            (pipTransform.translateY + 1.0) / 2.0
        )
        // The rotation is negated and converted to radians, so a user rotation of 90 degrees is
        // exported as about -1.5708.
        val toRadian = -1 * Math.toRadians(pipTransform.userRotationF.toDouble())
        // Six values where entry 0 becomes -1 for a horizontal flip and entry 3 becomes -1 for a
        // vertical flip; the rest stay at identity.
        val flipMatrix = doubleArrayOf(
            if (pipTransform.isFlipHorizontal) -1.0 else 1.0,
            0.0,
            0.0,
            if (pipTransform.isFlipVertical) -1.0 else 1.0,
            0.0,
            0.0
        )
        // The crop rect is written as top, left, bottom, right, not in RectF's usual left-first
        // order; the main track's cover rect uses the same order.
        val maskImagePosition = doubleArrayOf(
            pipTransform.cropNormalizedRectF.top.toDouble(),
            pipTransform.cropNormalizedRectF.left.toDouble(),
            pipTransform.cropNormalizedRectF.bottom.toDouble(),
            pipTransform.cropNormalizedRectF.right.toDouble()
        )
        // Each keyframe center is remapped from -1..1 to 0..1, as pipTranslate is, while the other
        // keyframe data and limitTransform are kept. A null keyframe model stays null.
        val pipKFModel = it.source.keyFrameModel?.let { model ->
            KeyFrameModel(
                model.keyFrameList.map { data ->
                    KeyFrameModel.KeyFrameData(
                        data.transform.copy(
                            normalizedCenterX = (data.transform.normalizedCenterX + 1) / 2f,
                            normalizedCenterY = (data.transform.normalizedCenterY + 1) / 2f
                        ),
                        data.startPresentationTime,
                        data.textPreScaleValue
                    )
                }.toMutableList(),
                model.limitTransform
            )
        }
        val pipKeyFrames = KeyFrameConverter.toImageKeyFrames(
            1f,
            scaleX,
            scaleY,
            surfaceSize,
            pipKFModel
        )
        val chromaKeyModelIOS = ChromakeyDataModelIOS.fromAndroid(it.source.mediaPlayInfo.chromakeyData)
        // Images use the stored original duration. Videos read their duration from the file and
        // truncate it to whole milliseconds with integer division, so 3_456_789 becomes 3_456_000.
        val rawMediaDuration =
            if (it.source.mediaPlayInfo.videoResolution.mediaType == MediaItemType.IMAGE) {
                it.source.mediaPlayInfo.originalDuration
            } else {
                MediaCodecHelper.getDurationUsFromUri(FileUri.getOrCreate(it.source.mediaPlayInfo.filepath).uri) / 1000 * 1000L
            }
        // The offset ratio uses speedHelper with origin start times and is multiplied by 1_000_000
        // before conversion; an unlocked ratio in seconds therefore returns to microseconds.
        // Rounding is applied only when mediaSpeedHelper does not report the media info as locked.
        val offsetTime = CMTime.timeUsToCMTime(
            (getTrimOffsetRatio(
                it, projectTrim.mediaPlayInfoList,
                speedHelper,
                converter.mediaOriginStartFn
            ) * 1_000_000L).toLong(),
            applyRound = !converter.mediaSpeedHelper.isInfoLocked(it.source.mediaPlayInfo)
        )
        val defaultType = TemplateVersion.currentVersion()
        val pipContentId = TrackContentConverter.mediaTypeCode(it.source.mediaPlayInfo)
        val simpleMediaKey = TrackContentConverter.convertMediaKey(it.source.mediaPlayInfo, converter.mediaSpeedHelper)
        val des = it.id.toString()
        val timeScale = converter.mediaSpeedHelper.getEffectiveAudioAmpRate(it.source.mediaPlayInfo)
        val speed = it.source.mediaPlayInfo.speed.toFloat()
        val reverse = if (it.source.mediaPlayInfo.videoResolution.reverse) 1 else 0
        val videoFilterBlend = TrackContentConverter.convertFilter(it.source.filterTrim)
        val defaultDuration = CMTime.timeUsToCMTime(rawMediaDuration)
        // reference is the hash of the anchor found above, which can differ from the trim's own
        // mediaKey when the time fallback was used.
        val reference = anchorTrack.hash.toString()
        val animation = converter.mediaSpeedHelper.buildTrimTimes(it)
        val blend = it.source.blendOpacity.toDouble()
        val layerHierarchy = it.anchor.layerHierarchy
        val order = it.anchor.renderOrder
        val blendType = StickerItem.BlendType.toIosName(it.source.blendType)
        val isScreenEffect = it.source.isEffectSource()
        val mediaAnimation = TrackContentConverter.convertAnimation(it.source.mediaPlayInfo, it.source.motionModel)
        val rotationPrefer = converter.mediaSpeedHelper.getCaptureSourceHash(it.source.mediaPlayInfo)
        val customFilter = it.source.mediaPlayInfo.imageDetailParam?.let { param -> TrackCustomFilterIOS.fromImageDetailParam(param) }
        val isCropped = it.source.mediaPlayInfo.isCutoff
        val thirdPartyCameraSourceType = it.source.mediaPlayInfo.contentTargetType.iosValue
        // The file maker receives both the trim and the built model. Its result, adapted with
        // toMaybe, is what the pip list collects.
        return converter.fileMaker.preparePipContents(
            it,
            PipContentsIOS(
                defaultType,
                pipContentId,
                simpleMediaKey,
                des,
                toRadian,
                scale,
                pipTranslate,
                timeScale,
                speed,
                reverse,
                videoFilterBlend,
                flipMatrix,
                defaultDuration,
                offsetTime,
                reference,
                animation,
                maskImagePosition,
                blend,
                layerHierarchy,
                order,
                blendType,
                maskData,
                aspectRatio,
                isScreenEffect,
                chromaKeyModelIOS,
                mediaAnimation,
                rotationPrefer,
                null,
                pipKeyFrames,
                customFilter,
                null,
                isCropped,
                thirdPartyCameraSourceType
            )
        ).toMaybe()
    }

    // ------------------------------ audio ------------------------------
    private fun buildSoundContents(trim: ProjectTrim): Maybe<List<SoundContents>> {
        // Each audio trim is first saved through the file maker, and the returned path is paired
        // with its trim. flatMapSingle emits in completion order, so the sound list follows the
        // order in which the saves finish.
        return Observable.fromIterable(trim.trims.filterIsInstance<AudioTrim>())
            .flatMapSingle { audioTrim ->
                saveSoundFile(
                    audioTrim,
                    fileMaker
                ).map { Pair(it, audioTrim) }
            }
            .map {
                buildSoundContent(trim, it, this)
            }
            .toList()
            .toMaybe()
    }

    private fun saveSoundFile(trim: AudioTrim, fileMaker: TemplateFileMaker) =
        fileMaker.saveAudioAsync(trim)

    private fun buildSoundContent(
        projectTrim: ProjectTrim,
        pair: Pair<String, AudioTrim>,
        converter: ProjectTemplateConverter,
    ): SoundContents {
        // filepath starts as the path returned by the save step and may be replaced below; trim is
        // never reassigned.
        var (filepath, trim) = pair
        var id = ""
        val offsetRatio = getTrimOffsetRatio(
            trim,
            projectTrim.mediaPlayInfoList,
            converter.speedHelper
        )
        val copyfile = File(trim.source.filePath)
        var isLocal = 0
        var toAssets = 0
        var remote: SoundContentRemoteID? = null
        // The audio type decides the exported local code (0 by default, 2 for device-style files,
        // 3 for recordings), whether a remote id is set, and whether the sound is marked as an
        // asset.
        when (trim.source.audioType) {
            AudioTrim.AudioType.NONE -> {
                // For NONE, a non-empty saved path means the file is exported as a local file with
                // code 2. Otherwise the sound is described by a remote id built from its
                // directory.
                if (filepath.isNotEmpty()) {
                    isLocal = 2
                } else {
                    // The numeric id comes from the parent directory name with the "sound" prefix
                    // removed: a directory named sound42 gives id "Sound_sound_42" and, without
                    // music log data, remote id 42. A remainder that is not a number makes toLong
                    // throw, which fails the sound stream.
                    val number = copyfile.parentFile.name.removePrefix("sound")
                    id = "Sound_sound_$number"
                    filepath = trim.source.filePath
                    if (trim.source.musicLogData != null) {
                        val musicLogData = trim.source.musicLogData!!
                        remote = SoundContentRemoteID(
                            musicLogData.eid.id,
                            musicLogData.id,
                            musicLogData.eid.rid
                        )
                    } else {
                        remote = SoundContentRemoteID(
                            null,
                            number.toLong(),
                            null
                        )
                    }
                }
            }

            // Effects follow the same directory rule with the "sfx" prefix, are always marked as
            // assets, and always get a remote id from that number alone.
            AudioTrim.AudioType.EFFECT -> {
                toAssets = 1
                val number = copyfile.parentFile.name.removePrefix("sfx")
                id = "Sound_sfx_$number"
                filepath = trim.source.filePath
                remote = SoundContentRemoteID(
                    null,
                    number.toLong(),
                    null
                )
            }

            AudioTrim.AudioType.MY_DEVICE -> {
                isLocal = 2
            }

            AudioTrim.AudioType.VIDEO_TO_AUDIO -> {
                isLocal = 2
            }

            AudioTrim.AudioType.RECORD -> {
                isLocal = 3
            }

            else -> {
                // Any other audio type throws inside map, which errors the sound list and
                // therefore the whole template.
                throw IllegalStateException("not support AudioType")
            }
        }


        val anchorTrack = findMediaByKey(
            trim,
            projectTrim.mediaPlayInfoList
        )
        val anchor = TemplateAnchorIOS(
            anchorTrack?.hash?.toString() ?: "-1",
            offsetRatio,
            null,
            TemplateVersion.currentVersion()
        )
        // The amp rate is halved on export, so 1.0 becomes 0.5.
        val amp = trim.source.audioAmpRate / 2.0
        val defaultDuration = CMTime.timeUsToCMTime(trim.source.totalDuration)
        val useFadeIn = trim.source.useFadeIn
        val useFadeOut = trim.source.useFadeOut
        val defaultType = TemplateVersion.currentVersion()
        val startOffset = CMTime.timeUsToCMTime(trim.source.startPresentation)
        // The trim's end offset is the part cut from the end of the source. Example: total
        // 10_000_000, start 2_000_000 and duration 5_000_000 give an end offset of 3_000_000, and
        // the start offset is 2_000_000.
        val contentTrim = TemplateContentTrimIOS(
            defaultType,
            CMTime.timeUsToCMTime(trim.source.totalDuration - (trim.source.duration + trim.source.startPresentation)),
            startOffset
        )
        val soundContents = SoundContents(
            anchor,
            amp,
            id,
            isLocal,
            defaultDuration,
            remote,
            toAssets,
            useFadeOut,
            useFadeIn,
            contentTrim,
            trim.source.fileName,
            filepath,
            null,
            "Sound_${trim.id}",
            null,
            trim.anchor.layerHierarchy,
            speed = trim.source.speed,
            pitch = trim.source.pitch,
            internalSourceType = trim.source.internalSourceType,
            epidemicRecordingId = trim.source.epidemicRecordingId,
            fadeInDuration = trim.source.fadeInTime.toDouble(),
            fadeOutDuration = trim.source.fadeOutTime.toDouble()
        )

        soundContents.defaultDuration.timeUs
        soundContents.trim.endOffset.timeUs
        soundContents.trim.startOffset.timeUs
        // The earlier sound entry is matched on the resource key id built above and is used only
        // for logging.
        val originSound = originTemplateMeta?.templateMetaIOS?.soundContents?.firstOrNull {
            it.soundResourceKey == id
        }
        if (originSound != null) {
            Log.d(
                logTag,
                "originSound ${originSound.soundResourceKey} offsetRatio:${originSound.anchor.offsetRatio}, defaultDuration:${originSound.defaultDuration}, trim start:${originSound.trim.startOffset}, end:${originSound.trim.endOffset}"
            )
        }
        Log.d(
            logTag,
            "sound $id, offsetRatio:$offsetRatio, defaultDuration:${soundContents.defaultDuration}, trim start:${soundContents.trim.startOffset}, end:${soundContents.trim.endOffset}"
        )
        return soundContents
    }

    // ------------------------------ sticker ------------------------------
    private fun buildStickerContents(trim: ProjectTrim, surfaceSize: SizeCompat): Maybe<List<StickerContentIOS>> {
        // Image decorations that are not giphy and hold a DecorationImageItem are saved through
        // the file maker. The trim it returns is what gets converted, and results are collected in
        // completion order.
        return Observable.fromIterable(trim.trims
            .filterIsInstance<DecorationTrim>()
            .filter { it.decorationType == DecorationType.IMAGE }
            .filter { !it.isGiphy() }
        )
            .filter { isImageDecoration(it) }
            .flatMapSingle { saveDecorationFile(it, fileMaker) }
            .map { buildStickerContent(it, trim, surfaceSize, this) }
            .toList()
            .toMaybe()
    }

    private fun isImageDecoration(it: DecorationTrim) : Boolean {
        return (it.decorationItem as? DecorationImageItem) != null
    }

    private fun saveDecorationFile(trim: DecorationTrim, fileMaker: TemplateFileMaker) =
        fileMaker.prepareDecoration(trim)

    private fun buildStickerContent(
        it: DecorationTrim,
        trim: ProjectTrim,
        surfaceSize: SizeCompat,
        converter: ProjectTemplateConverter
    ): StickerContentIOS {
        // The cast relies on the isImageDecoration filter upstream. If the trim returned by
        // prepareDecoration held another item type, this would throw ClassCastException.
        val decorationImageItem = it.decorationItem as DecorationImageItem
        // Gallery stickers divide out the pixels per dp and apply the first sticker item's scale.
        // At a density where 1 dp is 3 px, an item scale of 1.5 gives 0.5. Other stickers keep
        // 1.0.
        val defaultScaleValue = if (decorationImageItem.isGallerySticker()) {
            val scaleX = 1 / DisplayUtil.dipToPx(1f)
            scaleX * decorationImageItem.stickerItems.first().scale
        } else {
            1.0f
        }
        // Gallery stickers are exported under their legacy id; the resulting sticker key is also
        // what earlier entries are matched on below.
        val stickerId = if (decorationImageItem.isGallerySticker()) {
            GallerySticker.toLegacyId(decorationImageItem.stickerId)
        } else {
            decorationImageItem.stickerId
        }
        val offsetRatio = getTrimOffsetRatio(
            it,
            trim.mediaPlayInfoList,
            converter.speedHelper
        )
        val mediaItemInfo = findMediaByKey(
            it,
            trim.mediaPlayInfoList
        )
        // The keyframes use the first sticker item's view size as base width and height, together
        // with the same extraScale times defaultScaleValue as the transform. first() throws on an
        // empty stickerItems list, failing the sticker stream.
        val stickerContents = StickerContentIOS(
            TemplateAnchorIOS(
                mediaItemInfo?.hash?.toString() ?: "-1",
                offsetRatio,
                null,
                TemplateVersion.currentVersion()
            ),
            it.anchor.layerHierarchy,
            AnimationModelIOS.fromAndroid(it.source.animationModel),
            ChromakeyDataModelIOS.fromAndroid(it.source.chromakeyData),
            CMTime.timeUsToCMTime(it.anchor.duration),
            TemplateVersion.currentVersion(),
            "Sticker_$stickerId",
            TransformModelIOS.fromDisplayObject(
                it.source.displayObject.extraScale(surfaceSize.width.toFloat()) * defaultScaleValue,
                it.source.displayObject
            ),
            KeyFrameConverter.toImageKeyFrames(
                it.source.displayObject.extraScale(surfaceSize.width.toFloat()) * defaultScaleValue,
                decorationImageItem.stickerItems.first().decorationHelper.viewSize.width.toFloat(),
                decorationImageItem.stickerItems.first().decorationHelper.viewSize.height.toFloat(),
                surfaceSize,
                it.source.keyFrameModel
            ),
            null,
            "Sticker_${it.id}"
        )
        val originSticker = originTemplateMeta?.templateMetaIOS?.stickerContents?.firstOrNull {
            it.stickerId == stickerContents.stickerId
        }
        if (originSticker != null) {
            Log.d(
                logTag,
                "originSticker ${originSticker.stickerId} offsetRatio:${originSticker.anchor.offsetRatio}, duration:${originSticker.duration}, order:${originSticker.order}"
            )
        }
        Log.d(
            logTag,
            "sticker ${stickerContents.stickerId}, offsetRatio:$offsetRatio, duration:${stickerContents.duration}, order:${stickerContents.order}"
        )
        return stickerContents
    }

    // ------------------------------ text ------------------------------
    private fun buildTextContents(
        trim: ProjectTrim,
        surfaceSize: SizeCompat
    ): MutableList<TextContentsIOS> {
        val template = mutableListOf<TextContentsIOS>()
        // Custom and caption text trims are first replaced by adjusted copies; other text styles
        // pass through unchanged. The cast in the when assumes every TEXT decoration holds a
        // DecorationTextItem.
        trim.trims.filterIsInstance<DecorationTrim>()
            .filter { it.decorationType == DecorationType.TEXT }
            .map { it ->
                when ((it.source.decorationItem as DecorationTextItem).textStyle) {
                    is CustomTextStyle -> {
                        // For custom text, the prescale is reset to 1 and the rect is recomputed
                        // on the base surface. The keyframes then get the item's scaledValue and
                        // an on-screen scale from computeScaleX of the object's size at the
                        // current surface. Finally the item's scaleX and scaleY overwrite the
                        // display object's scale.
                        val copy = it.copy()
                        val decorationTextItem = copy.decorationItem as DecorationTextItem
                        val textPreview = copy.displayObject.baseSurfaceSize ?: surfaceSize
                        val textStyle = decorationTextItem.textStyle as CustomTextStyle
                        decorationTextItem.updatePreScaled(false, 1f)
                        textStyle.calculateRect(
                            textPreview.width,
                            textPreview.height,
                            decorationTextItem.text
                        )
                        copy.keyFrameModel?.applyTextPreScale(
                            decorationTextItem.scaledValue,
                            copy.displayObject.run {
                                val width = getObjectWidth(surfaceSize.width.toFloat(), false)
                                val height = getObjectHeight(surfaceSize.height.toFloat(), false)
                                DecorationItemView.computeScaleX(width, height)
                            },
                            decorationTextItem.isFilType()
                        )
                        copy.displayObject.scaleX = decorationTextItem.scaleX
                        copy.displayObject.scaleY = decorationTextItem.scaleY
                        copy
                    }

                    is CaptionTextStyle -> {
                        // Caption text takes the same steps, except that the rect comes from
                        // getCaptionRect with the caption sticker and the view's padding delta.
                        val copy = it.copy()
                        val decorationTextItem = copy.decorationItem as DecorationTextItem
                        val textPreview = copy.displayObject.baseSurfaceSize ?: surfaceSize
                        val textStyle = decorationTextItem.textStyle as CaptionTextStyle
                        decorationTextItem.updatePreScaled(false, 1f)
                        DecorationRectCalculator.getCaptionRect(
                            textPreview.width,
                            textPreview.height,
                            textStyle.captionSticker,
                            DecorationItemView.paddingDelta,
                            decorationTextItem
                        )
                        copy.keyFrameModel?.applyTextPreScale(
                            decorationTextItem.scaledValue,
                            copy.displayObject.run {
                                val width = getObjectWidth(surfaceSize.width.toFloat(), false)
                                val height = getObjectHeight(surfaceSize.height.toFloat(), false)
                                DecorationItemView.computeScaleX(width, height)
                            },
                            decorationTextItem.isFilType()
                        )
                        copy.displayObject.scaleX = decorationTextItem.scaleX
                        copy.displayObject.scaleY = decorationTextItem.scaleY
                        copy
                    }

                    else -> it
                }
            }
            .forEach {
                // A trim without a text item is skipped, and so is one that
                // DecorationTextConverter cannot convert at 1026. The pair it returns supplies the
                // style data first and the base size second.
                val decorationItem = it.decorationItem as? DecorationTextItem ?: return@forEach
                val style = decorationItem.textStyle
                val offsetRatio = getTrimOffsetRatio(
                    it,
                    trim.mediaPlayInfoList,
                    speedHelper
                )
                val mediaItemInfo = findMediaByKey(
                    it,
                    trim.mediaPlayInfoList
                )
                val anchor = TemplateAnchorIOS(
                    mediaItemInfo?.hash?.toString() ?: "-1",
                    offsetRatio,
                    null,
                    TemplateVersion.currentVersion()
                )
                val customTextStyle =
                    DecorationTextConverter.convert(decorationItem, style, it.source.displayObject)
                        ?: return@forEach
                // Caption scale is the caption sticker's effect scale, or 1 without a text effect,
                // divided by preScaledValue: an effect scale of 2 with prescale 0.5 gives 4. Snow
                // text uses its sticker's scale directly, and custom text keeps 1.
                var scaleValue = 1.0f
                var defaultStyle = "customText"
                if (style is CustomTextStyle) {
                    defaultStyle = "customText"
                } else if (style is CaptionTextStyle) {
                    scaleValue =
                        (if (style.captionSticker.useTextEffect()) DecorationRectCalculator.getScaleAndRotation(
                            style.captionSticker.owner
                        ).first.toFloat() else 1.0f) / style.preScaledValue
                    defaultStyle = "caption"
                } else if (style is SnowTextStyle) {
                    scaleValue = DecorationRectCalculator.getScaleAndRotation(style.textSticker.owner).first.toFloat()
                    defaultStyle = "snowText"
                }

                val layerHierarchy = it.anchor.layerHierarchy
                val duration = CMTime.timeUsToCMTime(it.anchor.duration)
                val materialInfo = TransformModelIOS.fromDisplayObject(
                    it.source.displayObject.extraScale(surfaceSize.width.toFloat()),
                    it.source.displayObject,
                    scaleValue
                )
                // The text flag is 1 only when flagStore has this trim's id set.
                val isText = if (flagStore.isSet(it.id)) 1 else 0
                val animation = AnimationModelIOS.fromAndroid(it.source.animationModel)
                // Text keyframes use the size computed at the style's prescale for both arguments,
                // not the converter's size.
                val textSize = DecorationTextConverter.computeTextSize(
                    decorationItem, style, style.preScaledValue, style.preScaledValue
                )

                // The exported size pair is the converter's size times extraScale, truncated to
                // whole pixels and then converted to dp. The order field is always 0 here.
                val textContent = TextContentsIOS(
                    anchor,
                    defaultStyle,
                    customTextStyle.first,
                    layerHierarchy,
                    duration,
                    0,
                    materialInfo,
                    isText,
                    animation,
                    floatArrayOf(
                        DensityUtils.pxToDp(
                            (customTextStyle.second.width * it.source.displayObject.extraScale(
                                surfaceSize.width.toFloat()
                            )).toInt()
                        ),
                        DensityUtils.pxToDp(
                            (customTextStyle.second.height * it.source.displayObject.extraScale(
                                surfaceSize.width.toFloat()
                            )).toInt()
                        )
                    ),
                    KeyFrameConverter.toImageKeyFrames(
                        it.source.displayObject.extraScale(surfaceSize.width.toFloat()),
                        textSize.width,
                        textSize.height,
                        surfaceSize,
                        it.source.keyFrameModel,
                        scaleValue
                    ),
                    null,
                    "Text_${it.id}"
                )
                template.add(
                    textContent
                )

                // Matched by style and style key only, so texts sharing both compare against the
                // same earlier entry; the match is used only for logging.
                val originText = originTemplateMeta?.templateMetaIOS?.textContents?.firstOrNull {
                    it.style == textContent.style && it.styleData.key == textContent.styleData.key
                }
                if (originText != null) {
                    Log.d(
                        logTag,
                        "originText ${originText.style}, ${originText.styleData.key} offsetRatio:${originText.anchor.offsetRatio}, duration:${originText.duration}, order:${originText.order}"
                    )
                }

                Log.d(
                    logTag,
                    "text $defaultStyle, key:${customTextStyle.first.key} offsetRatio:$offsetRatio, duration:$duration, order:$layerHierarchy"
                )
            }
        return template
    }

    // ------------------------------ main track ------------------------------
    private fun buildTrackContents(trim: ProjectTrim): Maybe<List<TrackContentsIOS>> {
        // One track entry per main-track media. flatMapMaybe emits in completion order, so the
        // list keeps media order only when prepareTrack finishes in turn.
        return Observable.fromIterable(trim.mediaPlayInfoList)
            .flatMapMaybe { buildTrackContent(trim, this, it) }
            .toList()
            .toMaybe()
    }

    private fun buildTrackContent(
        projectTrim: ProjectTrim,
        converter: ProjectTemplateConverter,
        it: MediaPlayInfo
    ): MaybeSource<TrackContentsIOS> {
        // For each media, at most one related trim of each kind is used: the first transition
        // whose source hash is this media, the first Filter group anchored to it, and the first
        // decoder trim anchored to it. Any of these can be null, and the converters receive them
        // as they are.
        val transitionTrack = projectTrim.trims
            .filterIsInstance<TransitionTrim>()
            .firstOrNull { it1 ->
                it1.source.srcInfohash == it.hash
            }
        val groupTrim = projectTrim.trims
            .filterIsInstance<GroupTrim>()
            .firstOrNull { it0 ->
                it0.type == TrimType.Filter && it0.anchor.mediaKey == it.hash
            }
        val decoderTrim = projectTrim.trims
            .filterIsInstance<DecoderTrim>()
            .firstOrNull { it1 ->
                it1.anchor.mediaKey == it.hash
            }
        // Written as top, left, bottom, right, the same order as the pip mask position.
        val coverRect = it.transform.cropNormalizedRectF.let { rectF ->
            doubleArrayOf(
                rectF.top.toDouble(),
                rectF.left.toDouble(),
                rectF.bottom.toDouble(),
                rectF.right.toDouble()
            )
        }
        // The playback duration is converted with a timescale of 30.0 and rounded only when
        // speedHelper does not report the media info as locked. The capture, cutoff and target
        // type fields also come from speedHelper.
        val model = TrackContentsIOS(
            it.speed.toFloat(),
            converter.speedHelper.getEffectiveAudioAmpRate(it),
            TrackContentConverter.convertTransformMatrix(it),
            TrackContentConverter.convertMediaKey(it, converter.speedHelper),
            1,
            TrackContentConverter.normalizedTranslation(it, converter.projectRatio),
            it.transform.scale,
            if (it.videoResolution.reverse) 1 else 0,
            TrackContentConverter.convertBackground(it),
            CMTime.timeUsToCMTime(
                converter.speedHelper.getPlaybackDurationUs(it),
                30.0,
                !converter.speedHelper.isInfoLocked(it)
            ),
            coverRect,
            it.hash.toString(),
            converter.speedHelper.buildContentTrim(it),
            TrackContentConverter.convertTransition(it, transitionTrack),
            TrackContentConverter.convertFilter(groupTrim),
            converter.speedHelper.getCaptureSourceHash(it),
            TrackContentConverter.convertCapture(it),
            TrackContentConverter.convertAnimation(
                it,
                decoderTrim?.source?.motionModel as? AnimationModel
            ),
            decoderTrim?.source?.imageDetailParam?.let { param -> TrackCustomFilterIOS.fromImageDetailParam(param) },
            TrackContentConverter.mediaTypeCode(it),
            converter.speedHelper.hasAudibleVideo(it),
            converter.speedHelper.isCutoff(it.hash),
            MediaMaskDataIOS.from(
                it.transform.maskData,
                it.videoResolution.outResolution.aspectRatio().toDouble()
            ),
            converter.speedHelper.getTargetType(it.hash).iosValue
        )
        // The file maker receives the media, the model and the tracker. Its result, as a Maybe, is
        // what the track list collects.
        return converter.fileMaker.prepareTrack(it, model, converter.speedHelper).toMaybe()
    }

    /**
     * Exhaustive mapping to the names used in exported custom adjust items: both button kinds
     * share "BUTTON". Adding an ItemType constant stops this when from compiling until it is
     * mapped.
     */
    fun toIosAdjustType(type: EffectAdjustItem.ItemType): String {
        return when (type) {
            EffectAdjustItem.ItemType.SLIDER -> "SLIDER"
            EffectAdjustItem.ItemType.SPEED -> "SPEED"
            EffectAdjustItem.ItemType.BUTTON_2,
            EffectAdjustItem.ItemType.BUTTON_4 -> "BUTTON"
        }
    }

    /**
     * Appends ".zip" to the template key: with templateProjectPath P and templateId 12, the result
     * is P12.zip. Nothing shown here creates that file.
     */
    fun getZipPath(): String {
        return "$templateKey.zip"
    }

}
