package com.quavetia.plugin.media.model.component.impl

import androidx.annotation.Keep
import com.quavetia.plugin.media.cover.CoverTrimInfo
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimMigrations
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.style.StyleTrimInfo
import unnamed.SourceInfoHolder

/**
 * A sound on the timeline: music, effect, recording, speech or a video's sound, played from
 * startPresentation for duration of its file (microseconds), at its own speed and volume.
 */
@Keep
class AudioTrim(
    override val anchor: Anchor,
    override var source: Source,
    override var order: Int = 0,
    override var expressionType: TrimExpressionType = TrimExpressionType.NONE,
    override var styleTrimInfo: StyleTrimInfo? = null,
    override var coverTrimInfo: CoverTrimInfo? = null,
    override val id: Int = ("" + TrimType.Audio + anchor.hashCode() + source.filePath).hashCode()
) : Trim<AudioTrim.Source> {

    override val type: TrimType = TrimType.Audio

    override var color: Int = colorOf(source.audioType)

    override var className: String = AudioTrim::class.java.name

    override var version: Int? = LATEST_VERSION

    companion object {
        private const val LATEST_VERSION = 5

        /**
         * A trim with no sound yet, placed at startTimeUs, for a recording about to start or an
         * empty lane.
         */
        fun emptyAudioTrim(startTimeUs: Long, audioType: AudioType): AudioTrim {
            val anchor = Anchor.TimeBaseBuilder(startPresentationTimeUsInWorld = startTimeUs).build()
            val source = Source(-1L, "", "", 0L, 0L, 0L, 1.0, false, false).apply {
                this.audioType = audioType
            }
            return AudioTrim(anchor, source)
        }

        fun colorOf(audioType: AudioType): Int = when (audioType) {
            AudioType.EFFECT -> ColorConstant.AUDIO_EFFECT_COLOR
            AudioType.RECORD -> ColorConstant.AUDIO_RECORD_COLOR
            AudioType.TTS -> ColorConstant.AUDIO_TTS_COLOR
            else -> ColorConstant.AUDIO_COLOR
        }
    }

    /**
     * An audio trim keeps its own place on the timeline, so a media change moves nothing.
     */
    override fun adjustAnchor(
        mediaPlayInfo: MediaPlayInfo,
        nextMediaPlayInfo: MediaPlayInfo?,
        worldEndTimelineUs: Long,
    ): Boolean = false

    override fun checkVersionAndMigration() {
        val fromVersion = oldVersion
        if (fromVersion < LATEST_VERSION) {
            TrimMigrations.audioTrimMigrations.forEach { it.migrate(this, fromVersion, LATEST_VERSION) }
        }
        updateVersion(LATEST_VERSION)
    }

    override fun compareTo(other: Trim<*>): Int =
        anchor.startPresentationTimeUsInWorld.compareTo(other.anchor.startPresentationTimeUsInWorld)

    override fun copy(): AudioTrim = AudioTrim(
        anchor = anchor.copy(),
        source = source.copy(),
        order = order,
        expressionType = expressionType,
        styleTrimInfo = styleTrimInfo?.copy(),
        coverTrimInfo = coverTrimInfo?.copy(),
        id = id, // the undo stack keeps copies: a copy is the same trim
    ).also {
        it.color = color
        it.version = version
    }

    /**
     * This sound's entry for the voice changer, or null without a voice-change asset. The mixer
     * keys the sound's voice-change filter by the trim's id, so that is its identifier.
     */
    val voiceChangeSourceInfo: SourceInfoHolder.SourceInfo?
        get() {
            val path = source.voiceChangeAssetPath ?: ""
            if (path.isEmpty()) {
                return null
            }
            return SourceInfoHolder.SourceInfo(
                id,
                path,
                anchor.startPresentationTimeUsInWorld,
                anchor.endPresentationTimeUs,
            )
        }

    override fun dump(): String = "AudioTrim type:${source.audioType}, file:${source.filePath}"

    override fun log(): String {
        var msg = "AudioTrim type:${source.audioType}, file:${source.filePath}"
        msg += "\n"
        msg += "anchor[${anchor.log()}]"
        return msg
    }

    @Keep
    enum class AudioType {
        NONE,
        EFFECT,
        RECORD,
        VIDEO_TO_AUDIO,
        TTS,
        MY_DEVICE,
        EMPTY,
        ;

        /** The colour the timeline and the wave views draw this kind of sound in. */
        val color: Int
            get() = colorOf(this)
    }

    /**
     * Where a sound came from inside the app, for what must be reported about it.
     */
    @Keep
    enum class InternalSourceType {
        NONE,
        EPIDEMIC,
    }

    @Keep
    data class BaiduEid(val id: String, val rid: String)

    /**
     * What the music log needs of a store sound: its id, its eid and category, and whether a take
     * is reported (not for the user's own files).
     */
    @Keep
    class MusicLogData(isUserSource: Boolean, mediaId: Long, eId: BaiduEid, needNotify: Long) {
        var sendTakeLog: Boolean = isUserSource
        val id: Long = mediaId
        val eid: BaiduEid = eId
        val categoryId: Long = needNotify

        fun copy() = MusicLogData(sendTakeLog, id, eid, categoryId)
    }

    /**
     * The file and the part of it that plays: startPresentation and duration within a file of
     * totalDuration, all in microseconds; fade times in seconds.
     */
    @Keep
    class Source(
        var id: Long,
        var filePath: String,
        var fileName: String,
        var startPresentation: Long,
        var duration: Long,
        var totalDuration: Long,
        var audioAmpRate: Double,
        var useFadeIn: Boolean,
        var useFadeOut: Boolean,
    ) : TrimSource {
        var audioType: AudioType = AudioType.NONE
        var speed: Double = 1.0
        var pitch: Boolean = false
        var fadeInTime: Float = 0f
        var fadeOutTime: Float = 0f
        var _markList: MutableList<Long>? = null
        val markList: MutableList<Long>
            get() = _markList ?: mutableListOf<Long>().also { _markList = it }
        var voiceChangeAssetId: Long? = null
        var voiceChangeAssetPath: String? = null
        var musicLogData: MusicLogData? = null
        var internalSourceType: InternalSourceType = InternalSourceType.NONE
        var epidemicRecordingId: String? = null
        var ttsText: String? = null
        var ttsUISpeed: Double? = null

        override fun copy(): Source = Source(
            id, filePath, fileName, startPresentation, duration, totalDuration, audioAmpRate, useFadeIn, useFadeOut
        ).also {
            it.audioType = audioType
            it.speed = speed
            it.pitch = pitch
            it.fadeInTime = fadeInTime
            it.fadeOutTime = fadeOutTime
            it._markList = _markList?.toMutableList()
            it.voiceChangeAssetId = voiceChangeAssetId
            it.voiceChangeAssetPath = voiceChangeAssetPath
            it.musicLogData = musicLogData?.copy()
            it.internalSourceType = internalSourceType
            it.epidemicRecordingId = epidemicRecordingId
            it.ttsText = ttsText
            it.ttsUISpeed = ttsUISpeed
        }

        /**
         * Fits the source length to an anchor duration (world time), which is the source length
         * times speed, as the audio detail screen sets it.
         */
        fun matchDuration(duration: Long) {
            this.duration = (duration / speed).toLong()
        }
    }
}
