/*
 * Works out, for one configured decoder and its video format, a set of flags and four timeouts
 * that callers read through the public getters. The flags come from the codec name, the frame
 * size, the device model and whether this is a retry. `updateCodec` first sets the flags, then
 * picks each timeout as twice the `MediaCodecHelper` base, the base itself, or a shorter value.
 * Until `updateCodec` runs, all four timeouts hold the `MediaCodecHelper` defaults. The companion
 * `CodecQuirks` holds the model and name lookups, plus flags shared by every instance in the
 * process.
 */
package com.quavetia.plugin.media.codec.decoder

import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Build
import android.util.Log

import com.quavetia.plugin.media.codec.common.CodecSupport
import com.quavetia.plugin.media.common.SdkVersions
import com.quavetia.plugin.media.config.PluginConfig

import unnamed.MediaCodecHelper

class CodecTuner {
    private val tag = CodecTuner::class.java.simpleName

    /**
     * Vendor flags are substring matches on the lowercased codec name, and each `updateCodec` call
     * sets them again.
     */
    private var isMtk = false
    private var isQcom = false
    private var isExynos = false
    private var isHisi = false
    private var isHevc = false
    /**
     * Both sides must exceed 1080, so 1920x1080 is not over FHD (1080 > 1080 fails) while
     * 1920x1088 is; `isOverHd` works the same way against 720.
     */
    private var isOverFhd = false
    private var isOverHd = false
    /**
     * When true, the timeouts use the `MediaCodecHelper` base values instead of the shorter
     * fallbacks; `extraTimeout` being true forces this true as well.
     */
    var enoughTimeout = false
        private set
    /**
     * When true, every timeout is twice its base value.
     */
    private var extraTimeout = false
    var isSoftware = false
        private set
    /**
     * False on the listed flush-blocked models and for codec names containing "hisi".
     */
    var availFlush = false
        private set
    var notQcomHevc = false
        private set

    var inputTimeoutUs = MediaCodecHelper.inputTimeoutUs
        private set
    var outputTimeoutUs = MediaCodecHelper.outputTimeoutUs
        private set

    var drainInputTimeoutUs = MediaCodecHelper.inputTimeoutUs
        private set
    var drainOutputTimeoutUs = MediaCodecHelper.outputTimeoutUs
        private set

    /**
     * Pass `retry` = true on a second attempt: it always sets `enoughTimeout` and, on Oreo or
     * earlier, `extraTimeout` too.
     */
    fun updateCodec(codec: MediaCodec, videoFormat: MediaFormat, retry: Boolean = false) {
        // A missing width or height falls back to 1920x1080, which gives `isOverFhd` false and
        // `isOverHd` true.
        val width = try {
            videoFormat.getInteger(MediaFormat.KEY_WIDTH)
        } catch (e: Exception) {
            1920
        }
        val height = try {
            videoFormat.getInteger(MediaFormat.KEY_HEIGHT)
        } catch (e: Exception) {
            1080
        }

        // If reading the name throws, the fallback name contains none of the vendor substrings, so
        // the vendor flags end up false.
        val name = try {
            codec.name.lowercase()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            ""
        }

        isHevc = try {
            videoFormat.getString(MediaFormat.KEY_MIME) == MediaFormat.MIMETYPE_VIDEO_HEVC
        } catch (e: Exception) {
            false
        }

        isMtk = name.contains("mtk", true)
        isQcom = name.contains("qcom", true)
        isExynos = name.contains("exynos", true)

        name.contains("msvdx", true)

        name.contains("qti", true)
        isHisi = name.contains("hisi", true)

        isOverFhd = width > 1080 && height > 1080
        isOverHd = width > 720 && height > 720

        // Matches "sw" anywhere in the name, or whatever `CodecSupport` reports.
        isSoftware = CodecQuirks.isSoftwareCodec(name)

        // Writes the companion flag, so the result is seen by every instance, not just this one.
        CodecQuirks.updateForceFlush(PluginConfig.timeoutMs)

        val model = Build.MODEL
        availFlush = !CodecQuirks.isFlushBlockedModel(model) && !isHisi
        notQcomHevc = !CodecQuirks.isQcomHevcDecoder(name)

        // Set for software codecs, for sources over FHD, or for a retry on Oreo or earlier.
        extraTimeout = isSoftware ||
                ((retry && SdkVersions.isAndroidOreoOrEarlier) || isOverFhd)
        // `&&` binds tighter than `||`, so the Exynos term counts only on Marshmallow.
        enoughTimeout = extraTimeout ||
                retry ||
                isQcom ||
                isMtk ||
                isExynos && SdkVersions.isMarshmallow ||
                CodecQuirks.hasEnoughTimeoutModel(model)
        // The first matching branch wins; the order extra, then enough, then fallback keeps the
        // longest applicable timeout.
        inputTimeoutUs = when {
            extraTimeout -> MediaCodecHelper.inputTimeoutUs * 2
            enoughTimeout -> MediaCodecHelper.inputTimeoutUs
            else -> 15000
        }
        outputTimeoutUs = when {
            extraTimeout -> MediaCodecHelper.outputTimeoutUs * 2
            enoughTimeout -> MediaCodecHelper.outputTimeoutUs
            // An Exynos codec reaching this branch matched neither earlier tier and gets the inner
            // result; every other such codec gets 50000.
            isExynos -> {
                if (isOverFhd || SdkVersions.isMarshmallow) {
                    MediaCodecHelper.outputTimeoutUs
                } else {
                    15000
                }
            }
            else -> 50000
        }
        // Drain timeouts use the same tiers, but the fallback is half the base instead of a fixed
        // value.
        drainInputTimeoutUs = when {
            extraTimeout -> MediaCodecHelper.inputTimeoutUs * 2
            enoughTimeout -> MediaCodecHelper.inputTimeoutUs
            else -> MediaCodecHelper.inputTimeoutUs / 2
        }
        drainOutputTimeoutUs = when {
            extraTimeout -> MediaCodecHelper.outputTimeoutUs * 2
            enoughTimeout -> MediaCodecHelper.outputTimeoutUs
            else -> MediaCodecHelper.outputTimeoutUs / 2
        }

        Log.d(
            tag,
            "updateCodec name $name, width $width, height $height, isOverFHD $isOverFhd, isOverHD $isOverHd"
                    + ", hevc:" + isHevc
                    + " model $model, availFlush:" + availFlush
                    + ", enoughTimeout:" + enoughTimeout
                    + ", extraTimeout:" + extraTimeout
                    + ", drainInputTimeout:" + drainInputTimeoutUs
                    + ", drainOutputTimeout:" + drainOutputTimeoutUs
                    + ", coreCount:" + PluginConfig.retryCount
                    + ", cpuClock:" + PluginConfig.freeSpaceBytes
        )
    }

