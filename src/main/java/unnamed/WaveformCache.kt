/*
 * Builds, stores and serves audio waveform levels per source file across three tiers: an in-memory
 * cache, serialized files in the sample directory, and background decoding. Both stored tiers are
 * keyed by the hash of the source path. requestWaveformData answers from RAM or disk when it can.
 * Otherwise it registers the listener in pendingCallbacks and submits one sampling job, whose
 * WaveformSampler decodes the audio track with MediaCodec into one level per 500 µs, publishes the
 * live partial data to RAM, reports progress, then writes the file and reports completion. The
 * pending list is passed to the sampler by reference, so listeners added mid-run still receive
 * later updates.
 */
package unnamed

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Build
import com.quavetia.plugin.media.codec.common.BufferUtils
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.common.HashUtils
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.FileUri
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds the RAM cache, the pending-listener lists and the samplers, all keyed by the path hash;
 * fileProvider supplies the sample directory and each hash's file path.
 */
class WaveformCache(private val fileProvider: FileCachePaths) {
    companion object {

        /**
         * Mean absolute value of the 16-bit samples formed from each byte pair by
         * BufferUtils.toSample; a trailing odd byte is ignored. For samples 100 and -300 it
         * returns (100 + 300) / 2 = 200. An array shorter than two bytes divides by a zero count
         * and yields NaN.
         */
        fun averageAmplitude(array: ByteArray): Float {
            val bytePerSample = 2
            val sampleCount = array.size / bytePerSample
            var average = 0f
            for (i in 0 until sampleCount) {
                val offSet = i * bytePerSample
                average += Math.abs(BufferUtils.toSample(array[offSet], array[offSet + 1]).toFloat())
            }
            return average / sampleCount
        }
    }

    /**
     * Ten threads, so at most ten samplings decode at once and further requests queue.
     */
    private val executor = Executors.newFixedThreadPool(10)

    //RAM level
    private val cache = FloatArrayCache<Int>()

    /**
     * Present for a key while its sampling job is queued or running; requestWaveformData uses its
     * presence to decide whether to wait, whether to keep an unreadable disk file, and whether to
     * start a job.
     */
    private val pendingCallbacks = ConcurrentHashMap<Int, ArrayList<(WaveSamplingData, Boolean) -> Unit>>()

    /**
     * One sampler per key, created on the first sampling and reused afterwards, so cancelSampling
     * can reach a running job.
     */
    private val samplers = ConcurrentHashMap<Int, WaveformSampler>()

    /**
     * Runs on an executor thread and blocks until the sampler finishes, fails or is cancelled;
     * exceptions propagate to the job in requestWaveformData.
     */
    private fun runSampling(srcFilePath: String, duration: Long?, file: File, key: Int) {
        if (samplers[key] == null) {
            // The sampler's callback puts its live data into RAM once the levels are allocated,
            // and removes the entry when it passes null on cancel or write failure.
            samplers[key] = WaveformSampler(fileProvider.getSampleDir()) { path, data ->
                if (data == null) {
                    cache.remove(path)
                } else {
                    cache.put(path, data)
                }
                Unit
            }
        }
        // Passes the pending list itself, so listeners added while sampling runs are notified too.
        samplers[key]?.extractWaveform(srcFilePath, duration, file, key, pendingCallbacks[key])
    }

    /**
     * Deserializes a stored WaveSamplingData; any failure, including a missing or corrupt file or
     * an object of another class, yields null instead of throwing.
     */
    private fun readWaveformFile(file: File): WaveSamplingData? {
        var data: WaveSamplingData? = null
        try {
            val fr = FileInputStream(file)
            val ois = ObjectInputStream(fr)
            data = ois.readObject() as WaveSamplingData
            fr.close()
            ois.close()
        } catch (ignored: Exception) {
            data = null
        }
        return data
    }

