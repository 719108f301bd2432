/*
 * Holds one track segment read from an iOS template and converts parts of it into Android-side
 * values. The data class carries transform, trim, transition, mask and target-type fields. The
 * companion builds the shared EMPTY instance and numbered dummy placeholders, each with an
 * identity transform, centred translation and zero trim. getRotation splits the affine array into
 * an angle and flip flags, and fromIosMaskData rescales mask size by an aspect ratio. The duration
 * helpers subtract both trim offsets from durationTime.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import com.quavetia.plugin.media.codec.common.FlipCheck
import com.quavetia.plugin.media.model.MaskData
import com.quavetia.plugin.media.model.MaskType
import com.quavetia.plugin.media.model.TrackContentTargetType

/**
 * rotation holds six affine values, with the identity being [1, 0, 0, 1, 0, 0]; translation, scale
 * and durationTime are var, so instances can change after construction even though this is a data
 * class.
 */
@Keep
@Suppress("DEPRECATION")
data class TrackContentsIOS(
    val speed: Float?,
    val volume: Double?,
    val rotation: DoubleArray,
    val mediaKey: MediaKeyIOS,
    val version: Int,
    var translation: DoubleArray,
    var scale: Float,
    // reverse effect: 0 = None, 1 = Reverse
    val playback: Int,
    val background: BackgroundIOS,
    var durationTime: CMTime,
    val cropInfo: DoubleArray?,
    val trackKey: String,
    val trim: TemplateContentTrimIOS,
    val transition: TrackContentTransitionIOS,
    val filter: FilterIOS?,
    val shareMediaKeyIdentifier: String?,
    val captureData: CaptureDataIOS?,
    val animation: AnimationModelIOS?,
    val customFilter: TrackCustomFilterIOS?,
    val sourceType: Int,
    val hasAudio: Boolean = false,
    @Deprecated(
        "deprecated from app version @1.28.0 (TrackContentsIOS version 3)",
        ReplaceWith("contentTargetType.CUTOFF")
    )
    val isCutoff: Boolean = false,
    val maskData: MediaMaskDataIOS?,
    val contentTargetType: Int? = null,
    val voiceEffectKey: String? = null,
) {
    companion object {
        const val DUMMY_TRACK_KEY_PREFIX = "dummyTrackContentsIOS"
        /**
         * The counter is shared by all dummies and increments on each createDummy call, so
         * successive keys end in _0, _1 and so on.
         */
        private var dummyIndex: Long = 0

        /**
         * The placeholder spans durationUs, and isDummy later recognises it only through the
         * trackKey prefix.
         */
        fun createDummy(durationUs: Long): TrackContentsIOS {
            return TrackContentsIOS(
                speed = null,
                volume = null,
                rotation = DoubleArray(6) { i -> if (i == 0 || i == 3) 1.0 else 0.0 },
                mediaKey = MediaKeyIOS(DetailParamsIOS.EMPTY),
                version = 0,
                translation = DoubleArray(2) { 0.5 },
                scale = 1f,
                playback = 0,
                background = BackgroundIOS(0, null, null, null, null, null, null),
                durationTime = CMTime.timeUsToCMTime(durationUs),
                cropInfo = DoubleArray(4) { 0.0 },
                trackKey = "${DUMMY_TRACK_KEY_PREFIX}_${dummyIndex++}",
                trim = TemplateContentTrimIOS(
                    version = 0,
                    startOffset = CMTime.timeUsToCMTime(0),
                    endOffset = CMTime.timeUsToCMTime(0)
                ),
                transition = TrackContentTransitionIOS.EMPTY,
                filter = null,
                shareMediaKeyIdentifier = null,
                captureData = null,
                animation = null,
                customFilter = null,
                sourceType = 0,
                maskData = null,
                contentTargetType = TrackContentTargetType.NORMAL.iosValue,
            )
        }

        @Suppress("MagicNumber", "KDOC_WITHOUT_PARAM_TAG")
        /**
         * Chuyển matrice biến đổi thành góc + trạng thái lật bằng cách tách ma trận 3x3:
         * ```
         * [ m00 m01 tx ]
         * [ m10 m11 ty ]
         * [  0   0  1 ]
         * ```
         */
        fun getRotation(rotation: DoubleArray): Pair<Float, Int> {
            // Starts with no flip and gains horizontal or vertical flags through FlipCheck.
            var flip = 0
            val matrix = doubleArrayOf(
                rotation[0], rotation[1], 0.0,
                rotation[2], rotation[3], 0.0,
                rotation[4], rotation[5], 1.0
            )
            // atan2(rotation[1], rotation[0]) is converted to whole degrees and negatives are
            // shifted up by 360. For example, (0, -1) gives -90, which becomes 270, and the final
            // mod maps 360 back to 0.
            val angle = Math.round(Math.atan2(matrix[1], matrix[0]) * (180 / Math.PI)).let {
                if (it < 0) {
                    it + 360
                } else {
                    it
                }
            }.mod(360)
            var m00 = matrix[0]
            var m11 = matrix[4]
            // A pure 180° rotation has both diagonal entries negative, so they are negated first
            // to avoid reading it as a double flip. For example, [-1, 0, 0, -1] gives 180 with no
            // flip, while [-1, 0, 0, 1] gives 180 with a vertical flip.
            if (angle == 180) {
                m00 *= -1
                m11 *= -1
            }
            if (m00 < 0) flip = FlipCheck.flipHorizontal(flip)
            if (m11 < 0) flip = FlipCheck.flipVertical(flip)
            return angle.toFloat() to flip
        }


        /**
         * isEmpty compares by reference, so only this exact instance counts as empty and a copy of
         * it does not.
         */
        val EMPTY = TrackContentsIOS(
            speed = null,
            volume = null,
            rotation = DoubleArray(6) { i -> if (i == 0 || i == 3) 1.0 else 0.0 },
            mediaKey = MediaKeyIOS(DetailParamsIOS.EMPTY),
            version = 0,
            translation = DoubleArray(2) { 0.5 },
            scale = 1f,
            playback = 0,
            background = BackgroundIOS(0, null, null, null, null, null, null),
            durationTime = CMTime.timeUsToCMTime(0),
            cropInfo = DoubleArray(4) { 0.0 },
            trackKey = "emptyTrackContentsIOS",
            trim = TemplateContentTrimIOS(
                version = 0,
                startOffset = CMTime.timeUsToCMTime(0),
                endOffset = CMTime.timeUsToCMTime(0)
            ),
            transition = TrackContentTransitionIOS.EMPTY,
            filter = null,
            shareMediaKeyIdentifier = null,
            captureData = null,
            animation = null,
            customFilter = null,
            sourceType = 0,
            maskData = null,
            contentTargetType = TrackContentTargetType.NORMAL.iosValue,
        )
    }


    /**
     * Only scale and translation are compared, each with exact equality; rotation and crop are not
     * compared.
     */
    fun equalTransform(other: TrackContentsIOS): Boolean {
        if (this.scale != other.scale) return false
        if (this.translation.size != other.translation.size) return false
        val size = this.translation.size
        val array = this.translation
        val counter = other.translation
        @Suppress("MagicNumber")
        for (i in 0 until size) {
            if (array[i] != counter[i]) {
                return false
            }
        }
        return true
    }

    @Suppress("ComplexCondition", "MagicNumber")
    fun fromIosMaskData(maskDataIOS: MediaMaskDataIOS, ratio: Double?): MaskData {
        val type = MaskType.fromName(maskDataIOS.type)
        val scaleX: Float
        val scaleY: Float
        when (type) {
            MaskType.HEART, MaskType.MIRROR -> {
                // radiusX == radiusY (scaleX * ratio == scaleY * ratio;)
                val ratioScale = if ((ratio ?: 1.0) < 1.0 || maskDataIOS.version == 1) {
                    (1.0 / (ratio ?: 1.0)).coerceAtLeast(1.0).toFloat()
                } else {
                    ratio?.coerceAtLeast(1.0)?.toFloat() ?: 1f
                }
                scaleX = (maskDataIOS.scaleY?.toFloat() ?: 0.5f) * type.maskShapeScaleWithPaddingIos() * ratioScale
                scaleY = scaleX
            }

            else -> {
                // For the other types, tracing both branches shows the factor is above 1 only when
                // version is 1 and ratio exceeds 1, in which case it equals ratio; otherwise it is
                // 1.
                val ratioScale = if ((ratio ?: 1.0) < 1.0 || maskDataIOS.version == 1) {
                    ratio?.coerceAtLeast(1.0)?.toFloat() ?: 1f
                } else {
                    (1.0 / (ratio ?: 1.0)).coerceAtLeast(1.0).toFloat()
                }
                // A missing scale falls back to 0.5 before the factor is applied.
                scaleX = (maskDataIOS.scaleX?.toFloat() ?: 0.5f) * ratioScale
                scaleY = (maskDataIOS.scaleY?.toFloat() ?: 0.5f) * ratioScale
            }
        }
        val gradientLength = maskDataIOS.gradientLength.toFloat()
        val reverse = maskDataIOS.reversal
        // Centre coordinates move from the 0..1 range to -1..1, so 0.5 maps to 0 and 0 maps to -1.
        val x = maskDataIOS.centerX.toFloat() * 2 - 1
        val y = maskDataIOS.centerY.toFloat() * 2 - 1
        val rotation = maskDataIOS.rotation.toFloat()

        return MaskData(
            type = type,
            intensity = gradientLength,
            inverse = reverse,
            translateNormalizedX = x,
            translateNormalizedY = y,
            scaleX = scaleX,
            scaleY = scaleY,
            rotation = rotation
        )
    }

    /**
     * cropInfo is indexed as top 0, left 1, bottom 2, right 3, and a null array reads as 0 on
     * every side.
     */
    val cropLeft: Double
        get() = cropInfo?.get(1) ?: 0.0

    @get:Suppress("WeakerAccess")
    val cropTop: Double
        get() = cropInfo?.get(0) ?: 0.0

    val cropRight: Double
        get() = cropInfo?.get(3) ?: 0.0

    @Suppress("unused")
    val cropBottom: Double
        get() = cropInfo?.get(2) ?: 0.0

    val reverse: Boolean
        get() = playback == 1

    /**
     * The getter ignores the backing field. For example, a duration of 5,000,000 µs with a start
     * trim of 1,000,000 and an end trim of 500,000 gives 3,500,000. A result of zero or less falls
     * back to the untrimmed duration.
     */
    var trimAppliedDuration = 0L
    get() {
        return if (getTrimDuration() > 0) {
            getTrimDuration()
        } else {
            this.durationTime.timeUs
        }
    }

    private var trimDuration = 0L
    /**
     * Computed fresh from durationTime and both trim offsets on each call.
     */
    fun getTrimDuration(): Long {
        return this.durationTime.timeUs - trim.endOffset.timeUs - trim.startOffset.timeUs
    }

    fun setTrimDuration(trimDuration: Long) {
        this.trimDuration = trimDuration
    }

    /**
     * Returns 0 unless the transition type is non-empty, differs from EMPTY's type and has a
     * positive duration.
     */
    fun transitionDuration(): Long {
        return if (!transition.type.isNullOrEmpty() && transition.type != TrackContentTransitionIOS.EMPTY.type && transition.duration.timeUs > 0) {
            transition
        } else {
            null
        }?.duration?.timeUs ?: 0L
    }

    fun getRotation(): Pair<Float, Int> {
        return Companion.getRotation(this.rotation)
    }

    fun isEmpty(): Boolean {
        return this === EMPTY
    }

    fun isBlank(): Boolean {
        // The comparison with true treats a null isBlank as not blank.
        return mediaKey.detailParams.isBlank == true
    }

    fun isDummy(): Boolean {
        // Any key that begins with the prefix counts, so this must stay in step with the key
        // format in createDummy.
        return trackKey.startsWith(DUMMY_TRACK_KEY_PREFIX)
    }

    fun isCutoffType(): Boolean {
        return isCutoff ||
                (this.contentTargetType == TrackContentTargetType.CUTOFF.iosValue)
    }

    fun isImageSegType(): Boolean {
        return this.contentTargetType == TrackContentTargetType.IMAGE_SEG.iosValue
    }

    fun getValidContentTargetType(): TrackContentTargetType {
        // The legacy isCutoff flag still forces CUTOFF, which takes priority over IMAGE_SEG; any
        // other value, including null, becomes NORMAL.
        return if (isCutoff || this.contentTargetType == TrackContentTargetType.CUTOFF.iosValue) {
            TrackContentTargetType.CUTOFF
        } else if (contentTargetType == TrackContentTargetType.IMAGE_SEG.iosValue) {
            TrackContentTargetType.IMAGE_SEG
        } else {
            TrackContentTargetType.NORMAL
        }
    }

    val voiceChangeAssetId: Long get() {
        // Parses the text after the last underscore, so "x_12" gives 12 and a null key gives -1. A
        // non-numeric tail makes toLong throw NumberFormatException.
        return voiceEffectKey?.split("_")?.last()?.toLong() ?: -1
    }
}