    /**
     * Companion state lives once per process and is shared by all `CodecTuner` instances.
     */
    companion object CodecQuirks {

        /**
         * Written only through `updateForceFlush` and read through `isForceFlush`.
         */
        private var sForceFlush: Boolean = false

        private var sForceSync: Boolean = false

        /**
         * Compares the whole name, ignoring case, so a longer name with this prefix does not
         * match.
         */
        fun isQcomHevcDecoder(codecName: String): Boolean {
            return codecName.equals("omx.qcom.video.decoder.hevc", true)
        }

        /**
         * Compares `Build.MODEL` exactly and case-sensitively.
         */
        fun isFlushBlockedModel(model: String): Boolean {

            return when (model) {
                "PACM00", "vivo 1609", "vivo Y85A" -> true
                else -> false
            }
        }

        /**
         * Covers the flush-blocked models plus one more, so every flush-blocked model also gets
         * `enoughTimeout`.
         */
        fun hasEnoughTimeoutModel(model: String): Boolean {

            return when (model) {
                "PACM00", "vivo 1609", "vivo Y85A",
                "HTC A9w" -> true
                else -> false
            }
        }

        fun isM2010Model(model: String): Boolean {
            return model == "M2010J19CI"
        }

        fun isSmJ415nModel(model: String): Boolean {
            return model == "SM-J415N"
        }

        fun isForceFlush(): Boolean {

            return sForceFlush
        }

        fun isForceSync(): Boolean {

            return sForceSync
        }

        fun isSoftwareCodec(codecName: String): Boolean {
            val name = codecName.lowercase()

            return name.contains("sw", true) || CodecSupport.isSoftwareCodecName(name)
        }

        // negative values leave the flag unchanged
        fun updateForceFlush(timeout: Long) {
            if (timeout < 0) {
                return
            }

            // A timeout under 1_200_000 turns force-flush on: 0 or 1_199_999 gives true, while
            // 1_200_000 gives false.
            sForceFlush = timeout < 1_200_000L
        }

        /**
         * The models whose encoder is held at 30 fps (VideoEncoderCore); MediaNormalizer configures
         * their decoder at 30 fps too.
         */
        fun needsFixedFrameRate(model: String): Boolean {
            return isM2010Model(model) || isSmJ415nModel(model)
        }

        /**
         * Entry-level models on which a 1080p source over the bitrate limit is re-encoded smaller:
         * the ones held at 30 fps and the ones whose decoders need the longer timeouts.
         */
        fun isLowSpecModel(model: String): Boolean {
            return needsFixedFrameRate(model) || hasEnoughTimeoutModel(model)
        }
    }
}