    /**
     * Synchronous lookup that never starts sampling: RAM first, then the disk file, which is
     * promoted into RAM on success. Returns null when neither holds the path. While a sampling
     * runs, the RAM entry is the partial data.
     */
    fun getWaveformData(filePath: String): WaveSamplingData? {
        val fileMd5 = HashUtils.hashString(filePath)

        var data = cache.get(fileMd5)
        if (data == null) {
            val file = File(fileProvider.getSampleDir(fileMd5))
            if (file.exists()) {
                // Touches the file on every disk hit, as requestWaveformData does.
                file.setLastModified(System.currentTimeMillis())
                val rd = readWaveformFile(file)
                if (rd != null) {
                    cache.put(fileMd5, rd)
                    data = rd
                }
            }
        }
        return data
    }

    /**
     * The listener's Boolean is true for finished data and false for progress updates. RAM and
     * disk hits answer at once with true.
     * The RAM entry of a path still being sampled is its live, partial data, so such a request
     * waits for the sampling as the first one does.
     */
    fun requestWaveformData(srcFilePath: String, duration: Long?, listener: ((WaveSamplingData, Boolean) -> Unit)?) {
        // A null listener still triggers sampling, so the result is cached for later lookups.
        val fileMd5 = HashUtils.hashString(srcFilePath)
        val data = cache.get(fileMd5)
        if (data != null && !pendingCallbacks.containsKey(fileMd5)) {
            listener?.invoke(data, true)
            return
        }

        val file = File(fileProvider.getSampleDir(fileMd5))
        if (file.exists()) {
            readWaveformFile(file)?.let {
                cache.put(fileMd5, it)
                file.setLastModified(System.currentTimeMillis()) // update file modifyTime
                listener?.invoke(it, true)
                return
            } ?: run {
                // An unreadable file is removed so that the sampling below writes a fresh one.
                // One that a running sampling is still writing is left to it.
                if (!pendingCallbacks.containsKey(fileMd5)) file.delete()
            }
        }

        // Listeners are deduplicated by equality, so the same lambda instance registered twice is
        // called once.
        if (pendingCallbacks.containsKey(fileMd5)) {
            listener?.let {
                pendingCallbacks[fileMd5]!!.run {
                    if (!this.contains(it)) {
                        this.add(it)
                    }
                }
            }
            return
        } else {
            // The list is created before the job is submitted, so a request arriving meanwhile
            // joins it instead of submitting a second job.
            pendingCallbacks[fileMd5] = ArrayList()
            listener?.let {
                pendingCallbacks[fileMd5]!!.run {
                    if (!this.contains(it)) {
                        this.add(it)
                    }
                }
            }
        }

        executor.submit {
            try {
                runSampling(srcFilePath, duration, file, fileMd5)
                // Removed once sampling returns, after a cancel as well; later requests then hit
                // RAM or disk.
                pendingCallbacks.remove(fileMd5)
            } catch (e: Exception) {
                // A failed sampling drops its list and any partial RAM entry, so a later request
                // samples again.
                pendingCallbacks.remove(fileMd5)
                cache.remove(fileMd5)
                e.printStackTrace()
            }
        }
    }

    /**
     * Stores data as the result for sourceFilePath, replacing any existing file and the RAM entry.
     * I/O errors propagate to the caller.
     */
    fun saveWaveformData(sourceFilePath: String, data: WaveSamplingData) {
        val fileMd5 = HashUtils.hashString(sourceFilePath)

        val fDir = File(fileProvider.getSampleDir())
        if (!fDir.exists()) fDir.mkdirs()

        val file = File(fileProvider.getSampleDir(fileMd5))
        if (file.exists()) file.delete()
        file.createNewFile()

        val out = FileOutputStream(file, false)
        val oos = ObjectOutputStream(out)
        oos.writeObject(data)
        oos.flush()
        out.close()
        oos.close()

        cache.put(fileMd5, data)

        // drop the entry cached under the empty path
        val tempComposeMd5 = HashUtils.hashString("")
        cache.remove(tempComposeMd5)
    }

