/*
 * Decodes the first audio track of a file or content URI into PCM chunks, first converting the
 * source with FFmpegKit to a cached 48 kHz stereo AAC file when it is not already in that form.
 * The constructor opens a MediaExtractor, picks the track, creates or borrows a decoder and may
 * call prepareSource, which swaps the extractor, decoder, format and SoundTouch over to the
 * converted file. Callers then call start to set the play window and fades, and call drain
 * repeatedly. Each drain queues one sample, pulls decoder output, applies voice change, fade
 * volume, SoundTouch tempo and pitch and stereo conversion, and returns the bytes with their
 * sample time. setStopped releases the decoder, back to the shared pool when reuse is on, together
 * with the extractor; the companion holds that pool, the byte-array caches and the conversion
 * helpers.
 */
package com.quavetia.plugin.media.audio.converter

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.util.LruCache
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.SessionState
import com.arthenica.ffmpegkit.Statistics
import com.quavetia.plugin.media.codec.common.BufferUtils
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.common.CacheType
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.common.HashUtils
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.soundtouch.SoundTouch
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.Buffer
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.min
import unnamed.MediaPathResolver
import unnamed.VoiceChangerPool
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.ReplaySubject
import io.reactivex.subjects.Subject

/**
 * skipDecoder defers decoder creation until the first drain. forcePrepare or forceConvert, which
 * defaults to true, runs prepareSource during construction. reuseCodec without forceDecoder
 * borrows the decoder from the shared pool.
 */
