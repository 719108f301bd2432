/*
 * Converts one timeline media item's playback state into the IOS-named template models:
 * animations, background, capture data, filter, media key, transform matrix, transition and
 * normalized position. The object holds no state, so its methods can be called in any order. Each
 * method reads a MediaPlayInfo or a trim and returns a fresh model, falling back to null or a
 * default model when the input is absent. Durations go through CMTime.timeUsToCMTime. Only
 * convertMediaKey consults another component, a TemplateTrimTracker, to decide how a media item
 * references its resource.
 */
package com.quavetia.stuckyi.template

import android.graphics.Color
import android.graphics.Matrix
import com.quavetia.plugin.media.codec.common.FlipCheck
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.BackgroundBlur
import com.quavetia.plugin.media.model.BackgroundColor
import com.quavetia.plugin.media.model.BackgroundType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.data.template.converter.model.AnimationDataIOS
import com.quavetia.stuckyi.data.template.converter.model.AnimationModelIOS
import com.quavetia.stuckyi.data.template.converter.model.BackgroundIOS
import com.quavetia.stuckyi.data.template.converter.model.BackgroundImportIOS
import com.quavetia.stuckyi.data.template.converter.model.CMTime
import com.quavetia.stuckyi.data.template.converter.model.CaptureDataDetailParamsIOS
import com.quavetia.stuckyi.data.template.converter.model.CaptureDataIOS
import com.quavetia.stuckyi.data.template.converter.model.CaptureDataMediaKeyIOS
import com.quavetia.stuckyi.data.template.converter.model.DetailParamsIOS
import com.quavetia.stuckyi.data.template.converter.model.FilterIOS
import com.quavetia.stuckyi.data.template.converter.model.MediaKeyIOS
import com.quavetia.stuckyi.data.template.converter.model.TrackContentTransitionIOS
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.BackgroundGradientColor
import com.quavetia.stuckyi.media.model.BackgroundImport
import com.quavetia.stuckyi.media.model.BackgroundPattern
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.media.model.TransitionNameMapper
import com.quavetia.stuckyi.media.model.TransitionResourceType
import com.quavetia.stuckyi.media.model.TransitionTrim
import unnamed.StoragePaths
import java.io.File

object TrackContentConverter {
    /**
     * 0: video, 1: any other media
     */
    fun mediaTypeCode(info: MediaPlayInfo): Int {
        return when (info.videoResolution.mediaType) {
            MediaItemType.VIDEO -> 0
            else -> 1
        }
    }

    /**
     * A null model yields an empty animation list. Otherwise each animation is converted with its
     * duration at the 30.0 timescale. isFullTime is true only when the animation duration exactly
     * equals the media duration.
     */
    fun convertAnimation(info: MediaPlayInfo, model: AnimationModel?): AnimationModelIOS {
        return if (model == null) {
            AnimationModelIOS(listOf())
        } else {
            val animationList = model.animationList
            val convertedList = animationList
                .map {
                    // toWireName returns null for action types it cannot name. The following
                    // mapNotNull drops those entries, so the result can be shorter than
                    // animationList.
                    AnimationActionType.toWireName(it.actionType)?.let { actionName ->
                        AnimationDataIOS(
                            type = it.type.name,
                            actionType = actionName,
                            duration = CMTime.timeUsToCMTime(it.duration, 30.0),
                            parameter_1 = it.speed,
                            stickerID = it.trim?.stickerId,
                            isFullTime = it.duration == info.duration
                        )
                    }
                }
                .mapNotNull { it }
            AnimationModelIOS(convertedList)
        }
    }

