/*
 * Describes one clip on an editing timeline: its source media in videoResolution, a trim window,
 * speed, transition halves, audio gain and fades, transform and voice-change settings. The class
 * converts times between the world timeline and the source file. A clip sits on the world timeline
 * at offsetTimeUs. Source time starts at playStartTimeUs and advances by speed per world
 * microsecond. The reverse methods mirror the trim window into the reversed file's time range. The
 * copy methods clone or transfer settings while working around the mute coupling in audioAmpRate.
 * checkVersionAndMigration upgrades persisted data to schema version 4.
 */
package com.quavetia.plugin.media.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.quavetia.plugin.media.codec.common.AudioChunk
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.codec.common.SearchKeyProvider
import com.quavetia.plugin.media.codec.common.SearchType
import com.quavetia.plugin.media.common.HashUtils
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.compat.aspectRatio
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.plugin.media.model.trim.TrimInfo
import java.io.File
import unnamed.MediaTimelineManager
import unnamed.RenderMode
import unnamed.SourceInfoHolder

/**
 * The generated equals, hashCode and componentN cover only the constructor parameters, so clips
 * that differ only in speed, trim or audio settings compare equal.
 */
@Keep
data class MediaPlayInfo(
    val videoResolution: VideoResolution,
    val startTimeUs: Long,
    var endTimeUs: Long,
    var offsetTimeUs: Long = 0L,
    var transform: VideoTransform = VideoTransform(),
    var chromakeyData: ChromakeyData? = null,
    var imageDetailParam: ImageDetailParam? = null
) : MediaInfo, SearchKeyProvider<Long> {
    // 源文件裁剪时长
    val trimInfo = TrimInfo(startTimeUs, endTimeUs)

    //速率
    var speed = 1.0

    //旧版本数据中的 isCutoff 字段
    @SerializedName("isCutoff")
    private var isCutoffLegacy: Boolean? = null

    //混音后增益调整背景音音量倍率
    var audioAmpRate = 1.0
        get() = if (muteSound) 0.0 else field
        set(value) {
            // Writing 0.0 mutes the clip and any other value unmutes it. While muted, the getter
            // reads 0.0 but the stored field keeps its value, so setting muteSound to 0.5 and back
            // restores 0.5.
            muteSound = value == 0.0
            field = value
        }

    //忽略静音状态时的音量倍率
    val originAmpRate: Double
        get() {
            // Clears muteSound for a moment so the getter returns the stored field, then restores
            // the flag. A rate that was stored as 0.0 through the setter still reads 0.0.
            val mute = muteSound
            muteSound = false
            val originAmpRate = audioAmpRate
            muteSound = mute
            return originAmpRate
        }
    /**
     * Setting this directly leaves the stored rate alone, so unmuting brings back the previous
     * gain.
     */
    var muteSound: Boolean = false

    //是否空白预览图
    var isCover: Boolean? = null
    /**
     * Backs both isImageSeg and isCutoff, so the two are mutually exclusive. Setting either one to
     * false resets the type to NORMAL, even when the other type was the active one.
     */
    var contentTargetType: TrackContentTargetType = TrackContentTargetType.NORMAL

    //音频音量渐变
    var endAudioFilter = AudioChunk.FadeMode.NONE
    var endAudioFilterDuration = 0L
    var startAudioFilter = AudioChunk.FadeMode.NONE
    var startAudioFilterDuration = 0L


    /**
     * 是否测试素材
     */
    var test: Boolean = false
        private set

    /**
     * 变声资源id
     */
    var voiceChangeAssetId: Long? = null

    /**
     * 变声资源
     */
    private var voiceChangeAssetPath: String? = null

    /**
     * Schema version that checkVersionAndMigration migrates to.
     */
    override var version: Int? = 4

    /**
     * Added to source times after multiplying by speed, and subtracted from world times as is.
     * playStartTimeUs and duration count the left half twice.
     */
    var halfLeftTransitionDuration = 0L
    var halfRightTransitionDuration = 0L

    fun setVoiceChangeAssetPath(path: String) {
        this.voiceChangeAssetPath = path
    }

    /**
     * Returns "" when no path was set; voiceChangeSourceInfo treats that as no voice change.
     */
    fun getVoiceChangeAssetPath(): String {
        return voiceChangeAssetPath ?: ""
    }

    /**
     * Both ends are inclusive. The argument is compared against the trim window without any
     * conversion, just as in containsPlayTimeFromOriginal.
     */
    fun containsPlayTime(localPresentationTimeUs: Long): Boolean {
        return localPresentationTimeUs in trimInfo.trimStartTimeUs..trimInfo.trimEndTimeUs
    }

    fun containsPlayTimeFromOriginal(originalPresentationTimeUs: Long): Boolean {
        return originalPresentationTimeUs in trimInfo.trimStartTimeUs..trimInfo.trimEndTimeUs
    }

    /**
     * Inclusive range from offsetTimeUs to offsetTimeUs plus duration.
     */
    fun containsTimeline(timeline: Long): Boolean {
        return timeline in offsetTimeUs..worldEndTimeUs
    }

    /**
     * Starts halfLeftTransitionDuration before offsetTimeUs and spans visibleDuration.
     */
    fun containsVisibleTimeline(timeline: Long): Boolean {
        return timeline in visibleOffsetTime..visibleWorldEndTimeUs
    }

    /**
     * Delegates to videoResolution. copy() clones that object, so a copy's order changes
     * independently of the original's.
     */
    override var order: Int
        get() = videoResolution.order
        set(value) {
            videoResolution.order = value
        }

    override val hash: Int
        get() = videoResolution.hash

    override val filepath: String
        get() = videoResolution.filepath

    /**
     * Uses normalizedFilePath whenever it is non-null, and otherwise falls back to srcFilePath.
     */
    val originalfilepath: String
        get() = if (videoResolution.normalizedFilePath != null) {
            videoResolution.normalizedFilePath!!
        } else {
            videoResolution.srcFilePath
        }

    override val oldVersion: Int get() {
        return videoResolution.oldVersion
    }

    /**
     * 是否是图片转视频片段标识
     */
    var isImageSeg: Boolean
        get() {
            return contentTargetType == TrackContentTargetType.IMAGE_SEG
        }
        set(value) {
            contentTargetType = if (value) TrackContentTargetType.IMAGE_SEG else TrackContentTargetType.NORMAL
        }
    var isCutoff: Boolean
        get() {
            return contentTargetType == TrackContentTargetType.CUTOFF
        }
        set(value) {
            contentTargetType = if (value) TrackContentTargetType.CUTOFF else TrackContentTargetType.NORMAL
        }


    override fun checkVersionAndMigration() {
        // Read before the nested migration runs, so the steps below branch on the pre-migration
        // version.
        val oldVersion = oldVersion
        videoResolution.checkVersionAndMigration()
        if (oldVersion <= 2) {
            transform.migrateUserRotation(oldVersion, 4)
        }
        // Moves the legacy boolean into contentTargetType. Any value other than true, including
        // null, sets NORMAL.
        if (oldVersion <= 3) {
            if (isCutoffLegacy == true) {
                isCutoffLegacy = null
                contentTargetType = TrackContentTargetType.CUTOFF
            } else {
                contentTargetType = TrackContentTargetType.NORMAL
            }
        }
        // Writes the version only to videoResolution; this object's own version property is not
        // changed here.
        updateVersion(4)
    }

    override fun updateVersion(latestVersion: Int) {
        videoResolution.updateVersion(latestVersion)
    }

    //裁剪出去一行
    fun cropTop(row: Float) {
        // The four crop setters write the normalized rect directly, with no clamping and no check
        // that top stays above bottom or left stays left of right.
        transform.cropNormalizedRectF.top = row
    }

    fun cropRight(col: Float) {
        transform.cropNormalizedRectF.right = col
    }

    fun cropBottom(row: Float) {
        transform.cropNormalizedRectF.bottom = row
    }

    fun cropLeft(col: Float) {
        transform.cropNormalizedRectF.left = col
    }

    /**
     * 是否还原移除文件
     */
    fun restorableRemovedFile(): Boolean? {
        // Returns null while the source file exists. When it is missing, returns true only if
        // capture data is present.
        return if (File((videoResolution.srcFilePath)).exists().not()) videoResolution.captureData != null else null
    }

    fun getWorldPresentationTimeUsFromLocal(localPresentationTimeUs: Long): Long {
        // Inverse of getPresentationTimeUs: no speed is applied to the local time or the play
        // start. Results before the clip start are clamped to offsetTimeUs.
        val worldPresentationTimeUs =
            offsetTimeUs + localPresentationTimeUs - playStartTimeUs
        // Example: offset 1,000,000, playStart 500,000 and local 300,000 give 800,000, which is
        // clamped to 1,000,000.
        return if (worldPresentationTimeUs < offsetTimeUs) offsetTimeUs else worldPresentationTimeUs
    }

    /**
     * Mirrors the trim window into the reversed file. With endTimeUs 10,000,000 and trim
     * 2,000,000–6,000,000, the new start is 4,000,000 and the new end is the reversed duration
     * minus 2,000,000. There is no already-reversed guard, so each call mirrors again.
     */
    fun forcedReversePlay(path: String) {
        videoResolution.reverseFilePath = path
        videoResolution.reverse = true
        // Saved because trimStartTimeUs is overwritten before the new end is computed.
        val originTrimStartTimeUs = trimInfo.trimStartTimeUs
        trimInfo.trimStartTimeUs = endTimeUs - trimInfo.trimEndTimeUs
        // endTimeUs becomes the probed length of the reversed file; startTimeUs is a val and keeps
        // its value.
        endTimeUs = probeDurationUs(path)
        trimInfo.trimEndTimeUs = endTimeUs - originTrimStartTimeUs
    }

    fun reversePlay(path: String) {
        // Returns early if the clip is already reversed, so repeated calls do not mirror the
        // window twice.
        if (videoResolution.reverse) {
            return
        }
        videoResolution.reverseFilePath = path
        videoResolution.reverse = true
        val originTrimStartTimeUs = trimInfo.trimStartTimeUs
        trimInfo.trimStartTimeUs = endTimeUs - trimInfo.trimEndTimeUs
        endTimeUs = probeDurationUs(path)
        trimInfo.trimEndTimeUs = endTimeUs - originTrimStartTimeUs
    }

    /**
     * Drops the current trim and spans the whole reversed file from 0 to its probed duration.
     */
    fun templateReversePlay(path: String) {
        videoResolution.reverseFilePath = path
        videoResolution.reverse = true

        trimInfo.trimStartTimeUs = 0
        endTimeUs = probeDurationUs(path)
        trimInfo.trimEndTimeUs = endTimeUs
    }


    /**
     * Mirrors the window the same way, back against the probed duration of srcFilePath.
     * reverseFilePath stays set; only the flag is cleared.
     */
    fun unReversePlay() {
        if (videoResolution.reverse.not()) {
            return
        }
        videoResolution.reverse = false
        val originTrimStartTimeUs = trimInfo.trimStartTimeUs
        trimInfo.trimStartTimeUs = endTimeUs - trimInfo.trimEndTimeUs
        endTimeUs = probeDurationUs(videoResolution.srcFilePath)
        trimInfo.trimEndTimeUs = endTimeUs - originTrimStartTimeUs
    }

    /**
     * Passes originalDuration divided by 1000. The item id is the hash of srcFilePath, not the
     * clip's hash property.
     */
    fun toVideoItem(): VideoItem {
        return VideoItem(
            videoResolution.srcFilePath,
            originalDuration / 1000,
            videoResolution.resolution.width,
            videoResolution.resolution.height,
            videoResolution.srcFilePath.hashCode().toLong(),
            videoResolution.mediaType,
            videoResolution.srcRotation.rotation,
            videoResolution.stockInfo,
        )
    }

    /**
     * If the output resolution fits the surface, comparing short side to short side and long side
     * to long side, it is returned unchanged. For example, 720x1280 fits 1080x1920. Otherwise
     * RenderMode computes a fitted size with the rotation fixed at NORMAL.
     */
    fun getAspectSize(surfaceSize: SizeCompat): SizeCompat {
        //由传入的参图片的填充效果
        val inResolution = videoResolution.resolution
        val inRotation = Rotation.NORMAL
        val outResolution = videoResolution.outResolution
        return if (outResolution.min() <= surfaceSize.min() && outResolution.max() <= surfaceSize.max()) {
            SizeCompat(outResolution.width, outResolution.height)
        } else {
            val size = RenderMode.computeOutputSize(
                inResolution.toSize(), outResolution.toSize(), surfaceSize.toSize(),
                inRotation
            )
            SizeCompat(size.width, size.height)
        }
    }

    val minScale: Float get() {
        return 0.3f
    }

    /**
     * Example: a crop scale of 1.5 gives a maximum scale of 4.5.
     */
    fun getMaxScale(surfaceSize: SizeCompat): Float {
        val cropScale = getCropScale(surfaceSize)//裁剪时的最小比例
        val dimen = 3f//最大比例
        return dimen * cropScale
    }

    //裁剪比例
    fun getCropScale(surfaceSize: SizeCompat): Float {
        val size: SizeCompat = getAspectSize(surfaceSize)
        val fillRatio = surfaceSize.width.toFloat() / surfaceSize.height //填充容器区域比例
        val ratio = size.aspectRatio()//视频比例
        return getCropScaleByRatio(fillRatio, ratio)
    }

    //裁剪比例
    fun getCropScaleByRatio(
        surfaceRatio: Float,
        mediaRatio: Float = videoResolution.outResolution.aspectRatio()
    ): Float {
        // Example: surfaceRatio 0.5625 and mediaRatio 1.778 give 1/(0.5625/1.778) ≈ 3.16. At 90°
        // the ratio flips to 0.5625 and the result stays 1.
        var ratio = mediaRatio
        // Only exactly 90f or 270f after the modulo flips the ratio. In Kotlin, -90f % 360 stays
        // -90f and does not flip it.
        val rotation = transform.userRotationF % 360 //旋转
        if (rotation == 90f || rotation == 270f) {
            ratio = 1f / ratio
        }
        // Equal ratios keep a scale of 1.
        var result = 1f
        if (surfaceRatio < ratio) {
            //竖的取高
            result =
                (1 / (surfaceRatio / ratio)).coerceAtLeast(1f) //因为缩放比例最小为1，所以如果比例小于容器，参照高即可
        } else if (surfaceRatio > ratio) {
            //横的取宽
            result = (surfaceRatio / ratio).coerceAtLeast(1f)//因为缩放比例最小为1，所以如果比例大于容器，参照宽即可
        }
        return result
    }

    fun calculateViewXY(
        surfaceSize: SizeCompat,
        originSurfaceSize: SizeCompat
    ) {
        //容器范围变化
        val surfaceRatio: Float = surfaceSize.width.toFloat() / surfaceSize.height //填充容器区域比例
        // originSurfaceSize is not read; only the current surface and the transform drive the
        // result.
        val viewW1 = surfaceSize.width
        val viewH1 = surfaceSize.height

        //surfaceSize size x scale
        val viewH2 = surfaceSize.height * transform.scale
        val viewW2 = surfaceSize.width * transform.scale

        // translateX is divided by the surface ratio and the scale, then scaled to the enlarged
        // width and negated. The overflow width is added, and the total is halved. Example:
        // surface 1000x500, scale 2 and translateX 0 give viewTranslateX 500.
        val viewTX =
            (transform.translateX / surfaceRatio / transform.scale) * viewW2 * -1 + (viewW2 - viewW1)
        // Same as the X axis but without the ratio division or negation. The Int conversion
        // truncates toward zero.
        val viewTY = (transform.translateY / 1f / transform.scale) * viewH2 + (viewH2 - viewH1)
        transform.viewTranslateX = (viewTX / 2f).toInt()
        transform.viewTranslateY = (viewTY / 2f).toInt()
    }

    /**
     * Equals the clip hash, so a copy made with copyHashId true shares this identifier.
     */
    val voiceChangeSourceIdentifier: Int get() = videoResolution.hash

    val voiceChangeSourceInfo: SourceInfoHolder.SourceInfo?
        get() {
            if (getVoiceChangeAssetPath().isEmpty()) {
                return null
            }
            // Passes the world offset together with endTimeUs as stored, not the world end time.
            return SourceInfoHolder.SourceInfo(
                voiceChangeSourceIdentifier,
                getVoiceChangeAssetPath(),
                offsetTimeUs,
                endTimeUs,
            )
        }

    companion object {
        /**
         * Sentinel clip; isEmpty checks identity, so copies of it are not treated as empty.
         */
        private val EMPTY = MediaPlayInfo(VideoResolution(""), 0, 0, 0)

        fun create(
            videoResolution: VideoResolution,
            request: MediaTimelineManager.Request? = null,
        ): MediaPlayInfo {
            val startTimeUs = 0L
            // Without a request duration, or with 0, a video uses its probed length and an image
            // uses the default image duration. A request duration is multiplied by 1000. For video
            // it is capped at the probed length: 3000 against 2,500,000 gives 2,500,000.
            val endTimeUs = if (request?.duration == null || request.duration == 0L) {
                if (videoResolution.isVideo) probeDurationUs(videoResolution.filepath) else MediaItemType.imageDefaultDurationUs
            } else if (videoResolution.isVideo) {
                //素材原长度
                val mediaDuration = probeDurationUs(videoResolution.filepath)
                //时长很小的素材，避免过界，所以要取最小值
                (request.duration * 1000).coerceAtMost(mediaDuration)
            } else {
                request.duration * 1000
            }
            val playInfo = MediaPlayInfo(
                videoResolution,
                startTimeUs = startTimeUs,
                endTimeUs = endTimeUs,
            )
            // Multiplies the transform's default scale by the requested initial scale.
            request?.initialScale?.let {
                playInfo.transform.scale = playInfo.transform.scale * it.toFloat()
            }
            return playInfo
        }

        fun probeDurationUs(path: String): Long {
            return MediaCodecHelper.getDurationUsFromUri(FileUri.getOrCreate(path).uri)
        }

        val empty: MediaPlayInfo get() {
            return EMPTY
        }
    }

    /**
     * 复制一份
     */
    fun copy(
        copyHashId: Boolean = true,
        otherVideoResolution: VideoResolution? = null,
    ): MediaPlayInfo {
        // The copy always gets a cloned resolution. With copyHashId true it also gets this clip's
        // hash, even when the resolution came from otherVideoResolution.
        val videoResolution = otherVideoResolution?.copy() ?: this.videoResolution.copy()
        videoResolution.hash = if (copyHashId) {
            hash
        } else {
            HashUtils.randomHashCode()
        }
        // The constructor builds trimInfo from the start and end times, so the current trim values
        // are copied over it afterwards.
        val copyPlayInfo = MediaPlayInfo(
            videoResolution = videoResolution,
            startTimeUs = startTimeUs,
            endTimeUs = endTimeUs,
            offsetTimeUs = offsetTimeUs,
            transform = transform.copy(),
            chromakeyData = chromakeyData?.copy(),
        )
        copyPlayInfo.trimInfo.trimStartTimeUs = trimInfo.trimStartTimeUs
        copyPlayInfo.trimInfo.trimEndTimeUs = trimInfo.trimEndTimeUs
        copyPlayInfo.speed = speed
        copyPlayInfo.halfRightTransitionDuration = this.halfRightTransitionDuration
        copyPlayInfo.halfLeftTransitionDuration = this.halfLeftTransitionDuration
        // While the source is unmuted, audioAmpRate yields the raw gain. Assigning it on the copy
        // sets the copy's mute flag from value == 0.0, so the original flag is put back
        // afterwards.
        val originMuteSound = muteSound //确保不能设置成静音
        muteSound = false
        copyPlayInfo.audioAmpRate = audioAmpRate
        copyPlayInfo.endAudioFilter = endAudioFilter
        copyPlayInfo.endAudioFilterDuration = endAudioFilterDuration
        copyPlayInfo.startAudioFilter = startAudioFilter
        copyPlayInfo.startAudioFilterDuration = startAudioFilterDuration
        copyPlayInfo.muteSound = originMuteSound
        copyPlayInfo.contentTargetType = this.contentTargetType
        // Deep-copied here. Fields not assigned, such as test, version and the legacy cutoff flag,
        // keep their constructor defaults.
        copyPlayInfo.imageDetailParam = imageDetailParam?.copy()
        copyPlayInfo.isCover = this.isCover
        copyPlayInfo.voiceChangeAssetPath = voiceChangeAssetPath
        copyPlayInfo.voiceChangeAssetId = voiceChangeAssetId
        muteSound = originMuteSound
        return copyPlayInfo
    }

    /**
     * Adopts the edit settings of another clip while keeping this clip's source, offset, speed and
     * end time. The trim window is copied unchanged.
     */
    fun copyOnReplace(other: MediaPlayInfo) {
        transform = other.transform.copy()
        this.trimInfo.trimStartTimeUs = other.trimInfo.trimStartTimeUs
        this.trimInfo.trimEndTimeUs = other.trimInfo.trimEndTimeUs
        this.halfRightTransitionDuration = other.halfRightTransitionDuration
        this.halfLeftTransitionDuration = other.halfLeftTransitionDuration
        this.endAudioFilter = other.endAudioFilter
        this.endAudioFilterDuration = other.endAudioFilterDuration
        this.startAudioFilter = other.startAudioFilter
        this.startAudioFilterDuration = other.startAudioFilterDuration
        // originAmpRate is read so a muted source still passes its real gain. The mute flag set by
        // the setter is then replaced by other.muteSound.
        audioAmpRate = other.originAmpRate
        this.muteSound = other.muteSound
        this.contentTargetType = other.contentTargetType
        // Assigns the same object rather than a copy, so both clips share the image detail
        // parameters.
        this.imageDetailParam = other.imageDetailParam
        this.isCover = other.isCover
        // Voice change is taken over only when this clip is a video.
        if (videoResolution.isVideo) {
            voiceChangeAssetPath = other.voiceChangeAssetPath
            voiceChangeAssetId = other.voiceChangeAssetId
        }
    }

    /**
     * Same transfer as copyOnReplace, except this clip keeps its own trim window.
     */
    fun copyOnReplaceToStock(other: MediaPlayInfo) {
        transform = other.transform.copy()
        this.halfRightTransitionDuration = other.halfRightTransitionDuration
        this.halfLeftTransitionDuration = other.halfLeftTransitionDuration
        this.endAudioFilter = other.endAudioFilter
        this.endAudioFilterDuration = other.endAudioFilterDuration
        this.startAudioFilter = other.startAudioFilter
        this.startAudioFilterDuration = other.startAudioFilterDuration
        audioAmpRate = other.originAmpRate
        this.muteSound = other.muteSound
        this.contentTargetType = other.contentTargetType
        this.imageDetailParam = other.imageDetailParam
        this.isCover = other.isCover
        if (videoResolution.isVideo) {
            voiceChangeAssetPath = other.voiceChangeAssetPath
            voiceChangeAssetId = other.voiceChangeAssetId
        }
    }

    fun getPresentationTimeUs(
        worldPresentationTimeUs: Long,
    ): Long {
        // Speed is not applied. Example: world 1,500,000, offset 1,000,000 and playStart 500,000
        // give 1,000,000.
        return worldPresentationTimeUs - offsetTimeUs + playStartTimeUs
    }

    fun getOriginalPresentationTimeUs(
        worldPresentationTimeUs: Long,
    ): Long {
        // Scales elapsed world time by speed. Example: offset 1,000,000, speed 2, world 1,500,000
        // and playStart 500,000 give 1,500,000.
        return ((worldPresentationTimeUs - offsetTimeUs) * speed).toLong() + playStartTimeUs
    }

    fun getVisibleOriginalPresentationTimeUs(
        worldPresentationTimeUs: Long,
    ): Long {
        return ((worldPresentationTimeUs - visibleOffsetTime) * speed).toLong() + visiblePlayStartTimeUs
    }

    val playStartTimeUs: Long get() {
        // Example: trim start 1,000,000, halfLeft 200,000 and speed 1.5 give 1,600,000.
        return trimInfo.trimStartTimeUs + (halfLeftTransitionDuration * 2 * speed).toLong()
    }

    val playEndTimeUs: Long get() {
        return trimInfo.trimEndTimeUs
    }


    /**
     * 每段视频的 thumbline 可见范围
     */
    val visiblePlayStartTimeUs: Long get() {
        // Shifts by one left half only, where playStartTimeUs shifts by two.
        return trimInfo.trimStartTimeUs + (halfLeftTransitionDuration * speed).toLong()
    }

    val visiblePlayEndTimeUs: Long get() {
        return trimInfo.trimEndTimeUs - (halfRightTransitionDuration * speed).toLong()
    }

    val visibleEndTimeUs: Long get() {
        return endTimeUs - halfRightTransitionDuration
    }

    val visibleOffsetTime: Long get() {
        return offsetTimeUs - halfLeftTransitionDuration
    }

    val visibleWorldEndTimeUs: Long get() {
        return visibleOffsetTime + visibleDuration
    }

    val visibleDuration: Long get() {
        // Example: trim 0–4,000,000 at speed 2 gives 2,000,000, minus both transition halves.
        val durationLong =
            ((trimInfo.trimEndTimeUs - trimInfo.trimStartTimeUs) / speed).toLong()
        //移除了左右过渡
        return durationLong - halfLeftTransitionDuration - halfRightTransitionDuration
    }

    fun getDurationWithoutSpeed(): Long {
        // Trim length in source time minus twice the left half, with no speed division.
        return trimInfo.trimEndTimeUs - trimInfo.trimStartTimeUs - halfLeftTransitionDuration * 2
    }

    val duration: Long get() {
        // Subtracts the left half twice and ignores the right half. Example: a 2,000,000 trim at
        // speed 1 with halfLeft 300,000 gives 1,400,000.
        val durationLong =
            ((trimInfo.trimEndTimeUs - trimInfo.trimStartTimeUs) / speed).toLong()
        //移除了左右过渡
        return durationLong - halfLeftTransitionDuration * 2
    }

    //不包含两侧过渡后的时长,和DTS无关
    val durationWithoutTransition: Long get() {
        return ((trimInfo.trimEndTimeUs - trimInfo.trimStartTimeUs) / speed).toLong()
    }

    //不包含右边过渡后的时长,和DTS无关
    val durationWithoutRightTransition: Long get() {
        return ((trimInfo.trimEndTimeUs - trimInfo.trimStartTimeUs) / speed).toLong() - halfRightTransitionDuration
    }

    /**
     * After any reverse call this reflects the probed length of the file in use.
     */
    val originalDuration: Long get() {
        return endTimeUs - startTimeUs
    }

    fun getWorldPresentationTimeUsFromOriginal(originalPresentationTimeUs: Long): Long {
        // Inverse of getOriginalPresentationTimeUs, with results before the clip clamped to
        // offsetTimeUs.
        val worldPresentationTimeUs =
            offsetTimeUs + ((originalPresentationTimeUs - playStartTimeUs) / speed).toLong()
        return if (worldPresentationTimeUs < offsetTimeUs) offsetTimeUs else worldPresentationTimeUs
    }

    // 开始过度
    val transitionWorldStartTimeUs: Long get() {
        // Clamped so a clip near the start never reports a negative world time.
        return (offsetTimeUs - halfLeftTransitionDuration * 2).coerceAtLeast(0L)
    }

    val worldEndTimeUs: Long get() {
        return offsetTimeUs + duration
    }

    fun getVisibleWorldPresentationTimeUsFromOriginal(originalPresentationTimeUs: Long): Long {
        val worldPresentationTimeUs = visibleOffsetTime + ((originalPresentationTimeUs - visiblePlayStartTimeUs) / speed).toLong()
        // Clamped at the visible start instead of offsetTimeUs.
        return if (worldPresentationTimeUs < visibleOffsetTime) visibleOffsetTime else worldPresentationTimeUs
    }

    fun containsIncludeAudioFadeTimeline(timeline: Long): Boolean {
        // Same start as getTransitionWorldStartTimeUs but without the clamp at 0. The range spans
        // durationWithoutTransition.
        val transitionWorldStartTimeUs = offsetTimeUs - halfLeftTransitionDuration * 2
        val fadeEndTimeUs: Long = transitionWorldStartTimeUs + durationWithoutTransition
        return timeline in transitionWorldStartTimeUs..fadeEndTimeUs
    }

    fun exceedAudioFadeTimeline(timeline: Long): Boolean {
        val fadeEndTimeUs: Long =
            offsetTimeUs - halfLeftTransitionDuration * 2 + durationWithoutTransition
        // Uses the same end as containsIncludeAudioFadeTimeline, and is true only strictly after
        // it.
        return timeline > fadeEndTimeUs
    }

    fun dump(): String {
        return "#$order, ${videoResolution.mediaType} res:${videoResolution.resolution.width}x${videoResolution.resolution.height}, s:$speed, r:${videoResolution.reverse}"
    }

    fun dumpByKeyValue(): Pair<String, String> {
        return "#$order" to "${videoResolution.mediaType} res:${videoResolution.resolution.width}x${videoResolution.resolution.height}, s:$speed, r:${videoResolution.reverse}"
    }

    fun isEmpty(): Boolean {
        // Identity check against the shared sentinel, not a check of the clip's contents.
        return this === EMPTY
    }

    override fun getSearchKey(type: SearchType): Long {
        // PRIMARY orders clips by world offset and SECONDARY by the visible offset, which includes
        // the left transition half.
        return when (type) {
            SearchType.PRIMARY -> {
                offsetTimeUs
            }

            SearchType.SECONDARY -> {
                visibleOffsetTime
            }
        }
    }
}
