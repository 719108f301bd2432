/*
 * Wraps a VideoFileDecoder and exposes it as a VideoDecoder2, forwarding almost every call
 * unchanged. It adds two things. It hands the wrapped decoder a render environment built from the
 * stored EGL context and executor, at construction and again on each source change. After
 * setEnabled, it republishes the wrapped decoder's first ready signal on a subject of its own.
 * Positions, times, flags and the other observable streams stay in the wrapped decoder, and this
 * class holds only the context, the executor and the ready subject.
 */
package com.quavetia.plugin.media.codec.decoder

import android.media.MediaFormat
import android.opengl.EGLContext
import com.quavetia.plugin.media.codec.common.AudioChunk
import com.quavetia.plugin.media.codec.common.DecodedFrame
import com.quavetia.plugin.media.codec.common.DefaultFrameRate
import com.quavetia.plugin.media.codec.common.Rotation
import java.util.concurrent.ExecutorService
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * The EGL context and executor are kept so that setChangeSource can build a fresh environment from
 * them. Either may be null and is passed on as given.
 */
internal class DelegatingDecoder(
    private val decoder: VideoFileDecoder,
    private val eglContext: EGLContext?,
    private val executor: ExecutorService?
) : VideoDecoder2 {

    /**
     * Kotlin runs initializers in declaration order, so this block runs before readySubject is
     * initialized and must not touch that subject. The wrapped decoder first receives a newly
     * built environment through setVideoDecoderConfig, then is handed whatever its getTrackState
     * returns.
     */
    init {
        setEnvironment(createEnvironment(eglContext, executor))
        decoder.setVideoDecoderConfig(getEnvironment())
    }

    /**
     * Each call builds a new EglEnvironment, which also loads DefaultFrameRate.
     */
    private fun createEnvironment(context: EGLContext?, service: ExecutorService?): RenderResources {
        return EglEnvironment(context, service)
    }

    /**
     * Builds a new environment from the same context and executor and passes it through
     * setVideoConfig, not the setVideoDecoderConfig used by setEnvironment. This happens before
     * the source change is forwarded, so the new environment is already set when the wrapped
     * decoder sees the change.
     */
    override fun setChangeSource(param: ClipSettings.ChangeSourceParam?) {
        decoder.setVideoConfig(createEnvironment(eglContext, executor))
        decoder.setChangeSource(param)
    }

    /**
     * The subscription is made before the wrapped decoder is enabled, so a ready signal it emits
     * during setEnabled is still caught. firstElement ends the subscription after one value, so
     * each call forwards at most one signal, and every call adds its own one-shot subscription.
     */
    override fun setEnabled(value: Boolean) {
        // Re-emit the wrapped decoder's ready signal on this decoder's own subject
        decoder.observeReady()
            .firstElement()
            .observeOn(Schedulers.computation())
            .doOnSuccess { ready -> onCodecReady(ready) }
            .subscribe()
        decoder.setEnabled(value)
    }

    /**
     * Runs on an RxJava computation thread, so observers of observeReady are called there.
     */
    private fun onCodecReady(ready: Boolean) {
        readySubject.onNext(true)
    }

    /**
     * A PublishSubject replays nothing, so only observers subscribed before the forwarded signal
     * arrives receive it.
     */
    private val readySubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Unlike the other observe methods, this returns the wrapper's own subject rather than the
     * wrapped decoder's stream.
     */
    override fun observeReady(): PublishSubject<Boolean> {
        return readySubject
    }

    override fun setEffect(value: ScaleStrategy?) {
        decoder.setEffect(value)
    }

    override fun getMediaFormat(): MediaFormat {
        return decoder.getMediaFormat()
    }

    override fun setVoiceChangeAssetPath(value: String?) {
        decoder.setVoiceChangeAssetPath(value)
    }

    override fun isPlaying(): Boolean {
        return decoder.isPlaying()
    }

    override fun setVoiceChangeId(value: Int) {
        decoder.setVoiceChangeId(value)
    }

    override fun getCurrentPosition(): Long? {
        return decoder.getCurrentPosition()
    }

    override fun setStartAudioOffset(value: Long) {
        decoder.setStartAudioOffset(value)
    }

    override fun setStartAudioFilter(value: AudioChunk.FadeMode?) {
        decoder.setStartAudioFilter(value)
    }

    override fun decodeNextFrames(count: Int, timeUs: Long?): DecodedFrame? {
        return decoder.decodeNextFrames(count, timeUs)
    }

    override fun decodeFrameAt(timeUs: Long): DecodedFrame? {
        return decoder.decodeFrameAt(timeUs)
    }

    override fun cancelStep() {
        decoder.cancelStep()
    }

    override fun applySeekPolicy(param: SeekTarget.SeekPolicy): BooleanResult {
        return decoder.applySeekPolicy(param)
    }

    /**
     * The interface's default of null for function still applies to calls made through this class.
     */
    override fun readyFrameEarly(
        timeUs: Long,
        transitionDecodeType: ClipSettings.FrameFormat,
        force: Boolean,
        function: ((DecodedFrame) -> Unit)?
    ) {
        decoder.readyFrameEarly(timeUs, transitionDecodeType, force, function)
    }

    override fun setAudioEnabled(value: Boolean) {
        decoder.setAudioEnabled(value)
    }

    override fun observeFormat(): BehaviorSubject<Pair<Int, MediaFormat>>? {
        return decoder.observeFormat()
    }

    override fun setOutRotation(rotation: Rotation) {
        decoder.setOutRotation(rotation)
    }

    override fun isReady(): Boolean {
        return decoder.isReady()
    }

    override fun setFlushing(value: Boolean) {
        decoder.setFlushing(value)
    }

    /**
     * setLooping, configure, getEnvironment, setEnvironment, codecInitSubject and observeOrder are
     * not part of VideoDecoder2, so callers need a DelegatingDecoder reference to reach them.
     */
    fun setLooping(value: Boolean) {
        decoder.setLooping(value)
    }

    override fun setStartIndex(value: Int) {
        decoder.setStartIndex(value)
    }

    override fun exportTo(outPath: String): Boolean {
        return decoder.exportTo(outPath)
    }

    override fun setSpeed(value: Double) {
        decoder.setSpeed(value)
    }

    override fun isCompleted(): Boolean {
        return decoder.isCompleted()
    }

    override fun setDuration(value: Long) {
        decoder.setDuration(value)
    }

    override fun setSrcRotation(rotation: Rotation?) {
        decoder.setSrcRotation(rotation)
    }

    /**
     * Forwards all eighteen settings in one call, in the same order. Unlike the single setters,
     * this call requires non-null fade modes, source rotation, voice-change asset path and offset
     * function.
     */
    fun configure(
        index: Int,
        startTime: Long,
        endTime: Long,
        duration: Long,
        speed: Double,
        audioAmpRate: Double,
        flipped: Boolean,
        endAudioFilter: AudioChunk.FadeMode,
        endAudioTime: Long,
        startAudioFilter: AudioChunk.FadeMode,
        startAudioOffset: Long,
        srcRotation: Rotation,
        outRotation: Rotation,
        audioEnabled: Boolean,
        voiceChangeId: Int,
        voiceChangeAssetPath: String,
        order: Int,
        getWorldOffsetTimeUsByFPS: (Long, Int) -> Long
    ) {
        decoder.configure(
            index,
            startTime,
            endTime,
            duration,
            speed,
            audioAmpRate,
            flipped,
            endAudioFilter,
            endAudioTime,
            startAudioFilter,
            startAudioOffset,
            srcRotation,
            outRotation,
            audioEnabled,
            voiceChangeId,
            voiceChangeAssetPath,
            order,
            getWorldOffsetTimeUsByFPS
        )
    }

    override fun setFlipped(value: Boolean) {
        decoder.setFlipped(value)
    }

    override fun setTrimmed(trimmed: Boolean) {
        decoder.setTrimmed(trimmed)
    }

    override fun observeProgress(): PublishSubject<Int?>? {
        return decoder.observeProgress()
    }

    override fun observeStatus(): PublishSubject<Int?>? {
        return decoder.observeStatus()
    }

    override fun start() {
        decoder.start()
    }

    override fun observeLabel(): PublishSubject<String?> {
        return decoder.observeLabel()
    }

    override fun getIndex(): Int {
        return decoder.getIndex()
    }

    override fun prepare() {
        decoder.prepare()
    }

    override fun showFrame(flag: Boolean, function: (DecodedFrame) -> Unit) {
        decoder.showFrame(flag, function)
    }

    override fun clearResource(path: String?, flag: Boolean) {
        decoder.clearResource(path, flag)
    }

    override fun setEndTime(value: Long) {
        decoder.setEndTime(value)
    }

    override fun setStartTime(value: Long) {
        decoder.setStartTime(value)
    }

    /**
     * The getter reads through getTrackState while setEnvironment writes through
     * setVideoDecoderConfig, so the two reach the wrapped decoder through differently named
     * methods.
     */
    fun getEnvironment(): RenderResources {
        return decoder.getTrackState()
    }

    override fun flush2() {
        decoder.flush2()
    }

    override fun getFilepath(): String? = decoder.getFilepath()

    override fun getFrameAt(timeUs: Long): DecodedFrame {
        return decoder.getFrameAt(timeUs)
    }

    /**
     * Exposes the wrapped decoder's subject itself, so emissions come straight from the wrapped
     * decoder.
     */
    val codecInitSubject: PublishSubject<Int>
        get() = decoder.codecInitSubject

    fun setEnvironment(value: RenderResources) {
        decoder.setVideoDecoderConfig(value)
    }

    override fun getPosition(): Long {
        return decoder.getPosition()
    }

    override fun observeState(): PublishSubject<DecodedFrame?> {
        return decoder.observeState()
    }

    override fun observeTimeline(): PublishSubject<ClipSettings.DrainTimeline?> {
        return decoder.observeTimeline()
    }

    override fun getEndTime(): Long {
        return decoder.getEndTime()
    }

    override fun getOrder(): Int {
        return decoder.getOrder()
    }

    override fun observeMediaFormat(): BehaviorSubject<MediaFormat>? {
        return decoder.observeMediaFormat()
    }

    override fun setEndAudioFilter(value: AudioChunk.FadeMode?) {
        decoder.setEndAudioFilter(value)
    }

    /**
     * Overrides take the interface's defaults, so omitting loopData here gives null.
     */
    override fun resume(
        timeUs: Long,
        loopData: VideoDecoder2.LoopData?,
        drainTextureType: DecoderMode
    ) {
        decoder.resume(timeUs, loopData, drainTextureType)
    }

    override fun getFrameCount(): Int {
        return decoder.getFrameCount()
    }

    override fun setWorldOffsetTimeUsByFps(function: ((Long, Int) -> Long)?) {
        decoder.setWorldOffsetTimeUsByFps(function)
    }

    override fun setAudioAmpRate(value: Double) {
        decoder.setAudioAmpRate(value)
    }

    override fun setOrder(value: Int) {
        decoder.setOrder(value)
    }

    override fun observeEffects(): PublishSubject<AudioChunk?>? {
        return decoder.observeEffects()
    }

    override fun setEndAudioTime(value: Long) {
        decoder.setEndAudioTime(value)
    }

    override fun setReversed(value: Boolean) {
        decoder.setReversed(value)
    }

    override fun stop() {
        decoder.stop()
    }

    override fun pauseCodec() {
        decoder.pauseCodec()
    }

    override fun setListener(param: SeekTarget.TimeSeekTarget?) {
        decoder.setListener(param)
    }

    fun observeOrder(): PublishSubject<Int> {
        return decoder.observeOrder()
    }

    /**
     * Holds the context and executor it was built with. release leaves both untouched, so closing
     * them stays with whoever supplied them.
     */
    private class EglEnvironment(
        override val eglContext: EGLContext?,
        override val executor: ExecutorService?
    ) : RenderResources {
        // MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
        override val workerCount: Int
            get() = 2130708361

        override fun release() {
        }

        init {
            DefaultFrameRate.getDefaultFps()
        }
    }
}