    /**
     * Exactly one content field of BackgroundIOS is filled per background type. The casts rely on
     * each type value being paired with its matching subclass; a mismatch throws
     * ClassCastException.
     */
    fun convertBackground(info: MediaPlayInfo): BackgroundIOS {
        val backgroundData = info.transform.backgroundData
        val backgroundIOS = when (backgroundData.type) {
            BackgroundType.BLUR -> {
                val backgroundBlur = backgroundData as BackgroundBlur
                // The blur value is scaled by 100, e.g. 0.25 becomes 25.
                BackgroundIOS(
                    version = 1,
                    blur = backgroundBlur.value * 100,
                    color = null,
                    gradation = null,
                    pattern = null,
                    loadAsset = null,
                    backgroundKey = null
                )
            }

            BackgroundType.COLOR -> {
                val backgroundColor = backgroundData as BackgroundColor
                // The packed color int is split into its red, green and blue channels, each 0 to
                // 255, and alpha is dropped. For example, opaque orange 0xFFFF8000 becomes [255,
                // 128, 0].
                val color = IntArray(3) { index ->
                    when (index) {
                        0 -> {
                            Color.red(backgroundColor.value)
                        }

                        1 -> {
                            Color.green(backgroundColor.value)
                        }

                        else -> {
                            Color.blue(backgroundColor.value)
                        }
                    }
                }
                BackgroundIOS(
                    version = 1,
                    blur = null,
                    color = color,
                    gradation = null,
                    pattern = null,
                    loadAsset = null,
                    backgroundKey = null
                )
            }

            BackgroundType.GRADIENT -> {
                val backgroundGradient = backgroundData as BackgroundGradientColor
                BackgroundIOS(
                    version = 1,
                    blur = null,
                    color = null,
                    gradation = backgroundGradient.resourceName,
                    pattern = null,
                    loadAsset = null,
                    backgroundKey = null
                )
            }

            BackgroundType.PATTERN -> {
                // The pattern is written as the key returned by toMatchingKey for its resource
                // name, not as the raw resource name.
                val backgroundPattern = backgroundData as BackgroundPattern
                BackgroundIOS(
                    version = 1,
                    blur = null,
                    color = null,
                    gradation = null,
                    pattern = BackgroundPattern.toMatchingKey(backgroundPattern.resourceName),
                    loadAsset = null,
                    backgroundKey = null
                )
            }

            BackgroundType.IMPORT -> {
                val backgroundImport = backgroundData as BackgroundImport
                // Only the last path segment is kept, e.g. "a/b/bg.png" gives "bg.png". A path
                // ending in "/" yields an empty name.
                val realName = backgroundImport.filePath.split("/").lastOrNull().orEmpty()
                // With no usable file name, the import falls back to a blur background of strength
                // 25.
                if (realName.isEmpty()) {
                    BackgroundIOS(
                        version = 1,
                        blur = 25f,
                        color = null,
                        gradation = null,
                        pattern = null,
                        loadAsset = null,
                        backgroundKey = null
                    )
                } else {
                    val userImport = BackgroundImportIOS(
                        version = 1,
                        mediaKey = MediaKeyIOS(
                            DetailParamsIOS(
                                resourceFileName = realName,
                                stockID = null,
                                isBlank = null
                            )
                        )
                    )
                    BackgroundIOS(
                        version = 1,
                        blur = null,
                        color = null,
                        gradation = null,
                        pattern = null,
                        loadAsset = userImport,
                        backgroundKey = null
                    )
                }
            }

            else -> {
                // Unhandled background types become a black color background, [0, 0, 0].
                BackgroundIOS(
                    version = 1,
                    blur = null,
                    color = IntArray(3) { 0 },
                    gradation = null,
                    pattern = null,
                    loadAsset = null,
                    backgroundKey = null
                )
            }
        }

        return backgroundIOS
    }

    /**
     * Returns null when the media has no capture data. The source media hash is stringified as the
     * asset identifier, and the capture time uses the default timescale of timeUsToCMTime.
     */
    fun convertCapture(info: MediaPlayInfo): CaptureDataIOS? {
        return info.videoResolution.captureData?.let { captureData ->
            CaptureDataIOS(
                mediaKey = CaptureDataMediaKeyIOS(
                    detailParams = CaptureDataDetailParamsIOS(
                        assetLocalIdentifier = captureData.sourceMediaHash.toString()
                    )
                ),
                option = captureData.typeFlag,
                capturedTime = CMTime.timeUsToCMTime(captureData.captureTimeUs)
            )
        }
    }

    fun convertFilter(trim: GroupTrim?): FilterIOS? {
        // Returns null when the group trim is null or contains no KuruSceneTrim. Only the first
        // scene trim's filter strength is used. A sticker id of 42 gives key "Stuckyi_Filter_42",
        // and no sticker id gives "StuckyiOriginalFilter".
        return trim?.let { groupTrim ->
            val sceneTrim =
                groupTrim.source.trimList.filterIsInstance<KuruSceneTrim>().firstOrNull()
            val sceneSource = sceneTrim?.source
            sceneSource?.let { source ->
                FilterIOS(
                    filterKey = groupTrim.stickerId?.let { _ -> "Stuckyi_Filter_${groupTrim.stickerId}" }
                        ?: "StuckyiOriginalFilter",
                    intensity = source.filterStrength
                )
            }
        }
    }