    /**
     * Stores data in RAM only, under the hash that saveWaveformData removes, so it stays until the
     * next save; getWaveformData("") reads it.
     */
    fun cacheWaveformData(data: WaveSamplingData) {
        // cache under the empty path
        val tempComposeMd5 = HashUtils.hashString("")
        cache.put(tempComposeMd5, data)
    }

    /**
     * Only sets the flag of an existing sampler and does nothing if the path was never sampled;
     * the flag is checked once per decode pass.
     */
    fun cancelSampling(srcFilePath: String) {
        val fileMd5 = HashUtils.hashString(srcFilePath)
        samplers[fileMd5]?.cancel()
    }


    /**
     * Decodes one audio file into levels. samplingFilePath is the directory created before
     * writing; initListener receives the key with the live data, or null when that data is
     * discarded.
     */
    class WaveformSampler(private val samplingFilePath: String, private val initListener: (Int, WaveSamplingData?) -> Unit) {
        private val cancelled = AtomicBoolean(false)

        fun cancel() {
            cancelled.set(true)
        }

        fun extractWaveform(srcFilePath: String, duration: Long?, outputFile: File, key: Int, listeners: ArrayList<((WaveSamplingData, Boolean) -> Unit)>?) {
            // Cleared at the start so that a reused sampler can run again after a cancel.
            cancelled.set(false)
            /**
             * 설정해야함 audioDecodeInfo, audioMimeType
             */
            val mediaExtractor = MediaExtractor()
            try {
                val uri = FileUri.getOrCreate(srcFilePath).uri
                mediaExtractor.setDataSource(
                    PluginConfig.appContext,
                    uri,
                    null
                )
            } catch (e: IOException) {
                e.printStackTrace()
                // Turns the I/O failure into an IllegalStateException, which ends the job through
                // the catch in requestWaveformData.
                error("ioException")
            }
            var audioDecodeInfo: MediaFormat? = null
            var audioMimeType: String? = null
            val numTracks = mediaExtractor.trackCount
            // Selects the first track whose MIME type starts with audio/. If none does,
            // audioDecodeInfo stays null even though audioMimeType may hold the last track's type,
            // and the check below throws.
            for (i in 0 until numTracks) {
                val format = mediaExtractor.getTrackFormat(i)
                audioMimeType = format.getString(MediaFormat.KEY_MIME)
                if (audioMimeType != null) {
                    if (audioMimeType.startsWith("audio/")) {
                        mediaExtractor.selectTrack(i)
                        audioDecodeInfo = format
                        break
                    }
                }
            }
            if (audioMimeType == null || audioDecodeInfo == null) {
                throw RuntimeException("this is Not audio file")
            }

            // Duration reported by MediaCodecHelper, in microseconds.
            val durationUs: Long = MediaCodecHelper.getAudioDurationUs2(audioDecodeInfo, srcFilePath)

            var allTimeUs = durationUs

            // A caller duration within one second of the decoded one wins: decoded 10,400,000 µs
            // and given 10,000,000 µs gives 10,000,000. A 2 s difference or a null duration keeps
            // the decoded value.
            duration?.let {
                if (allTimeUs > it - 1000000 && allTimeUs < it + 1000000) {
                    allTimeUs = it
                }
            }

            val sampleRate: Int?
            val channelCount: Int?

            if (!audioDecodeInfo.containsKey(MediaFormat.KEY_SAMPLE_RATE) ||
                !audioDecodeInfo.containsKey(MediaFormat.KEY_CHANNEL_COUNT)
            ) {
                throw RuntimeException("sampleRate, channelCount does not have")
            }
            sampleRate = audioDecodeInfo.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            channelCount = audioDecodeInfo.getInteger(MediaFormat.KEY_CHANNEL_COUNT)

            val bytePerSample = 2                   /*two bytes for conversion to shorts*/
            // Decoded PCM byte rate; for example, 44,100 Hz stereo gives 44,100 × 2 × 2 = 176,400
            // bytes per second.
            val perSecond = (sampleRate * channelCount * bytePerSample).toDouble()                     /*amount of bytes per second*/
            // For 10 s (10,000,000 µs) this gives 20,001 levels.
            val WANT_SAMPLE_COUNT = allTimeUs / 500 + 1         /* one level per 500 microseconds */

            val mediaCodec: MediaCodec
            val bufferInfo = MediaCodec.BufferInfo()

            mediaCodec = MediaCodec.createDecoderByType(audioMimeType!!)
            mediaCodec.configure(audioDecodeInfo, null, null, 0)
            mediaCodec.start()

            val levels = FloatArray(WANT_SAMPLE_COUNT.toInt())
            // Bytes averaged into one level, each covering 1/2000 s: 176,400 / 2000 = 88 bytes at
            // the rate above.
            val bytesPerSample = (perSecond / 2000.0).toInt()        /* bytes accumulation to average */

            val sampleData = WaveSamplingData(allTimeUs, levels, srcFilePath = srcFilePath)

            // Publishes the zero-filled, still-growing data to RAM before decoding starts.
            initListener(key, sampleData)
            var bytesIdx = 0
            val bytes = ByteArray(bytesPerSample)

            var maxAmp = 0f

            var minAmp = 32767f
            var presentationTimeUs = 0L
            var time = 0.0
            var sampleIdx = 0
            var chunkCount = 0

            // Reusable copy buffers keyed by output size, holding at most five.
            val mapByte: MutableMap<Int, ByteArray> = LinkedHashMap()

            while (!cancelled.get()) {

                presentationTimeUs = mediaExtractor.sampleTime

                // Skips samples past the target length and the -1 the extractor reports at its
                // end; the loop ends when advance fails.
                if (presentationTimeUs > allTimeUs || presentationTimeUs < 0) {
                    if (!mediaExtractor.advance()) {
                        break
                    } else {
                        continue
                    }
                }

                /*put input data*/
                val inputBufferIndex = mediaCodec.dequeueInputBuffer(5000.toLong())
                if (inputBufferIndex >= 0) {
                    val byteBuffer: ByteBuffer?
                    byteBuffer = if (Build.VERSION.SDK_INT >= 21) {
                        mediaCodec.getInputBuffer(inputBufferIndex)
                    } else {
                        mediaCodec.inputBuffers[inputBufferIndex]
                    }
                    // A missing input buffer counts as a failed read.
                    val sampleSize = byteBuffer?.let { mediaExtractor.readSampleData(it, 0) } ?: -1
                    if (sampleSize < 0) { /*complete reading raw*/
                        if (!mediaExtractor.advance()) {
                            break
                        } else {
                            continue
                        }
                    } else {
                        mediaCodec.queueInputBuffer(inputBufferIndex, 0, sampleSize, presentationTimeUs, 0)
                    }
                } else {
                    // No input buffer came free within 5 ms. The output below is still drained so
                    // one can free, and the extractor is not advanced, so the same sample is retried.
                }

                /*get output data*/
                val outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 5000.toLong())
                if (outputBufferIndex >= 0) {
                    if (bufferInfo.size > 0) {
                        val outWaveBuffer: ByteBuffer?
                        if (Build.VERSION.SDK_INT >= 21) {
                            outWaveBuffer = mediaCodec.getOutputBuffer(outputBufferIndex)
                        } else {
                            outWaveBuffer = mediaCodec.outputBuffers[outputBufferIndex]
                        }
                        if (outWaveBuffer != null) {
                            // calculate average data of this buffer
                            val remains = outWaveBuffer.remaining()
                            var outBytes: ByteArray? = mapByte[remains]
                            if (outBytes == null) {
                                // Each key equals its array's size, so this evicts the largest
                                // buffer to make room for the new size.
                                if (mapByte.size == 5) {
                                    val key = mapByte.maxByOrNull { it.value.size }?.key
                                    key?.let {
                                        mapByte.remove(key)
                                    }
                                }

                                outBytes = ByteArray(remains)
                                mapByte[remains] = outBytes
                            }

                            outWaveBuffer.get(outBytes)
                            // Resets position and limit before the buffer is released back to the
                            // codec.
                            outWaveBuffer.clear()

                            // bytes and bytesIdx carry over between output buffers, so one level
                            // can span two decoder outputs.
                            for (i in outBytes.indices) {
                                bytes[bytesIdx++] = outBytes[i]
                                if (bytesIdx == bytesPerSample) {
                                    bytesIdx = 0
                                    // Levels past WANT_SAMPLE_COUNT are dropped while decoding
                                    // continues.
                                    if (sampleIdx < WANT_SAMPLE_COUNT) {
                                        val amp = averageAmplitude(bytes)
                                        if (levels[sampleIdx] < amp) {
                                            levels[sampleIdx] = amp

                                            if (amp > maxAmp) {
                                                sampleData.peak = amp
                                                maxAmp = amp
                                            }
                                            if (amp < minAmp) {
                                                sampleData.peak = amp
                                                minAmp = amp
                                            }
                                        }
                                        sampleIdx++
                                    }
                                    // chunkCount starts at 0, so the first chunk reports, then
                                    // every 1000th chunk; timeOffset carries the extractor time of
                                    // the current sample.
                                    if (chunkCount % 1000 == 0) {
                                        sampleData.timeOffset = presentationTimeUs
                                        listeners?.forEach { it(sampleData, false) }
                                    }
                                    time += 2000.0
                                    chunkCount++
                                }
                            }
                        }
                    }
                    mediaCodec.releaseOutputBuffer(outputBufferIndex, false)
                }

                // The filler copies levels[sampleIdx - 1], so it needs at least one level already
                // written.
                if (sampleIdx != 0) {
                    /* When the extractor time runs ahead of the decoded levels,
                     * repeat the previous level so the gap is not left at zero.
                     * */

                    if (time < presentationTimeUs) {
                        /* bytes covered by the time gap */
                        val fillerCount = ((presentationTimeUs - time) * perSecond / 1000000).toInt()
                        if (fillerCount > 0) {
                            val fillerSampleCount = (fillerCount / bytesPerSample)
                            for (i in 0 until fillerSampleCount) {
                                if (sampleIdx < WANT_SAMPLE_COUNT) {
                                    levels[sampleIdx] = levels[sampleIdx - 1]
                                } else break
                                sampleIdx++
                            }
                        }
                        time = presentationTimeUs.toDouble()
                    }
                }

                // The extractor moves on once its sample was queued, whether or not the decoder
                // produced output on this pass.
                if (inputBufferIndex >= 0) mediaExtractor.advance()
            }
            // Reached after the loop breaks at the end of the stream or after a cancel.
            mediaCodec.stop()
            mediaCodec.release()
            mediaExtractor.release()
            mapByte.clear()
            // A cancelled run drops the RAM entry and any file, and clears the listeners without
            // calling them.
            if (cancelled.get()) {
                initListener(key, null)
                if (outputFile.exists()) {
                    outputFile.delete()
                }

                listeners?.let { it.clear() }

                return
            }

            try {
                if (outputFile.exists()) outputFile.delete()

                val fDir = File(samplingFilePath)
                if (!fDir.exists()) fDir.mkdirs()

                outputFile.createNewFile()

                val out = FileOutputStream(outputFile, false)
                val oos = ObjectOutputStream(out)
                // level receives the smallest and peak the largest amplitude that raised a level.
                sampleData.level = minAmp
                sampleData.peak = maxAmp
                oos.writeObject(sampleData)
                oos.flush()
                out.close()
                oos.close()

                // Completion is signalled only after the file has been written.
                listeners?.forEach { it(sampleData, true) }
            } catch (e: Exception) {
                // On a write failure the RAM entry and the partial file are removed, and listeners
                // get no final call.
                initListener(key, null)

                if (outputFile.exists()) {
                    outputFile.delete()
                }

                e.printStackTrace()
            }

            // Clears the shared pending list after the final notification.
            listeners?.let { it.clear() }
        }
    }
}
