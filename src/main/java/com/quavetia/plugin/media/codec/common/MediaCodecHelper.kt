/*
 * Wraps Android codec and media metadata APIs to answer what a device can encode or decode, to
 * pick an encoding size and frame rate, and to read size, duration, rotation and MIME type from
 * media. The system codec list is built once, lazily, and then shared by every capability lookup.
 * computeScaledSize derives a size from a width and an aspect ratio, checks it against the first
 * AVC encoder, and falls back to findClosestSize, which tries sizes that are multiples of 16. The
 * metadata readers get their data either from RetrieverStore, with acquire and release keyed by
 * uri or path, or from a MediaExtractor that each call creates and releases. Most readers return a
 * fallback value on failure; the two duration readers throw IllegalStateException instead.
 */
package com.quavetia.plugin.media.codec.common

import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.util.Range
import android.util.Size
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.config.Resolution
import com.quavetia.plugin.media.model.FileUri
import java.io.FileNotFoundException
import kotlin.math.ceil
import kotlin.math.floor

/**
 * All members live in the companion object, so callers use them through the class name and never
 * create an instance.
 */
class MediaCodecHelper {
    companion object {
        /**
         * Rounds value down (floor = true) or up to a multiple of 16, for example 1252 becomes
         * 1248 when rounding down and 1264 when rounding up.
         */
        private fun roundTo16(value: Int, floor: Boolean): Int {
            val divided = value / 16.0
            val rounded: Double = if (floor) kotlin.math.floor(divided)
            else kotlin.math.ceil(divided)
            return rounded.toInt() * 16
        }

        /**
         * Any failure yields SizeCompat(0, 0), including a missing width, height or rotation
         * entry, because Integer.valueOf(null) throws and the catch takes it. With adjustRotation,
         * a 1920x1080 clip tagged 90 or 270 is reported as 1080x1920.
         */
        fun readVideoSize(uri: Uri, adjustRotation: Boolean = false): SizeCompat {
            return try {
                val retriever = RetrieverStore.acquire(uri)
                var width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
                var height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))
                if (!adjustRotation) SizeCompat(width, height)
                else {
                    val rotation = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION))
                    if (rotation == 90 || rotation == 270) {
                        val tmp = width
                        width = height
                        height = tmp
                    }
                    SizeCompat(width, height)
                }
            } catch (ignore: Exception) {
                SizeCompat(0, 0)
            }
        }

        /**
         * Holds the resolution value of each Resolution constant, in the enum's declaration order.
         */
        private val codecIds: List<Int> = Resolution.values().map { it.resolution }
        /**
         * SYNCHRONIZED lazy so that concurrent first callers build the MediaCodecList only once;
         * every later access goes through codecInfos and reuses the same array.
         */
        private val codecInfosLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos }

        /**
         * True when value is a multiple of 16. For example, 32 counts as aligned, while 40
         * does not.
         */
        private fun isMacroblockAligned(value: Int): Boolean {
            return value % 16 == 0
        }

        /**
         * Calls checkBlock once for each encoder type entry that matches mime, ignoring case. An
         * encoder whose capabilities cannot be read is skipped without an error.
         */
        fun forEachEncoder(mime: String, checkBlock: (MediaCodecInfo, MediaCodecInfo.CodecCapabilities) -> Unit) {
            for (info in codecInfos) {
                if (!info.isEncoder) continue
                for (type in info.supportedTypes) {
                    if (type.equals(mime, ignoreCase = true)) {
                        runCatching { info.getCapabilitiesForType(type) }
                                .getOrNull()
                                ?.let { checkBlock(info, it) }
                    }
                }
            }
        }

        /**
         * Passes the larger side first, so 720x1280 and 1280x720 are both checked as
         * isSizeSupported(1280, 720). When width equals height the else branch runs with the same
         * values.
         */
        fun isSizeSupported2(codecCapabilities: MediaCodecInfo.CodecCapabilities, width: Int, height: Int): Boolean {
            return if (width > height) {
                codecCapabilities.videoCapabilities.isSizeSupported(width, height)
            } else {
                codecCapabilities.videoCapabilities.isSizeSupported(height, width)
            }
        }

        /**
         * Any exception from the capability query turns into null, so callers can try the swapped
         * orientation next.
         */
        fun getSupportedFrameRates(codecCapabilities: MediaCodecInfo.CodecCapabilities, width: Int, height: Int): Range<Double>? {
            return runCatching { codecCapabilities.videoCapabilities.getSupportedFrameRatesFor(width, height) }
                    .getOrNull()
        }

        /**
         * Prefers the duration stored in the track format; when KEY_DURATION is absent getLong
         * throws, and the value comes from the file's metadata instead.
         */
        @Deprecated("use uri", ReplaceWith("getAudioDurationUs(audioFormat, uri)"))
        fun getAudioDurationUs2(audioFormat: MediaFormat, filePath: String): Long {
            return try {
                audioFormat.getLong(MediaFormat.KEY_DURATION)
            } catch (e: Exception) {
                getDurationUsFromPath(filePath)
            }
        }

        /**
         * Converts the millisecond duration string to microseconds, so "2500" gives 2,500,000. A
         * null, empty or non-numeric value throws IllegalStateException("no duration"), and
         * release runs in every case, even when acquire itself threw.
         */
        fun getDurationUsFromUri(uri: Uri): Long {
            try {
                val parsed = try {
                    val durationMs = RetrieverStore.acquire(uri).extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    durationMs?.takeIf { it.isNotEmpty() }?.toLong() ?: throw IllegalStateException("no duration")
                } catch (e: Exception) {
                    throw IllegalStateException("no duration")
                }
                // Multiplying by 1000 changes milliseconds to microseconds.
                return parsed * 1000L
            } finally {
                RetrieverStore.release(uri)
            }
        }

        /**
         * Same steps as getDurationUsFromUri, but keyed by a file path for both acquire and
         * release.
         */
        @Deprecated("use uri", ReplaceWith("getAudioDurationUs(uri)"))
        fun getDurationUsFromPath(filePath: String): Long {
            try {
                val parsed = try {
                    val durationMs = RetrieverStore.acquire(filePath).extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    durationMs?.takeIf { it.isNotEmpty() }?.toLong() ?: throw IllegalStateException("no duration")
                } catch (e: Exception) {
                    throw IllegalStateException("no duration")
                }
                return parsed * 1000L // microsec
            } finally {
                RetrieverStore.release(filePath)
            }
        }

        fun getSupportedIds(): List<Int> {
            return codecIds
        }

        /**
         * Returns the capabilities of the first non-encoder, in codec list order, that lists mime.
         * Unlike forEachEncoder, an exception from getCapabilitiesForType is not caught here.
         */
        fun findDecoderCapabilities(mime: String): MediaCodecInfo.CodecCapabilities? {
            for (codecInfo in codecInfos) {
                if (codecInfo.isEncoder) continue
                for (type in codecInfo.supportedTypes) {
                    if (type.equals(mime, ignoreCase = true)) {
                        return codecInfo.getCapabilitiesForType(type)
                    }
                }
            }
            return null
        }

        /**
         * Same search as findDecoderCapabilities, limited to encoders, so the first matching
         * encoder in list order wins.
         */
        fun findEncoderCapabilities(mime: String): MediaCodecInfo.CodecCapabilities? {
            for (codecInfo in codecInfos) {
                if (!codecInfo.isEncoder) continue
                for (type in codecInfo.supportedTypes) {
                    if (type.equals(mime, ignoreCase = true)) {
                        return codecInfo.getCapabilitiesForType(type)
                    }
                }
            }
            return null
        }

        // 如果设置的帧率可以直接用，就用那个；不行，就用离选择帧率近的!
        fun findNearestCandidate(
                width: Int,
                height: Int,
                frameRate: Int,
                candidates: MutableList<Int>
        ): Int? {
            // When there is no AVC encoder, or no frame-rate range for either orientation, the
            // requested rate comes back unchanged.
            val codecCapabilities: MediaCodecInfo.CodecCapabilities = findEncoderCapabilities(MediaFormat.MIMETYPE_VIDEO_AVC) ?: return frameRate
            val supportedFrameRates: Range<Double> = getSupportedFrameRates(codecCapabilities, width, height) ?: getSupportedFrameRates(codecCapabilities, height, width) ?: return frameRate
            // The comparisons are strict. With a range of 1.0 to 60.0, frameRate 120 and
            // candidates [24, 30, 60, 120], the result is 30, since 60 is not below the upper
            // bound. The result is null when no candidate passes.
            return if (frameRate < supportedFrameRates.lower) {
                candidates.firstOrNull { it > supportedFrameRates.lower }
            } else if (frameRate > supportedFrameRates.upper) {
                candidates.lastOrNull { it < supportedFrameRates.upper }
            } else frameRate
        }

        /**
         * Treats originWidth as the short side and derives the long side from ratio. For 720 at
         * ratio 0.5625 the first guess is 720x1280; at ratio 16/9 it is 1280x720. Without an AVC
         * encoder that first guess is returned unchecked.
         */
        fun computeScaledSize(originWidth: Int, ratio: Double): SizeCompat? {
            var srcVideoWidth = originWidth
            var srcVideoHeight = originWidth
            // 计算srcVideoWidth, srcVideoHeight作为推荐编码的
            if (ratio < 1.0) {
                srcVideoHeight = ceil(srcVideoHeight / ratio).toInt()
            } else {
                srcVideoWidth = ceil(srcVideoWidth * ratio).toInt()
            }
            val encoder = findEncoderCapabilities(MediaFormat.MIMETYPE_VIDEO_AVC)
                    ?: return SizeCompat(srcVideoWidth, srcVideoHeight)
            if (!isSizeSupported2(encoder, srcVideoWidth, srcVideoHeight)) {
                // 试试向下调整
                if (ratio < 1.0) {
                    // Second try: the derived side is rounded down to a multiple of 10, so 720 /
                    // 0.57 = 1263.2 becomes 1260.
                    srcVideoHeight = (kotlin.math.floor(originWidth / ratio / 10) * 10).toInt()
                } else {
                    srcVideoWidth = (kotlin.math.floor(originWidth * ratio / 10) * 10).toInt()
                }
            }
            // support again
            if (!isSizeSupported2(encoder, srcVideoWidth, srcVideoHeight)) {
                // 取更高的分辨率
                srcVideoHeight = (originWidth * (16.0 / 9.0)).toInt()
                // Third try: the long side becomes originWidth * 16 / 9 (1280 for 720), and the
                // short side is derived from it by ratio and rounded down to a multiple of 10.
                if (ratio < 1.0) {
                    srcVideoWidth = (kotlin.math.floor((srcVideoHeight * ratio) / 10) * 10).toInt()
                } else {
                    srcVideoWidth = srcVideoHeight
                    srcVideoHeight = (kotlin.math.floor((srcVideoHeight / ratio) / 10) * 10).toInt()
                }
            }
            // support again
            return if (!isSizeSupported2(encoder, srcVideoWidth, srcVideoHeight)) {
                // Only when all three guesses fail does the method search the multiple-of-16
                // neighbours; a null from that search becomes the method's result.
                findClosestSize(encoder, srcVideoWidth, srcVideoHeight, ratio)?.let {
                    SizeCompat.fromSize(it)
                }
            } else {
                SizeCompat(srcVideoWidth, srcVideoHeight)
            }
        }

        /**
         * inJustDecodeBounds makes the decoder read only the image dimensions, with no pixel
         * memory. The return inside use closes the descriptor first. A null descriptor or
         * FileNotFoundException gives SizeCompat.empty(); other exceptions reach the caller.
         */
        fun getImageSize(context: Context, uri: Uri): SizeCompat {
            try {
                context.contentResolver.openFileDescriptor(uri, "r")?.use {
                    val options = BitmapFactory.Options().apply {
                        this.inJustDecodeBounds = true
                    }
                    BitmapFactory.decodeFileDescriptor(it.fileDescriptor, null, options)
                    return SizeCompat(options.outWidth, options.outHeight)
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
            return SizeCompat.empty()
        }

        /**
         * Every read goes through codecInfosLazy, so the codec list is built on the first access
         * only.
         */
        val codecInfos: Array<MediaCodecInfo>
            get() = codecInfosLazy.value

        /**
         * 获取该尺寸的近似较近的支持尺寸
         */
        fun findClosestSize(
                codecCapabilities: MediaCodecInfo.CodecCapabilities,
                width: Int, height: Int, ratio: Double?
        ): Size? {
            // Each list holds the unchanged value when it is already a multiple of 16, or else the
            // next multiple above and then the one below.
            val candidateWidths = mutableListOf<Int>()
            val candidateHeights = mutableListOf<Int>()

            // When ratio is given, each candidate keeps its width (ratio < 1) or its height (ratio
            // >= 1), and the other side is recomputed from ratio and rounded down to a multiple of
            // 16. For example, height 704 at ratio 16/9 gives ceil(1251.6) = 1252, which becomes
            // 1248, so the size is 1248x704.
            val sizeTransfer: ((Size) -> Size)? = ratio?.let {
                transfer@{ value: Size ->
                    var transferedWidth = value.width
                    var transferedHeight = value.height
                    if (ratio < 1.0) {
                        transferedHeight = ceil(transferedWidth / ratio).toInt().let { lower ->
                            roundTo16(lower, true)
                        }
                    } else {
                        transferedWidth = ceil(transferedHeight * ratio).toInt().let { lower ->
                            roundTo16(lower, true)
                        }
                    }
                    Size(transferedWidth, transferedHeight)
                }
            }

            if (!isMacroblockAligned(width)) {
                // For width 1000, 1000 / 16 = 62.5 floors to 62, which adds 1008 and then 992.
                val divide = floor(width / 16.0).toInt()
                candidateWidths.add(16 * (divide + 1))
                candidateWidths.add(16 * divide)
            } else {
                candidateWidths.add(width)
            }
            if (!isMacroblockAligned(height)) {
                val divide = floor(height / 16.0).toInt()
                candidateHeights.add(16 * (divide + 1))
                candidateHeights.add(16 * divide)
            } else {
                candidateHeights.add(height)
            }

            val candidateSizes = mutableListOf<Size>()
            // Builds every width and height pair with widths in the outer loop. For 1000x700 the
            // order is 1008x704, 1008x688, 992x704, 992x688.
            candidateWidths.forEach { w ->
                candidateHeights.forEach { h ->
                    candidateSizes.add(Size(w, h))
                }
            }
            // Returns the first supported size after the ratio transfer. That is the transferred
            // size, not the raw candidate. Null means no candidate fits.
            return candidateSizes.firstNotNullOfOrNull { json ->
                val transfered = sizeTransfer?.invoke(json) ?: json
                if (isSizeSupported2(codecCapabilities, transfered.width, transfered.height)) {
                    transfered
                } else null
            }
        }

        /**
         * 获取原始时长
         */
        fun getRawDuration(uri: Uri): Long {
            // Returns the raw metadata value in milliseconds, with no unit conversion. A missing,
            // empty or non-numeric value yields 0: require throws IllegalArgumentException there,
            // and the catch takes it.
            return try {
                val durationMetaData = RetrieverStore.acquire(uri)
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        ?: ""
                require(!TextUtils.isEmpty(durationMetaData)) { "media duration is zero. file: $uri" }
                durationMetaData.toLong()
            } catch (e: Exception) {
                0L
            }
        }

        /**
         * Returns the MIME type of the first track starting with "video/", or null when there is
         * no such track or setting the data source fails.
         */
        fun getVideoMimeType(uri: Uri): String? {
            val mediaExtractor = android.media.MediaExtractor()
            return try {
                mediaExtractor.setDataSource(PluginConfig.appContext, uri, null)
                if (mediaExtractor.getTrackCount() > 0) {
                    val numTrack = mediaExtractor.getTrackCount()
                    var mime: String? = null
                    for (i in 0 until numTrack) {
                        val format = mediaExtractor.getTrackFormat(i)
                        val thisMime = format.getString(MediaFormat.KEY_MIME)
                        if (thisMime != null && thisMime.startsWith("video/")) {
                            mime = thisMime
                            break
                        }
                    }
                    return mime
                }
                // This path is taken only when the extractor reports no tracks.
                mediaExtractor.release()
                null
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
                null
            } finally {
                mediaExtractor.release()
            }
        }

        /**
         * The data source is opened with an empty header map; if that fails, the method returns
         * null before any track is read.
         */
        fun getVideoMimeFromUrl(url: String): String? {
            val extractor = try {
                MediaExtractor().apply {
                    setDataSource(url, mutableMapOf<String, String>())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }

            var targetFormat: MediaFormat? = null
            var videoMime: String? = null
            try {
                val trackCount = extractor.trackCount
                for (index in 0 until trackCount) {
                    val format = try {
                        extractor.getTrackFormat(index)
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                        null
                    }
                    if (format == null) continue
                    // A MIME that cannot be read becomes "", which never passes the video check
                    // below.
                    val mime = try {
                        format.getString(MediaFormat.KEY_MIME)
                    } catch (e: Exception) {
                        ""
                    }
                    // Takes the first video track whose MIME does not contain "unknown".
                    if (mime?.startsWith("video/") == true && mime.contains("unknown").not()) {
                        try {
                            extractor.selectTrack(index)
                        } catch (e: IllegalArgumentException) {
                            e.printStackTrace()
                            // The finally block still releases the extractor on this early return.
                            return null
                        }
                        targetFormat = format
                        break
                    }
                }
                // Any exception raised while scanning tracks is swallowed, and the result stays
                // null.
                videoMime = targetFormat?.getString(MediaFormat.KEY_MIME)
            } catch (e: Exception) {

            } finally {
                extractor.release()
            }
            return videoMime
        }

        /**
         * Returns null only when opening the source or selecting the track fails. When no usable
         * video track is found, or a later read throws, it returns Pair(null, null).
         */
        fun getVideoMimeAndRatio(url: String): Pair<String?, Float?>? {
            val extractor = try {
                MediaExtractor().apply {
                    setDataSource(url, mutableMapOf<String, String>())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }

            var targetFormat: MediaFormat? = null
            var mimeAndRatio: Pair<String?, Float?> = Pair(null, null)
            try {
                val trackCount = extractor.trackCount
                for (index in 0 until trackCount) {
                    val format = try {
                        extractor.getTrackFormat(index)
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                        null
                    }
                    if (format == null) continue
                    val mime = try {
                        format.getString(MediaFormat.KEY_MIME)
                    } catch (e: Exception) {
                        ""
                    }
                    if (mime?.startsWith("video/") == true && mime.contains("unknown").not()) {
                        try {
                            extractor.selectTrack(index)
                        } catch (e: IllegalArgumentException) {
                            e.printStackTrace()
                            return null
                        }
                        targetFormat = format
                        break
                    }
                }
                if (targetFormat != null) {
                    val mime = targetFormat.getString(MediaFormat.KEY_MIME)
                    // The ratio is width divided by height as a float, so 1920x1080 gives about
                    // 1.7778 and a portrait 1080x1920 gives 0.5625.
                    val ratio = targetFormat.getInteger(MediaFormat.KEY_WIDTH) / targetFormat.getInteger(MediaFormat.KEY_HEIGHT).toFloat()
                    mimeAndRatio = mime to ratio
                }
            } catch (e: Exception) {

            } finally {
                extractor.release()
            }
            return mimeAndRatio
        }

        /**
         * Falls back to 0 on any failure. A missing rotation entry makes Integer.valueOf throw
         * NumberFormatException, a subclass of IllegalArgumentException, so the first catch logs
         * it.
         */
        fun getVideoRotation(uri: Uri): Int {
            var rotation = 0
            try {
                rotation = Integer.valueOf(RetrieverStore.acquire(uri)
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION))
            } catch (e: IllegalArgumentException) {
                Log.e("MediaMetadataRetriever", "getVideoRotation IllegalArgumentException")
            } catch (e: RuntimeException) {
                Log.e("MediaMetadataRetriever", "getVideoRotation RuntimeException")
            } catch (e: Exception) {
                Log.e("MediaMetadataRetriever", "getVideoRotation Exception")
            }
            return rotation
        }

        /**
         * 判断视频大小是否有效
         */
        fun isVideoSizeInvalid(path: String): Boolean {
            // Reports true (invalid) when there are no tracks, no usable video track, or any
            // exception, including a missing width or height key. It reports false only when the
            // first usable video track has a width and height above zero.
            val extractor = MediaExtractor()
            try {
                // The path goes through FileUri so that the extractor can open it by content uri
                // with the app context.
                val uri = FileUri.getOrCreate(path).uri
                extractor.setDataSource(PluginConfig.appContext, uri, null)
                if (extractor.trackCount <= 0) {
                    extractor.release()
                    return true
                }
                val trackCount = extractor.trackCount
                for (index in 0 until trackCount) {
                    val format: MediaFormat? = try {
                        extractor.getTrackFormat(index)
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                        null
                    }
                    if (format == null) continue
                    val mime = format.getString(MediaFormat.KEY_MIME)
                    if (mime?.startsWith("video/") == true && !mime.contains("unknown")) {
                        val width = format.getInteger(MediaFormat.KEY_WIDTH)
                        val height = format.getInteger(MediaFormat.KEY_HEIGHT)
                        extractor.release()
                        // Decides from the first usable video track only; any later video tracks
                        // are never checked.
                        return !(width > 0 && height > 0)
                    }
                }
                extractor.release()
            } catch (e: Exception) {
                e.printStackTrace()
                extractor.release()
            }
            return true
        }
    }
}