    fun convertMediaKey(
        info: MediaPlayInfo,
        lockedTrackIdentifier: TemplateTrimTracker
    ): MediaKeyIOS {
        val stockId = info.videoResolution.stockInfo?.id?.toString()
        // stockFolderName is null without a stock id. If the source path contains
        // StoragePaths.bridgePath, it is the name of the file's parent folder; otherwise it is the
        // stock id itself.
        var stockFolderName = stockId?.let { stockId ->
            if (info.videoResolution.srcFilePath.contains(StoragePaths.bridgePath)) {
                File(info.videoResolution.srcFilePath).parentFile.name
            } else {
                stockId
            }
        }
        // Locked media keep their own resource reference; all other media are written as the
        // generic template track key.
        val isLockedPath = lockedTrackIdentifier.isLocked(info.hash)
        // Locked media with a folder name get a null resourceFileName and that folder name as
        // stockID. Locked media without one get "" and a null stockID. Unlocked media get
        // "TEMPLATE_TRACK_KEY", a null stockID and isBlank false.
        val detailPath =
            if (isLockedPath) (if (stockFolderName != null) null else "")
            else "TEMPLATE_TRACK_KEY"
        val mediaHash = if (isLockedPath) stockFolderName else null
        val isBlank = if (isLockedPath) {
            info.videoResolution.isBlank
        } else {
            false
        }
        return MediaKeyIOS(
            DetailParamsIOS(
                resourceFileName = detailPath,
                stockID = mediaHash,
                isBlank = isBlank
            )
        )
    }

    /**
     * ([a, b, tx],
     * [c, d, ty],
     * [0, 0, 1])
     */
    fun convertTransformMatrix(info: MediaPlayInfo): DoubleArray {
        // postRotate on an identity matrix rotates about the origin, so both translation entries
        // of the result stay 0.
        val rotation = info.transform.userRotationF
        val flip = info.transform.flip

        // Создаем преобразования для поворота и переворота
        val rotateMatrix = Matrix().apply {
            postRotate(rotation)
        }
        val result = FloatArray(9)
        rotateMatrix.getValues(result)

        // Each flip factor scales one column of the rotation, which equals flipping in the item's
        // own axes before rotating.
        val flipX = if (FlipCheck.isFlipHorizontal(flip)) -1f else 1f
        val flipY = if (FlipCheck.isFlipVertical(flip)) -1f else 1f

        // Android stores the matrix row by row, so this order (scaleX, skewY, skewX, scaleY,
        // transX, transY) reads the 2x2 part column by column. A 90-degree rotation with no flip
        // gives about [0, 1, -1, 0, 0, 0]; adding a horizontal flip gives about [0, -1, -1, 0, 0,
        // 0].
        return doubleArrayOf(
            ((result[Matrix.MSCALE_X] * flipX)).toDouble(),
            ((result[Matrix.MSKEW_Y] * flipX)).toDouble(),
            ((result[Matrix.MSKEW_X] * flipY)).toDouble(),
            ((result[Matrix.MSCALE_Y] * flipY)).toDouble(),
            result[Matrix.MTRANS_X].toDouble(),
            result[Matrix.MTRANS_Y].toDouble()
        )
    }

    /**
     * A missing trim becomes type "none" with zero duration. LOCAL transitions use the mapped
     * name, or "none" when the mapper has no name. Every other resource type becomes "server" with
     * key "Transition_<stickerId>". Both trim cases take their duration from the trim anchor.
     */
    fun convertTransition(info: MediaPlayInfo, trim: TransitionTrim?): TrackContentTransitionIOS {
        return when {
            trim == null -> TrackContentTransitionIOS(
                1,
                type = "none",
                duration = CMTime.timeUsToCMTime(0),
                transitionKey = null
            )

            trim.source.transitionModel.resourceType == TransitionResourceType.LOCAL -> {
                val transitionDuration = trim.anchor.duration
                TrackContentTransitionIOS(
                    1,
                    type = TransitionNameMapper.toName(trim.source.transitionModel)
                        ?: "none",
                    duration = CMTime.timeUsToCMTime(transitionDuration, 30.0),
                    transitionKey = null
                )
            }

            else -> {
                val transitionDuration = trim.anchor.duration
                val transitionId = trim.source.transitionModel.stickerId
                TrackContentTransitionIOS(
                    1,
                    type = "server",
                    duration = CMTime.timeUsToCMTime(transitionDuration, 30.0),
                    transitionKey = "Transition_$transitionId"
                )
            }
        }
    }

    /**
     * [0,1]
     */
    fun normalizedTranslation(info: MediaPlayInfo, maxWidth: Double): DoubleArray {
        // X is divided by maxWidth before shifting, while Y is only negated. For example,
        // translateX 50 with maxWidth 100 gives 0.75, and translateY 0.2 gives 0.4.
        return DoubleArray(2) { index ->
            val pos = when (index) {
                0 -> {
                    info.transform.translateX / maxWidth
                }

                else -> {
                    info.transform.translateY * -1.0
                }
            }
            (pos + 1) / 2 // перевод из (-1, 1) в (0, 1)
        }
    }
}