class AudioDecoder(
    private val filePath: String,
    private val fileProvider: FileCachePaths,
    var speed:Double,
    var volume: Double,
    override val key: Int = -1,
    forcePrepare:Boolean,
    private val voiceChanger: VoiceChangerPool?,
    private val convertFilePolicy: CacheType,
    forceConvert: Boolean = true,
    skipDecoder: Boolean = false,
    private val forceDecoder:Boolean = false,
    var keepPitch:Boolean = false,
    private var pitch:Int = 0,
    val reuseCodec: Boolean = false,
    var voiceChangeAssetPath: String = "",
    private val effectStrength: Int = 0,
    onConvertState: ((Boolean) -> Unit)? = null,
    private val progressListener: ((Float) -> Unit)? = null,
): AudioSource {

    /**
     * Lower bound of the play window in microseconds, the unit of extractor sample times; drain
     * and seekTo skip earlier samples, and fade-in is measured from here.
     */
    var startTime: Long = 0

    /**
     * Samples at or after this time end drain and fire the end listener; start must run before
     * drain, since with the initial 0 every sample counts as past the end.
     */
    var endTime: Long = 0

    /**
     * rangeStart and rangeEnd are read only by isInRange.
     */
    var rangeStart: Long = 0

    var rangeEnd: Long = 0

    /**
     * Path of the converted cache file, set by prepareSource; setStopped deletes it when asked to.
     */
    private var tempFilePath:String? = null

    /**
     * Shared result array, kept while the size matches, so a returned chunk may be overwritten by
     * the next drain and must be consumed first.
     */
    private var outputBuffer: ByteArray? = null // 复用缓冲区

    /**
     * Set when drain returns data while a SoundTouch exists; flushSoundTouch clears SoundTouch
     * only while this is set.
     */
    private var needsFlush = false

    private var endListener: (() -> Unit)? = null

    /**
     * Consecutive failed input dequeues; drain throws once the count passes 10.
     */
    private var inputRetries = 0

    /**
     * Counts successful inputs up to 11, after which drain reports onState(true) once per flush.
     */
    private var queuedInputs = 0

    private var notified = false

    var format: MediaFormat? = null

    /**
     * Backing store for the buffer property; flushCodec and start clear it.
     */
    private var pending: ByteArray? = null

    private var closed = false

    var fadeIn = false

    var fadeOut = false

    /**
     * Both fade durations are in microseconds, so 2,000,000 is two seconds.
     */
    var fadeInDuration = 2000000L // 2秒默认渐变时长

    var fadeOutDuration = 2000000L // 2秒默认渐变时长

    var loopOffset = 0L

    /**
     * A var because prepareSource releases it and opens the converted file instead.
     */
    private var extractor: MediaExtractor = MediaExtractor()

    /**
     * Reused by every dequeueOutputBuffer call; it is valid only until the next dequeue.
     */
    private val bufferInfo = MediaCodec.BufferInfo()

    private var codec: MediaCodec? = null

    private var audioTrackIndex = 0

    var sampleRate = 0
        private set

    var channelCount = 0
        private set

    private var soundTouch: SoundTouch? = null

    /**
     * When set, the next unprocessed chunk is copied into outputBuffer instead of being returned
     * as the shared cache array; getAndSet clears it in the same step.
     */
    private val needsBufferReset = AtomicBoolean(false)

    init {
        try {
            // An open failure releases the extractor and rethrows as IllegalStateException through
            // error().
            extractor.setDataSource(PluginConfig.appContext, FileUri.getOrCreate(filePath).uri, null)
        } catch (e: IOException) {
            e.printStackTrace()
            extractor.release()
            error("ioException")
        }

        var trackIndex = -1
        var trackFormat: MediaFormat? = null

        // 查找第一个音频轨道
        for (i in 0 until extractor.trackCount) {
            val format = extractor.getTrackFormat(i)
            val mime = format.getString(MediaFormat.KEY_MIME)
            if (mime != null && mime.startsWith("audio/", ignoreCase = true) && !mime.contains("unknown")) {
                trackIndex = i
                trackFormat = format
                extractor.selectTrack(i)
                break
            }
        }
        if (trackFormat == null) {
            extractor.release()
            throw IllegalArgumentException("this is not audio file")
        }

        // A track format carrying isDMCMMExtractor with value 1 forces the conversion below.
        var isDMCMM = trackFormat.containsKey("isDMCMMExtractor") &&
                trackFormat.getInteger("isDMCMMExtractor") == 1

        format = trackFormat
        audioTrackIndex = trackIndex
        sampleRate = trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        // With skipDecoder, drain creates the decoder lazily through ensureCodec.
        if (!skipDecoder)ensureCodec()

        channelCount = trackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        // A failed SoundTouch creation leaves null, and drain then retries creation per chunk.
        soundTouch = createSoundTouch(sampleRate, channelCount)

        if (forcePrepare || isDMCMM || forceConvert) {
            prepareSource(onConvertState)
        }
    }

    /**
     * The same test chooses both where a decoder comes from and where it goes on release, so a
     * pooled decoder always returns to the pool.
     */
    fun shouldReuseCodec(): Boolean {
        return reuseCodec && !forceDecoder
    }

    /**
     * A pooled decoder comes back already configured and started; otherwise a new one is created,
     * configured with no surface and started. Nothing happens without a format or MIME.
     */
    private fun ensureCodec(){
        if (codec != null || format == null) return
        format?.getString(MediaFormat.KEY_MIME)?.let {
            if (shouldReuseCodec()) {
                codec = CodecPool.obtainCodec(format!!,it,sampleRate,channelCount)
            } else {
                val newCodec = MediaCodec.createDecoderByType(it)
                codec = newCodec
                newCodec.configure(format, null, null, 0)
                newCodec.start()
            }
        }
    }

    private fun createSoundTouch(
        sampleRate: Int,
        channelCount: Int,
    ):SoundTouch?{
        // The registry key combines the packed rate and channel count with pitch and reuseCodec,
        // so a change in any of them yields another instance.
        val config = HashUtils.pack(sampleRate, channelCount)
        return try {
            SoundTouch.getOrCreate(config,pitch,reuseCodec){
                // The factory passes speed as tempo and 1 or speed as the pitch argument depending
                // on keepPitch, matching what drain later sets with setTempo2 and setPitch2.
                SoundTouch(it,channelCount, sampleRate,2,speed.toFloat(),0,if (keepPitch) 1f else speed.toFloat())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Inclusive at both ends, so timeUs equal to rangeEnd is in range.
     */
    fun isInRange(
        timeUs: Long
    ): Boolean = timeUs in rangeStart..rangeEnd

    /**
     * Resets the retry counters and the one-time notification so the next drain starts fresh, and
     * drops the pending chunk. An IllegalStateException from flushing a decoder outside its
     * executing state is printed and ignored.
     */
    fun flushCodec() {
        notified = false
        queuedInputs = 0
        inputRetries = 0
        pending = null
        try {
            codec?.flush()
            soundTouch?.clear2()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    override val isDone: Boolean get() = closed

    /**
     * Seeks to the sync sample at or before timeUs, then advances until the sample time is at
     * least timeUs and startTime, stopping at endTime or when advance fails at the end of the
     * stream.
     */
    fun seekTo(timeUs: Long) {
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        while (true) {
            val currentTime = extractor.sampleTime
            when {
                currentTime >= endTime -> break
                currentTime < startTime ||
                        currentTime < 0 ||
                        currentTime < timeUs -> {

                    if (extractor.advance()) continue
                }
                else -> break
            }
            break
        }
    }

    /**
     * The temp file is deleted before the isDone check, so a repeated call can still delete it
     * while the release below runs once.
     */
    override fun setStopped(deleteTempFile: Boolean) {
        val tempPath = tempFilePath
        if (deleteTempFile && tempPath != null){
            val file = File(tempPath)
            if (file.exists())file.delete()
        }
        if (isDone)return
        closed = true

        if (shouldReuseCodec()){
            codec?.let{CodecPool.releaseCodec(it)}
        }else{
            codec?.let{
                try {
                    it.stop()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
                it.release()
            }
        }
        codec = null
        extractor.release()
        // Clears the format-change retry state so it does not carry into a later use.
        silenceDetector.reset()
    }

    /**
     * drain calls the listener every time it reaches the end, so successive drain calls past the
     * end invoke it again.
     */
    fun setEndListener(listener: () -> Unit) {
        endListener = listener
    }

    /**
     * 初始化渐变参数
     */
    override fun start(
        start: Long,
        end: Long,
        fadeIn: Boolean,
        fadeOut: Boolean,
        fadeInDuration: Long,
        fadeOutDuration: Long,
        loopOffset: Long
    ) {
        // A negative start is clamped to 0.
        startTime = if (start < 0) 0 else start
        // end <= 0 means play to the file's duration. If that lookup fails, the track format's
        // duration is used, or no end limit when that is missing too.
        endTime = if (end <= 0) {
            try {
                MediaCodecHelper.getAudioDurationUs2(format!!,filePath)
            }catch (e: Exception){
                e.printStackTrace()
                format?.takeIf { it.containsKey(MediaFormat.KEY_DURATION) }?.getLong(MediaFormat.KEY_DURATION) ?: Long.MAX_VALUE
            }
        }else end // 使用传入的结束时间

        this.fadeIn = fadeIn
        this.fadeOut = fadeOut

        // 初始化渐变时长
        applyFadeDurations(fadeInDuration,fadeOutDuration)
        buffer = null // 清除旧数据缓存
        // Seeks near loopOffset rather than startTime; drain then discards samples before
        // startTime.
        extractor.seekTo(loopOffset+1,MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        extractor.sampleTime
    }

    /**
     * Disabled fades keep their values as given; an enabled fade with a non-positive duration gets
     * 2,000,000. With both fades on, a 3 s window and 2 s each, 4 s exceeds 3 s, so each becomes
     * 1.5 s. With only fade-in, a 1 s window clamps 2 s to 1 s. A window of zero or less skips
     * clamping.
     */
    fun applyFadeDurations(
        fadeInDuration: Long,
        fadeOutDuration: Long
    ) {
        var fadeInDurationTemp = fadeInDuration
        var fadeOutDurationTemp = fadeOutDuration
        if(fadeIn){
            if (fadeInDurationTemp <= 0){
                fadeInDurationTemp = 2000000L
            }
        }
        if (fadeOut){
            if (fadeOutDurationTemp <= 0){
                fadeOutDurationTemp = 2000000L
            }
        }
        this.fadeInDuration=fadeInDurationTemp
        this.fadeOutDuration=fadeOutDurationTemp
        val startAbs = startTime
        val endAbs = endTime
        val totalDuration = endAbs-startAbs

        if (totalDuration<=0){
            return
        }
        if (fadeIn&&fadeOut){
            if (totalDuration<fadeInDurationTemp+fadeOutDurationTemp){
                val duration = totalDuration/2
                this.fadeInDuration=duration
                this.fadeOutDuration=duration
            }
        }else if (fadeIn){
            this.fadeInDuration = min(totalDuration,fadeInDurationTemp)
        }else if (fadeOut){
            this.fadeOutDuration = min(totalDuration,fadeOutDurationTemp)
        }
    }

    fun flushSoundTouch() {
        if (needsFlush) {
            soundTouch?.clear2()
            needsFlush = false
        }
    }

    fun clearEndListener() {
        endListener = null
    }

    /**
     * Returns only a pooled decoder; a privately created one is kept. After this, drain obtains a
     * decoder again through ensureCodec.
     */
    fun releaseCodec(){
        if (shouldReuseCodec()){
            codec?.let {
                CodecPool.releaseCodec(it)
                codec = null
            }
        }
    }

    /**
     * Pitch is part of the SoundTouch registry key, so a change fetches or builds a different
     * instance.
     */
    fun setPitch(pitch: Int){
        if (this.pitch != pitch){
            this.pitch=pitch
            soundTouch = createSoundTouch(sampleRate, channelCount)
        }
    }

    fun prepareSource(onConvertState:((Boolean)->Unit)? = null) {
        // Returns early only for a 48 kHz stereo track whose last path segment contains .aac.
        val needsConvert = !matchesTargetFormat(48000, 2)
        if (!needsConvert) return
        val cvDir = File(when(convertFilePolicy) {
            CacheType.PERMANENT -> fileProvider.getCvAudioDir()
            CacheType.DISK_CACHE -> fileProvider.getCvAudioCacheDir()
        })
        if (!cvDir.exists()) {
            cvDir.mkdirs()
        }

        // The output name comes from a hash of filePath, so the same source reuses an existing
        // converted file.
        val outPath = CodecPool.getCachedFilePath(fileProvider,filePath, convertFilePolicy)
        val outFile = File(outPath)
        // An existing but empty output counts as missing and is deleted and rebuilt.
        if (!outFile.exists() || outFile.length() == 0L) {
            if (outFile.exists()) {
                outFile.delete()
            }
            var convertPath = filePath
            // A content URI is first copied to a local temp file so FFmpeg can read it.
            if (FileUri.getOrCreate(filePath).isContentUri()) {
                // The extension is taken from the last path segment, or is empty when it has none.
                // The content is copied to a temporary file with the same extension before conversion.
                val tempType = filePath.substringAfterLast('/').let { n -> if (n.contains('.')) n.substring(n.lastIndexOf('.')) else "" }
                convertPath = fileProvider.createTempFilePath(tempType)
                val outUri = FileUri.getOrCreate(convertPath).uri
                val context = PluginConfig.appContext
                val inUri = FileUri.getOrCreate(filePath).uri
                val fdOut = context.contentResolver.openFileDescriptor(outUri, "w")
                fdOut?.use { fd ->
                    val outS = FileOutputStream(fd.fileDescriptor)
                    try {
                        val fdIn = context.contentResolver.openFileDescriptor(inUri, "r")
                        fdIn?.use { fd1 ->
                            var inS: FileInputStream? = null
                            try {
                                val stream = FileInputStream(fd1.fileDescriptor)
                                inS = stream
                                // Copies in 1024-byte blocks until read returns -1; both
                                // descriptors are closed by use, and the streams in finally.
                                val buf = ByteArray(1024)
                                while (true) {
                                    val r = stream.read(buf)
                                    if (r < 0) break
                                    outS.write(buf, 0, r)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // A copy error is printed and rethrown, so conversion does not run
                                // on a partial copy.
                                throw e
                            } finally {
                                runCatching { inS?.close() }
                            }
                        }
                    } finally {
                        runCatching { outS.close() }
                    }
                }
            }
            // Reports true before the blocking conversion and false after it, so the caller can
            // show a busy state.
            onConvertState?.invoke(true)
            // Blocks the calling thread until the FFmpeg session reports its result.
            CodecPool.convertToAac(convertPath, outPath, 48000, 2, onProgress = progressListener)
            // Only the temp copy is deleted; a caller's own file is kept.
            if (fileProvider.isTempFile(convertPath)) {
                val f = File(convertPath)
                if (f.exists()) f.delete()
            }
            onConvertState?.invoke(false)
        }
        // Set on a cache hit as well, so setStopped can delete the converted file either way.
        tempFilePath = outPath

        extractor.release()
        extractor = MediaExtractor()
        try {
            extractor.setDataSource(PluginConfig.appContext, FileUri.getOrCreate(outPath).uri, null)
        } catch (e: IOException) {
            e.printStackTrace()
            extractor.release()
            error("ioException")
        }
        // Here the first MIME starting with audio/ in that exact case is taken.
        audioTrackIndex = -1
        var newFormat: MediaFormat? = null
        for (i in 0 until extractor.trackCount) {
            val tf = extractor.getTrackFormat(i)
            val mime = tf.getString(MediaFormat.KEY_MIME)
            if (mime != null && mime.startsWith("audio/")) {
                newFormat = tf
                audioTrackIndex = i
                extractor.selectTrack(i)
                break
            }
        }
        // Without an audio track in the converted file, the old decoder, format and SoundTouch
        // stay, while the new extractor stays open.
        val nf = newFormat ?: return
        codec?.let { c ->
            if (shouldReuseCodec()) {
                CodecPool.releaseCodec(c)
            } else {
                try { c.stop() } catch (e: Exception) { e.printStackTrace() }
                c.release()
            }
        }
        format = nf
        val newSR = nf.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        val newCC = nf.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        // The old decoder was released or returned to the pool above. A new one is built only if one existed,
        // so a decoder skipped at construction is still created lazily in process.
        if (codec != null) {
            codec = null
            ensureCodec()
        }
        if (newSR != sampleRate || newCC != channelCount) {
            // The old rate and channel key is released from the registry before the fields change
            // and a SoundTouch is acquired for the new key.
            SoundTouch.release(HashUtils.pack(sampleRate, channelCount), pitch, reuseCodec)
        }
        sampleRate = newSR
        channelCount = newCC
        soundTouch = createSoundTouch(sampleRate, channelCount)
    }

    /**
     * Example: song.aac at 48000 Hz with two channels matches; a content URI whose last segment
     * lacks .aac never matches and is always converted.
     */
    fun matchesTargetFormat(expectedSampleRate: Int, expectedChannelCount: Int): Boolean {
        val containsAAC = filePath.split("/").lastOrNull()?.contains(".aac") ?: false
        return sampleRate == expectedSampleRate &&
                channelCount == expectedChannelCount && containsAAC
    }

    /**
     * Declared after the init block, so it is not yet assigned while the constructor runs.
     */
    private val silenceDetector = SilenceDetector()
    /**
     * 输出格式变化后限制同一采样的重试次数
     */
    private class SilenceDetector {
        private var waitingForOutput = false
        private var lastSampleTime = -1L
        private var retryCount = 0

        // Returns the state from before the call and arms the detector only on
        // INFO_OUTPUT_FORMAT_CHANGED; once armed it stays armed until reset.
        fun checkTryAgain(outputIndex: Int): Boolean {
            val wasWaiting = waitingForOutput
            if (!wasWaiting) {
                waitingForOutput = outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
            }
            return wasWaiting
        }

        // While armed, returns true for the first five calls with the same sample time and false
        // from the sixth; a new sample time restarts the count.
        fun shouldSkipFrame(sampleTime: Long): Boolean {
            if (!waitingForOutput) return false
            if (lastSampleTime != sampleTime) {
                lastSampleTime = sampleTime
                retryCount = 0
            }
            return retryCount++ < 5
        }

        fun reset() {
            waitingForOutput = false
            lastSampleTime = -1L
            retryCount = 0
        }
    }

    /**
     * Grow-only list of 4096-byte chunks reused across drains to collect SoundTouch output.
     */
    private val outputChunks = ArrayList<ByteArray>()

    /**
     * Exposes the pending chunk; start and flushCodec set it to null.
     */
    override var buffer: ByteArray?
        get() = pending
        set(buffer) {
            pending = buffer
        }


    override fun drain(onState: ((Boolean) -> Unit)?): Pair<ByteArray, Long>? {
        if (isDone) return null
        // Covers skipDecoder and a decoder returned by releaseCodec.
        if (codec == null) {
            ensureCodec()
        }
        val c = codec ?: return null

        // 循环寻找有效数据
        while (!isDone) {
            val sampleTime = extractor.sampleTime

            // A sample at or past endTime fires the end listener. At end of stream sampleTime
            // is -1, advance fails and the listener is also called before the loop returns null.
            if (sampleTime >= endTime) {
                // 触发结束回调
                endListener?.invoke()
                break
            }
            // Skips samples before the window; a failed advance here means end of stream and fires
            // the end listener.
            if (sampleTime < startTime || sampleTime < 0) {
                if (!extractor.advance()) {
                    endListener?.invoke()
                    break
                }
                continue
            }

            // Waits up to 10 ms for an input buffer.
            val inputIndex = c.dequeueInputBuffer(10000)
            if (inputIndex < 0) {
                // Counting from 0, the twelfth consecutive failed dequeue reports onState(false)
                // and throws.
                if (inputRetries > 10) {
                    onState?.invoke(false)
                    throw IllegalArgumentException("this is not audio file")
                }
                inputRetries++
                continue
            }

            inputRetries = 0
            // The twelfth successful input after a flush reports onState(true) once; notified
            // keeps it from repeating.
            if (queuedInputs > 10) {
                if (!notified) {
                    onState?.invoke(true)
                    notified = true
                }
            } else {
                queuedInputs++
            }

            val inBuf = unnamed.MediaCodecHelper.inputBufferFunction.invoke(c, inputIndex)
            val size = inBuf?.let { extractor.readSampleData(it, 0) } ?: -1
            // A missing buffer or negative read returns to the top of the loop without queueing.
            if (size < 0) continue

            c.queueInputBuffer(inputIndex, 0, size, sampleTime, 0)
            // One output dequeue per queued input, so output can lag input and a call may queue
            // several samples before data appears.
            val outputIndex = if (inputIndex >= 0) c.dequeueOutputBuffer(bufferInfo, 10000) else -1
            var audioData: ByteArray? = null
            // Negative indices and empty buffers produce no data for this sample.
            if (outputIndex >= 0 && bufferInfo.size > 0) {
                val out = c.getOutputBuffer(outputIndex)
                if (out != null) {
                    // The array comes from the shared size-keyed cache, so every call with this
                    // size gets the same array.
                    var raw = CodecPool.obtainBuffer(bufferInfo.size)
                    val remaining = bufferInfo.size
                    // raw holds bufferInfo.size bytes, read from the output buffer starting at
                    // offset, so it is filled exactly to the end.
                    (out as Buffer).limit(bufferInfo.offset + bufferInfo.size)
                    (out as Buffer).position(bufferInfo.offset)
                    if (remaining > 0) out.get(raw, 0, remaining)
                    (out as Buffer).clear()

                    if (voiceChangeAssetPath.isNotEmpty() && voiceChanger != null) {
                        // The processed result is copied into a cached array the size of raw,
                        // reused for every chunk of that size.
                        val buf = smallBufferCache.get(raw.size) ?: ByteArray(raw.size).also { smallBufferCache.put(raw.size, it) }
                        val processed = voiceChanger.process(voiceChangeAssetPath, raw, sampleRate, channelCount, effectStrength)
                        System.arraycopy(processed, 0, buf, 0, processed.size)
                        raw = buf
                    }

                    // Fade-in is checked first and wins where both fades overlap. Example:
                    // startTime 0, fadeInDuration 2,000,000, sample at 500,000 and volume 0.8 give
                    // 0.25 × 0.8 = 0.2.
                    val volumeFactor = when {
                        fadeIn && sampleTime <= startTime + fadeInDuration ->
                            (sampleTime - startTime).toDouble() / fadeInDuration * volume
                        fadeOut && sampleTime >= endTime - fadeOutDuration ->
                            (endTime - sampleTime).toDouble() / fadeOutDuration * volume
                        else -> volume
                    }

                    // A finished or missing instance is replaced by a fresh one for this chunk
                    // only; the soundTouch field is not updated.
                    var st = soundTouch
                    if (st?.isFinished == true) {
                        st = null
                    }
                    if (st == null) {
                        st = try {
                            createSoundTouch(sampleRate, channelCount)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    }

                    val result = if (st != null) {
                        // With forceDecoder and reuseCodec, fade flags alone do not force
                        // processing; only speed or the volume factor do.
                        val needsProcessing = if (forceDecoder && reuseCodec) {
                            speed != 1.0 || volumeFactor != 1.0
                        } else {
                            speed != 1.0 || volumeFactor != 1.0 || fadeIn || fadeOut
                        }
                        if (needsProcessing) {
                            st.setTempo2(speed.toFloat())
                            st.setPitch2(if (keepPitch) 1f else speed.toFloat())
                            st.setVolume2(volumeFactor.toFloat())
                            st.write(raw)
                            var totalRead = 0
                            var index = 0
                            // Reads until read returns 0. Example: 10000 bytes come out as 4096,
                            // 4096 and 1808 followed by a 0 read, so index ends at 4; the copy
                            // then moves 4096, 4096, 1808 and 0 bytes.
                            do {
                                val tmp = outputChunks.getOrNull(index) ?: ByteArray(4096).also { outputChunks.add(it) }
                                val read = st.read(tmp)
                                if (read > 0) totalRead += read
                                index++
                            } while (read != 0)
                            // Reused when the size matches, so the returned array is shared across
                            // drains.
                            val final = outputBuffer?.takeIf { it.size == totalRead } ?: ByteArray(totalRead).also { outputBuffer = it }
                            var pos = 0
                            for (i in 0 until index) {
                                val copyLen = if (pos + 4096 < totalRead) 4096 else totalRead - pos
                                System.arraycopy(outputChunks[i], 0, final, pos, copyLen)
                                pos += copyLen
                            }
                            final
                        } else {
                            if (needsBufferReset.getAndSet(false)) {
                                val buf = outputBuffer?.takeIf { it.size == raw.size } ?: ByteArray(raw.size).also { outputBuffer = it }
                                System.arraycopy(raw, 0, buf, 0, raw.size)
                                buf
                            } else {
                                raw
                            }
                        }
                    } else {
                        raw
                    }

                    // Any layout other than stereo is converted to two channels into a cached
                    // array; a mono chunk of 4096 bytes needs 4096 × 2 / 1 = 8192 bytes.
                    val final = if (channelCount != 2) {
                        BufferUtils.convertChannels(result, CodecPool.obtainBuffer(result.size * 2 / channelCount), channelCount, 2)
                    } else {
                        result
                    }

                    audioData = final
                }
                // Released without rendering, since no surface was configured.
                c.releaseOutputBuffer(outputIndex, false)
            }

            // checkTryAgain returns the state from before this call. The first
            // INFO_OUTPUT_FORMAT_CHANGED only arms the detector, and it stays armed until reset().
            // After that, a negative output index moves the extractor on, since the sample has
            // already been queued and must not be queued again.
            if (outputIndex < 0 && silenceDetector.checkTryAgain(outputIndex)) {
                if (silenceDetector.shouldSkipFrame(sampleTime)) {
                    extractor.advance()
                    continue
                }
            }

            // 统一推进提取器位置
            extractor.advance()

            // 更新刷新标志并返回结果
            if (audioData != null) {
                // Marks SoundTouch as holding state so flushSoundTouch can clear it.
                needsFlush = soundTouch != null
                return audioData to sampleTime
            }
        }
        // Reached when the decoder is closed or the window has ended.
        return null
    }


    companion object CodecPool {

        init {
            AudioDecoder::class.simpleName

            HashMap<String, Any>()
        }

        /**
         * 音频转换为 AAC 格式
         *
         * @param filePath 原始音频文件路径
         * @param outPath 输出 AAC 文件路径
         * @param sampleRate 目标采样率
         * @param channelCount 目标声道数
         * @param durationMsArg 音频时长（毫秒），为 null 且设置了进度回调时尝试从文件中获取
         */
        fun convertToAac(
            filePath: String,
            outPath: String,
            sampleRate: Int,
            channelCount: Int,
            durationMsArg: Long? = null,
            onProgress: ((Float) -> Unit)? = null
        ): String {
            // A ReplaySubject keeps a result sent before blockingFirst subscribes, so a fast
            // session is not missed.
            val importFinished: Subject<Boolean> = ReplaySubject.create()
            // A duration of -1 makes onStatistics skip progress; it is looked up only when a
            // progress callback exists.
            val durationMs = if (durationMsArg != null) {
                durationMsArg
            } else if (onProgress != null) {
                // 尝试获取音频时长
                try {
                    MediaCodecHelper.getDurationUsFromUri(FileUri.getOrCreate(filePath).uri) / 1000
                } catch (e: Exception) {
                    -1L
                }
            } else {
                -1L
            }

            // Drops any video stream and encodes to AAC at the given rate and channel count; both
            // resolved paths are quoted.
            FFmpegKit.executeAsync(
                "-i ${quoteArgument(MediaPathResolver.resolveFilePath(filePath))} -vn -acodec aac -ar $sampleRate -ac $channelCount ${quoteArgument(MediaPathResolver.resolveFileSafPath(outPath))}", { session ->
                    onSessionComplete(importFinished,session)
                }, {}, { stats ->
                    onStatistics(durationMs,onProgress,stats)
                }
            )
            val confirm = importFinished.blockingFirst()
            // A failed run deletes the output, yet outPath is still returned, so the file's
            // existence shows success.
            if (!confirm){
                File(outPath).delete()
            }
            return outPath
        }

        /**
         * Wraps in double quotes, or in single quotes when the value contains a double quote; a/b
         * c.mp3 becomes "a/b c.mp3".
         */
        private fun quoteArgument(value: String): String {
            return if (value.contains('"')) "'$value'" else "\"$value\""
        }

        /**
         * A completed session succeeds only with a success return code; FAILED sends false.
         */
        private fun onSessionComplete(importFinished: Subject<Boolean>, session: FFmpegSession){
            if (session.state == SessionState.COMPLETED){
                if (session.returnCode.isValueSuccess){
                    importFinished.onNext(true)
                }else{
                    importFinished.onNext(false)
                }
            }else if(session.state == SessionState.FAILED){
                importFinished.onNext(false)
            }
        }

        /**
         * Progress is the encoded time over the duration, both in milliseconds, clamped to 0–1;
         * 30,000 of 120,000 gives 0.25.
         */
        private fun onStatistics(durationMs: Long, onProgress: ((Float) -> Unit)?, stats: Statistics){
            if (durationMs <= 0) return
            val time = stats.time
            val frac = time.toFloat() / durationMs
            onProgress?.invoke(frac.coerceIn(0f,1f))
        }

        /**
         * Cancels every running FFmpegKit session, not just one conversion.
         */
        fun cancelConversions() {
            FFmpegKit.cancel()
        }

        /**
         * The same source path and policy always map to the same 48000 file name.
         */
        fun getCachedFilePath(fileProvider: FileCachePaths,filePath: String, type: CacheType): String {
            val hash = HashUtils.hashString(filePath)
            return when (type) {
                CacheType.DISK_CACHE ->
                    fileProvider.getCvAudioCacheFilePath(hash, 48000)
                CacheType.PERMANENT ->
                    fileProvider.getCvAudioFilePath(hash, 48000)
            }
        }

        /**
         * Pooled decoders are shared only between tracks with the same MIME, sample rate and
         * channel count.
         */
        private data class ReuseCodecKey(val mime: String, val sampleRate: Int, val channelCount: Int)
        private val codecPoolMap = LinkedHashMap<ReuseCodecKey, MutableList<PooledCodec>>()
        // 编解码器池条目，按最后使用时间排序
        private class PooledCodec :
            Comparable<PooledCodec> {
            companion object {
                val instanceCount = AtomicInteger(0)
            }
            init {
                instanceCount.getAndIncrement()
            }

            /**
             * Null until the entry is first handed out by obtainCodec.
             */
            var codec: MediaCodec? = null
            private var inUse = false
            private var lastUsedNanos = System.nanoTime()

            fun isInUse() = inUse
            fun markUsed() {
                inUse = true
                lastUsedNanos = System.nanoTime()
            }

            fun markFree() {
                inUse = false
            }

            // 比较方法：按最后使用时间排序，最久未使用的在前
            override fun compareTo(other: PooledCodec) =
                lastUsedNanos.compareTo(other.lastUsedNanos)
        }

        /**
         * A new key is seeded with one empty entry. The least recently used free entry is taken,
         * or a new one appended. An existing decoder is stopped and reset; if reset fails it is
         * released and replaced. The decoder is then configured, started and marked in use.
         * Entries are removed only by releaseAllCodecs.
         */
        fun obtainCodec(
            format: MediaFormat,
            mime: String,
            sampleRate: Int,
            channelCount: Int
        ): MediaCodec {
            val key = ReuseCodecKey(mime, sampleRate, channelCount)
            if (!codecPoolMap.containsKey(key)) {
                codecPoolMap[key] = mutableListOf()
                codecPoolMap[key]!!.add(PooledCodec())
            }
            val pList = codecPoolMap[key]!!
            // 按最后使用时间排序
            pList.sort()
            val reuseFlag = pList.find { !it.isInUse() }
            val pc = reuseFlag ?: PooledCodec().also { pList.add(it) }
            var codec = pc.codec
            if (codec != null) {
                try {
                    codec.stop()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    codec.reset()
                } catch (e: Exception) {
                    try {
                        codec.release()
                    }catch (e: Exception){
                    }
                    codec = null
                }
            }
            if (codec == null) {
                codec = MediaCodec.createDecoderByType(mime)
                pc.codec = codec
            }
            codec.configure(format, null, null, 0)
            codec.start()
            pc.markUsed()
            return codec
        }

        /**
         * Stops the decoder but keeps it allocated for reuse; a decoder not found in the pool is
         * only stopped.
         */
        fun releaseCodec(codec: MediaCodec) {
            try {
                codec.stop()
            }catch (e: Exception){
                e.printStackTrace()
            }
            val pc = (codecPoolMap.values
                .flatten().find { it.codec == codec })
            pc?.markFree()
        }

        /**
         * Also releases decoders an AudioDecoder still holds, so those must not be used
         * afterwards.
         */
        fun releaseAllCodecs() {
            for (c in codecPoolMap.values.flatten()) {
                val codec = c.codec ?: continue
                try {
                    codec.stop()
                    codec.release()
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }
            codecPoolMap.clear()
        }

        // 缓冲区对象池和大小分级
        private val largeBufferCache = object : LruCache<Int, ByteArray>(3 * 1024 * 1024) {
            override fun sizeOf(key: Int?, value: ByteArray?) = value?.size ?: 0
        }

        private val smallBufferCache = object : LruCache<Int, ByteArray>(1 * 1024 * 1024) {
            override fun sizeOf(key: Int?, value: ByteArray?) = value?.size ?: 0
        }

        /**
         * Returns the cached array for this exact size, so callers asking for the same size share
         * one array until it is evicted.
         */
        fun obtainBuffer(size: Int): ByteArray {
            return bufferCache.get(size) ?: ByteArray(size).also { bufferCache.put(size, it) }
        }

        /**
         * Every obtainBuffer call draws from the large cache.
         */
        val bufferCache: LruCache<Int, ByteArray>
            get() = largeBufferCache
    }

}
