/*
 * Defines the control surface of one decoded clip: setters for the trim window, speed, rotation,
 * reversal, order and audio fades and volume, a few getters for timing and position, and Rx
 * subjects through which implementations publish decoded frames, drain timelines, labels, audio
 * chunks, progress, status, readiness and media formats. Callers subscribe to the returned
 * subjects, and the implementing class owns what is emitted on them. The default apply method
 * pushes a whole clip configuration through the individual setters in one fixed sequence.
 * DrainTimeline bundles a target time, a clip hash, a force flag and a frame adjuster that
 * defaults to NoRateAdjuster.
 */
package com.quavetia.plugin.media.codec.decoder

import android.media.MediaFormat
import com.quavetia.plugin.media.codec.common.AudioChunk
import com.quavetia.plugin.media.codec.common.AudioChunk.FadeMode
import com.quavetia.plugin.media.codec.common.DecodedFrame
import com.quavetia.plugin.media.codec.common.Rotation
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

interface ClipSettings {
    companion object {}

    enum class FrameFormat {
        // 视频帧格式
        VIDEO,

        YUV
    }

    /**
     * The callback parameter is nullable, so null is a legal argument here; apply always passes a
     * non-null callback.
     */
    fun setWorldOffsetTimeUsByFps(offset: ((time: Long, fps: Int) -> Long)?)

    fun getEndTime(): Long

    fun getPosition(): Long

    fun getFrameCount(): Int

    fun setEnabled(value: Boolean)

    fun setListener(listener: SeekTarget.TimeSeekTarget?)

    fun setReversed(reversed: Boolean)

    fun getIndex(): Int

    fun setStartTime(startTime: Long)

    fun observeState(): PublishSubject<DecodedFrame?>

    fun observeTimeline(): PublishSubject<DrainTimeline?>

    fun observeLabel(): PublishSubject<String?>

    fun start()

    fun flush2()

    fun setEndTime(endTime: Long)

    fun setSpeed(value: Double)

    fun setDuration(duration: Long)

    fun setSrcRotation(srcRotation: Rotation?)

    fun setOutRotation(rotation: Rotation)

    fun getFilepath(): String?

    fun setStartIndex(index: Int)

    fun setTrimmed(trimmed: Boolean)

    fun setChangeSource(value: ChangeSourceParam?)

    fun setVoiceChangeId(value: Int)

    fun setStartAudioOffset(offset: Long)

    fun setVoiceChangeAssetPath(value: String?)

    fun setStartAudioFilter(mode: FadeMode?)

    fun getOrder(): Int

    fun setOrder(order: Int)

    fun setEffect(config: ScaleStrategy?)

    fun setAudioEnabled(enabled: Boolean)

    fun setAudioAmpRate(rate: Double)

    fun observeEffects(): PublishSubject<AudioChunk?>?

    fun observeProgress(): PublishSubject<Int?>?

    fun setEndAudioFilter(mode: FadeMode?)

    fun setEndAudioTime(time: Long)

    fun setFlipped(flipped: Boolean)

    /**
     * A BehaviorSubject replays its latest value to each new subscriber, unlike the PublishSubject
     * streams, which only deliver values emitted after subscription.
     */
    fun observeFormat(): BehaviorSubject<Pair<Int, MediaFormat>>?

    fun observeMediaFormat(): BehaviorSubject<MediaFormat>?

    fun observeReady(): PublishSubject<Boolean>

    fun observeStatus(): PublishSubject<Int?>?

    data class DrainTimeline(
        // 渲染指针的目标时长
        val timeline: Long,
        // 播放的目标片段
        val mediaHash: Int,
        // 是否强制应用变化
        val forceApply: Boolean = false,
        // 帧时间调整
        val frameTimeAdjustment: FrameAdjuster = FrameAdjuster.RateAdjuster.NoRateAdjuster
    )

    /**
     * srcFilepath is a var, so it can change after construction while still taking part in equals
     * and hashCode.
     */
    data class ChangeSourceParam(
        val filepath: String, var srcFilepath: String? = null
    )

    // 依次应用片段的全部配置
    fun apply(
        startIndex: Int,
        startTime: Long,
        endTime: Long,
        duration: Long,
        speed: Double,
        audioAmpRate: Double,
        audioEnabled: Boolean,
        endAudioFilter: FadeMode,
        endAudioTime: Long,
        startAudioFilter: FadeMode,
        startAudioOffset: Long,
        srcRotation: Rotation,
        outRotation: Rotation,
        reversed: Boolean,
        order: Int,
        voiceChangeAssetPath: String,
        voiceChangeId: Int,
        getWorldOffsetTimeUsByFPS: (time: Long, fps: Int) -> Long
    ) {
        // All arguments are non-null, so apply cannot clear nullable settings such as the voice
        // change path; enabled, listener, trimmed, change source, effect and flipped are left
        // untouched.
        setStartIndex(startIndex)
        setStartTime(startTime)
        setEndTime(endTime)
        setDuration(duration)
        setSpeed(speed)
        setAudioAmpRate(audioAmpRate)
        setAudioEnabled(audioEnabled)
        setEndAudioFilter(endAudioFilter)
        setEndAudioTime(endAudioTime)
        setStartAudioFilter(startAudioFilter)
        setStartAudioOffset(startAudioOffset)
        setSrcRotation(srcRotation)
        setOutRotation(outRotation)
        setReversed(reversed)
        setOrder(order)
        setVoiceChangeAssetPath(voiceChangeAssetPath)
        setVoiceChangeId(voiceChangeId)
        setWorldOffsetTimeUsByFps(getWorldOffsetTimeUsByFPS)
    }
}
