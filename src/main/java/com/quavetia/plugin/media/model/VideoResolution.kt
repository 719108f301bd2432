/*
 * Holds one clip's media metadata: its source path, the preprocessing outputs (reversed,
 * normalized and cutoff files) and codec statistics such as B-frames, I-frame intervals and color
 * standard. Unless it is built as a copy, construction reads the size and rotation from the
 * source: the video path uses MediaCodecHelper with FFprobe as a fallback, and the image path uses
 * a cached bitmap decode plus the EXIF orientation. The filepath and uri properties pick the
 * newest available file, and all size and rotation reads go through uri. The explicit copy()
 * builds an instance with isCopy = true so that it skips this probing, then copies the fields
 * across.
 */
package com.quavetia.plugin.media.model

import android.graphics.Bitmap
import android.net.Uri
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.quavetia.plugin.media.bridge.BridgeDataInfo
import com.quavetia.plugin.media.codec.common.BitmapSampler
import com.quavetia.plugin.media.codec.common.ColorStandards
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.codec.common.SizeCache
import com.quavetia.plugin.media.codec.common.SizeLimits
import com.quavetia.plugin.media.common.HashUtils
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.style.StyleMediaInfo
import unnamed.FFprobeKitHelper

@Keep
data class VideoResolution(
    var srcFilePath: String,
    override var order: Int = 0,
    val yuvScale: Boolean = true,
    var mediaType: MediaItemType = MediaItemType.VIDEO,
    val isCopy: Boolean = false,
    val res: SizeCompat? = null,
    var stockInfo: BridgeDataInfo? = null,
    var styleMediaInfo: StyleMediaInfo? = null,
) : MediaInfo {

    /**
     * 预处理输出
     */
    var isEmptyFile = false
    var cutoffFilePath: String? = null
    var imageSegMaskFilePath: String? = null

    /**
     * 预处理-文件逆向结果
     */
    var reverse: Boolean = false
    /**
     * Must be non-null whenever reverse is true, because filepath applies !! to it in that case.
     */
    var reverseFilePath: String? = null

    /**
     * 预处理-归一化输出
     */
    var normalizedFilePath: String? = null
    /**
     * The getter reports false while reverse is true but keeps the stored value. copy() reads it
     * through the getter, so a reversed copy stores false.
     */
    var isPresentationTimeError = false
        get() = if (reverse) false else field

    /**
     * Deprecated: Use srcRotation and outRotation instead
     * Kept for JSON migration compatibility
     */
    @SerializedName("rotation")
    var legacyRotation: Rotation? = null
    var srcRotation: Rotation = Rotation.NORMAL
    var outRotation: Rotation = Rotation.NORMAL

    var resolution: SizeCompat   // 输入分辨率（视频、图片）
    /**
     * Equals resolution with width and height swapped when srcRotation is 90 or 270 degrees.
     */
    var outResolution: SizeCompat // 输出分辨率（考虑旋转角度）
    var captureData: CaptureData? = null
    var isAlphaImage: Boolean? = null

    /**
     * This block runs before the bframes, hash, avgFrameIntervalUs and version initializers
     * declared further down. At this point reverse is false and normalizedFilePath is null, so
     * filepath and uri resolve to srcFilePath.
     */
    init {
        resolution = SizeCompat.empty()
        outResolution = SizeCompat(0, 0)
        srcRotation = Rotation.NORMAL
        outRotation = srcRotation // 默认：输出方向与源一致
        isAlphaImage = false
        // When isCopy is true, resolution stays empty and outResolution stays 0x0 until copy()
        // assigns them.
        if (!isCopy) when (mediaType){
            MediaItemType.VIDEO -> initVideoType()
            MediaItemType.IMAGE -> initImageType()
            MediaItemType.TEST -> {
                // 内部测试 不需要 更新 size
                resolution = SizeCompat(0, 0)
            }
            else -> {}
        }
    }

    /**
     * Any EXIF value other than 0, 90, 180 or 270, or any exception while reading it, becomes
     * NORMAL. For example, 4000x3000 with EXIF 90 gives an outResolution of 3000x4000. Unlike
     * video, outRotation keeps the source rotation here.
     */
    private fun initImageType() {
        val size = getImageSize(uri)
        this.resolution = size
        val exifRotation = try {
            ImageUtils.getExifRotation(uri)
        } catch (ignore: Exception) {
            ignore.printStackTrace()
            0
        }
        val r = when (exifRotation) {
            0 -> Rotation.NORMAL
            90 -> Rotation.ROTATION_90
            180 -> Rotation.ROTATION_180
            270 -> Rotation.ROTATION_270
            else -> Rotation.NORMAL
        }
        this.srcRotation = r
        this.outResolution =
            if (r == Rotation.ROTATION_90 || r == Rotation.ROTATION_270) SizeCompat(
                size.height,
                size.width
            )
            else size
        this.outRotation = srcRotation
    }

    /**
     * 检查版本并执行迁移
     * - Move the legacy 'rotation' field to 'srcRotation'
     * - Set 'outRotation' by media type: NORMAL for VIDEO, otherwise srcRotation
     */
    override fun checkVersionAndMigration() {
        val oldVersion = this.oldVersion
        // Records with version 0 or lower move legacyRotation into srcRotation. Versions 1 and 2
        // only have their version raised. Every record ends at version 3.
        if (oldVersion < 3) {
            when {
                oldVersion <= 0 -> {
                    // Migrate legacyRotation to srcRotation
                    this.srcRotation = legacyRotation ?: Rotation.NORMAL
                    // Set outRotation based on mediaType
                    this.outRotation = when (mediaType) {
                        MediaItemType.IMAGE -> srcRotation
                        // Video output is stored upright; initVideoType sets NORMAL the same way.
                        MediaItemType.VIDEO -> Rotation.NORMAL
                        else -> srcRotation
                    }
                    this.legacyRotation = null // Clear deprecated field
                }
            }
        }
        updateVersion(3)
    }

    fun copy(): VideoResolution {
        // The arguments are positional: isCopy = true, res and stockInfo are null, and
        // styleMediaInfo is deep-copied via its own copy().
        val copy = VideoResolution(srcFilePath, order, yuvScale, mediaType, true, null, null, styleMediaInfo?.copy())
        copy.reverseFilePath = reverseFilePath
        copy.reverse = reverse
        copy.srcRotation = srcRotation
        copy.outRotation = outRotation
        // Copying the hash gives the copy the same hash as the source instead of a fresh random
        // one.
        copy.hash = hash
        copy.normalizedFilePath = normalizedFilePath
        // This reads through the getter, so the copy stores -1 whenever the source is reversed or
        // normalized.
        copy.avgFrameIntervalUs = avgFrameIntervalUs
        copy.isEmptyFile = isEmptyFile
        copy.isPresentationTimeError = isPresentationTimeError
        copy.resolution = resolution
        copy.outResolution = outResolution
        // captureData is duplicated with its own copy() here, whereas updateCaptureResult shares
        // the reference.
        copy.captureData = captureData?.copy()
        copy.isAlphaImage = isAlphaImage
        copy.bframes = bframes
        copy.cutoffFilePath = cutoffFilePath
        copy.colorStandard = colorStandard
        copy.maxIFrameIntervalUs = maxIFrameIntervalUs
        copy.isLowIFrame = isLowIFrame
        return copy
    }

    /**
     * Takes over only the preprocessing results from other. The isPresentationTimeError and
     * avgFrameIntervalUs values pass through other's getters, so they may arrive as false or -1.
     */
    fun copyCutoffNormalizedResult(other: VideoResolution) {
        bframes = other.bframes
        colorStandard = other.colorStandard
        isPresentationTimeError = other.isPresentationTimeError
        avgFrameIntervalUs = other.avgFrameIntervalUs
        isLowIFrame = other.isLowIFrame
        maxIFrameIntervalUs = other.maxIFrameIntervalUs
        isAlphaImage = other.isAlphaImage
        cutoffFilePath = other.cutoffFilePath
        normalizedFilePath = other.normalizedFilePath
    }

    /**
     * B帧
     */
    @SerializedName("bFrames")
    var bframes: Int? = null

    /**
     * A null bframes counts as zero, so the result is false.
     */
    val hasBframes: Boolean
        get() = (bframes ?: 0) > 0

    var colorStandard: ColorStandards.Standard? = null

    var isLowIFrame: Boolean = false

    /**
     * -1 means no interval is set.
     */
    var maxIFrameIntervalUs: Long = -1
        private set

    // null resets the interval to -1
    fun setMaxIFrameIntervalUs(intervalUs: Long?) {
        maxIFrameIntervalUs = intervalUs ?: -1
    }

    /**
     * Each new instance gets a random hash. Only copy() carries an existing one over.
     */
    override var hash: Int = HashUtils.randomHashCode()

    var avgFrameIntervalUs: Long = -1
        get() = if (normalizedFilePath != null || reverse) -1 else field

    override val filepath: String
        get() = if (reverse) reverseFilePath!! else normalizedFilePath ?: srcFilePath
    override var version: Int?

    init {
        // Runs after the first init block, so probing in the constructor happens before version is
        // set.
        this.version = 3
    }

    val isStyle: Boolean
        get() = styleMediaInfo != null

    // 是否从gif转换而来
    val isVideoFromGif: Boolean
        get() = srcFilePath.contains("giftomp4", true)

    val isVideo: Boolean
        get() = mediaType == MediaItemType.VIDEO

    val isImage: Boolean
        get() = mediaType == MediaItemType.IMAGE

    val isBlank: Boolean
        get() = srcFilePath == PluginConfig.blankImagePath

    fun initVideoType() {
        var videoSize = MediaCodecHelper.readVideoSize(uri)

        // FFprobe is only tried when MediaCodecHelper gives a zero width or height and the path is not
        // empty. If FFprobe returns null, the zero size is kept.
        if (videoSize.width == 0 || videoSize.height == 0) {
            // fall back to FFprobe when no size could be read
            val videoSize2 = filepath.takeIf { it.isNotEmpty() }?.let {
                FFprobeKitHelper.getVideoSize(FileUri.getOrCreate(it).uri)
            }
            if (videoSize2 != null) {
                videoSize = SizeCompat.fromSize(videoSize2)
            }
        }
        // With yuvScale, the size is passed through SizeLimits.scaleToFit. Without it, the probed
        // size is used as read.
        this.resolution = if (yuvScale) {
            SizeLimits.scaleToFit(videoSize)
        } else {
            videoSize
        }

        val r = MediaCodecHelper.getVideoRotation(uri).let {
            // The probed degrees are offset by NORMAL's own rotation value before conversion.
            Rotation.fromDegrees(it + Rotation.NORMAL.rotation)
        }
        this.srcRotation = r
        // The dimensions come from the possibly scaled resolution. For example, 1920x1080 at 90
        // degrees gives 1080x1920, while outRotation stays NORMAL.
        this.outResolution =
            if (r == Rotation.ROTATION_90 || r == Rotation.ROTATION_270) SizeCompat(
                resolution.height,
                resolution.width
            )
            else resolution
        this.outRotation = Rotation.NORMAL
    }

    @Deprecated("use getImageSize(uri)", ReplaceWith("getImageSize(uri)"))
    fun getImageSize(filepath: String): SizeCompat {
        return getImageSize(FileUri.getOrCreate(filepath).uri)
    }

    fun getImageSize(uri: Uri): SizeCompat {
        val key = uri.toString()
        // The cache is keyed by the yuvScale flag and the uri string, so scaled and unscaled sizes
        // for one file are stored separately.
        var size = SizeCache.getSize(this.yuvScale, key)
        if (size == null) {
            size = if (yuvScale) {
                // This reads the decode options bounded by SizeLimits.squareSize. When that yields
                // null, it falls back to MediaCodecHelper's size.
                BitmapSampler.getUriDecodeOptions(
                    PluginConfig.appContext, uri,
                    SizeLimits.squareSize.width, SizeLimits.squareSize.height
                )?.let {
                    SizeCompat(it.outWidth, it.outHeight)
                } ?: MediaCodecHelper.getImageSize(PluginConfig.appContext, uri)
            } else {
                MediaCodecHelper.getImageSize(PluginConfig.appContext, uri)
            }
            SizeCache.putSize(this.yuvScale, key, size)
        }
        return size
    }

    @Deprecated("use uri", ReplaceWith("getResizedBitmap(uri)"))
    fun getResizedBitmap(filepath: String): Bitmap {
        // Throws IllegalStateException when decoding returns null.
        return getResizedBitmap(FileUri.getOrCreate(filepath).uri) ?: error("failed decode bitmap by uri")
    }

    fun getResizedBitmap(uri: Uri): Bitmap? {
        // With yuvScale the decode is bounded by SizeLimits.squareSize. Otherwise the full bitmap
        // is decoded. Either path may return null.
        return if (yuvScale) {
            BitmapSampler.decodeUri(
                PluginConfig.appContext, uri,
                SizeLimits.squareSize.width,
                SizeLimits.squareSize.height
            )
        } else {
            ImageUtils.decodeUriBitmap(PluginConfig.appContext, uri)
        }
    }

    /**
     * Replaces the source, type, rotations, sizes and capture data with those of capture. It
     * leaves the preprocessing outputs, hash and codec statistics unchanged.
     */
    fun updateCaptureResult(capture: VideoResolution) {
        this.srcFilePath = capture.srcFilePath
        this.mediaType = capture.mediaType
        this.srcRotation = capture.srcRotation
        this.outRotation = capture.outRotation
        this.resolution =  capture.resolution
        this.outResolution = capture.outResolution
        this.captureData = capture.captureData
    }

    /**
     * The uri is rebuilt from filepath on each access, so it follows later changes to reverse and
     * normalizedFilePath.
     */
    val uri: Uri
        get() = FileUri.getOrCreate(filepath).uri
}
