/*
 * Records microphone audio as 48 kHz stereo 16-bit PCM into a WAV file while building a live
 * amplitude waveform. startRecording opens an AudioRecord and starts a background thread running
 * recordLoop, which appends each read to a raw temp file and periodically pushes the shared
 * waveData to onWaveUpdate. recordingFlag is the only signal that ends that loop, so stopRecording
 * and release clear it and join the thread before touching audioRecord or waveData. stopRecording
 * then freezes the amplitude list into an array, sends the final update, writes a 44-byte header
 * followed by the raw data, and deletes the temp file; release deletes it without converting.
 */
package unnamed

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import com.quavetia.plugin.media.common.FileCachePaths
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

class WavAudioRecorder(
    private val internalFileProvider: FileCachePaths,
    val fileName: String,
    private val projectId: String
) {
    private val tempFileName = "record_temp.raw" // 오디오 시작시 쓰기, 녹음 종료시 삭제
    private val extension = ".wav" // Wav PCM 코딩으로 저장
    private val sampleRate = 48000
    private val channelConfig = AudioFormat.CHANNEL_IN_STEREO
    private val audioFormat = AudioFormat.ENCODING_PCM_16BIT
    private val bitsPerSample = 16 // 현재 16 고정

    /**
     * Set on the caller's thread and polled by the recording thread on every pass, so it is atomic
     * to make the stop visible across threads.
     */
    val recordingFlag = AtomicBoolean()
    /**
     * A single instance mutated by the recording thread and passed to every onWaveUpdate call;
     * floatList grows during recording and is replaced by samples on stop.
     */
    private val waveData = WaveSamplingData(0L, floatList = ArrayList(), isRecordingData = true)
    /**
     * Bytes per second of the captured stream: 48000 samples × 2 channels × 2 bytes = 192000, so
     * it must change together with sampleRate, channelConfig or audioFormat.
     */
    private val waveSampleRate = 192000 // 초당 바이트 수
    /**
     * About 5.208 microseconds per byte; multiplied by a byte count it gives elapsed audio time,
     * e.g. 19200 bytes → 100000 µs.
     */
    private val microsPerSample = 1000000.0 / waveSampleRate // 바이트당 마이크로초
    /**
     * Property initializers run top to bottom, so extension and tempFileName must stay declared
     * above these two lines; both calls create the project folder, and tempPath also deletes a
     * leftover temp file when the recorder is constructed.
     */
    private val outputPath: String = createOutputPath()
    private val tempPath: String = createTempPath()

    /**
     * The minimum buffer for this format, used as the AudioRecord buffer, as the chunk size of
     * each read and as the copy buffer in convertRawToWav.
     */
    private val bufferSize = AudioRecord.getMinBufferSize(
        sampleRate,
        channelConfig,
        audioFormat
    )
    private var audioRecord: AudioRecord? = null
    private var recordThread: Thread? = null
    /**
     * Running byte count across reads and the source of every timestamp and duration computed in
     * recordLoop.
     */
    private var totalBytesRead = 0L

    /**
     * 오디오 녹음 데이터(WAVE)를 갱신한다
     * 동일한 객체(레퍼런스)를 전달하며, 녹음 종료 시 마지막으로 갱신한다
     */
    var onWaveUpdate: ((WaveSamplingData, String, Boolean) -> Unit)? = null
    /** 녹음 작업의 에러 핸들링을 처리하는 콜백 */
    var onError: ((Exception) -> Unit)? = null

    /**
     * Writes a WAV header sized from the raw file, then copies the raw bytes after it in
     * bufferSize chunks. Open or I/O failures are only printed, not passed to onError, and the
     * finally block sets the output's modification time however the copy ends.
     */
    private fun convertRawToWav(rawPath: String, wavPath: String) {
        // 헤드정보 작성을 위해 데이터 사이즈를 미리 구한다
        try {
            val sampleRateLong = sampleRate.toLong()
            // 48000 × 16 × 2 / 8 = 192000 bytes per second, the same figure as waveSampleRate.
            val byteRate = sampleRateLong * bitsPerSample * 2 / 8 //CHANNEL_IN_STEREO=2
            val buffer = ByteArray(bufferSize)
            try {
                FileInputStream(rawPath).use { rawInputStream ->
                FileOutputStream(wavPath).use { wavFileOutputStream ->
                // 사이즈 옵션. byte 갯수임. 진짜임
                val totalSize = rawInputStream.channel.size()
                // The RIFF chunk size is the data size plus the 36 header bytes that follow the
                // size field, e.g. 960000 raw bytes give 960036.
                writeWavHeader(
                    wavFileOutputStream,
                    totalSize,
                    totalSize + 36,
                    sampleRateLong,
                    2,
                    byteRate
                )
                // read returns -1 at end of file; a shorter final read is written only up to its
                // count.
                while (true) {
                    val read = rawInputStream.read(buffer)
                    if (read == -1) break
                    wavFileOutputStream.write(buffer, 0, read)
                }
                rawInputStream.close()
                wavFileOutputStream.close()
                }
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } finally {
            File(outputPath).setLastModified(Long.MAX_VALUE)
        }
    }

    private fun deleteTempFile() {
        File(tempPath).delete()
    }

    /**
     * Returns <recording dir>/<projectId>/<fileName>.wav, creating the folder if it does not
     * exist.
     */
    private fun createOutputPath(): String {
        val folder = File("${internalFileProvider.getRecordingDir()}/${projectId}")
        if (!folder.exists()) {
            folder.mkdirs()
        }
        return "${folder.absolutePath}/${fileName}$extension"
    }

    private fun createTempPath(): String {
        // recording 폴더 생성 및 기존 임시 파일 삭제
        val recordFolder = File("${internalFileProvider.getRecordingDir()}/${projectId}")
        if (!recordFolder.exists()) {
            recordFolder.mkdirs()
        }
        // 헤더에 전체 크기가 필요하므로 Raw 중간 파일에 먼저 기록한다
        val tempFile = File(recordFolder.absolutePath, tempFileName)
        if (tempFile.exists()) {
            tempFile.delete()
        }
        return ("${recordFolder.absolutePath}/${tempFileName}")
    }

    /**
     * Runs on the recording thread until recordingFlag is cleared. Each positive read advances
     * totalBytesRead, raises the pending amplitude embbed when the buffer's average is higher,
     * emits waveform points once enough audio time has passed, and appends the bytes to the temp
     * file.
     */
    private fun recordLoop() {
        var maxAmp: Float
        var minAmp: Float
        var embbed = 0.0f
        var prevMicro = 0L
        var carryOver = 0L // 직전 갱신에서 남은 값
        val buffer = ByteArray(bufferSize)
        // If the temp file cannot be opened, the error is reported and the loop never starts, so
        // no waveform updates follow.
        val rawFOS = try {
            FileOutputStream(tempPath)
        } catch (e: FileNotFoundException) {
            onError?.invoke(e)
            e.printStackTrace()
            return
        } catch (e: IOException) {
            onError?.invoke(e)
            return
        }
        minAmp = 0.0f
        // maxAmp starts at the lowest 16-bit value so the first accepted amplitude replaces it,
        // while minAmp starts at 0.
        maxAmp = Short.MIN_VALUE.toFloat()
        while (recordingFlag.get()) {
            try {
                // A pass that returns no bytes or an error code is skipped without counting,
                // sampling or writing.
                val readBytes = audioRecord!!.read(
                    buffer,
                    0,
                    bufferSize
                )
                if (readBytes <= 0) {
                    continue
                }

                totalBytesRead += readBytes
                val nowMicro = (microsPerSample * totalBytesRead).toLong()

                val maxAmpli = WaveformCache.averageAmplitude(buffer)
                // 이전 값보다 클 때만 갱신한다
                if (embbed < maxAmpli) {
                    embbed = maxAmpli
                    if (embbed > maxAmp) maxAmp = embbed
                    if (embbed < minAmp) minAmp = embbed
                }

                // The gap is in the same units as nowMicro, plus whatever the previous emission
                // left over; e.g. a 3840-byte read adds 20000, so the loop below runs 40 times,
                // the first point holding embbed and the other 39 holding 0 because embbed is
                // reset.
                val diffMillis = nowMicro - prevMicro + carryOver
                if (diffMillis >= 500) {
                    // The loop stops once remainder reaches 0 or below, so carryOver is never
                    // positive: a gap of 20100 emits 41 points and carries -400, which shrinks the
                    // next gap.
                    var remainder = diffMillis
                    // 500 단위마다 값을 하나씩 추가하고, 남은 값은 다음 계산으로 넘긴다
                    while (remainder > 0) {
                        waveData.duration = (microsPerSample * totalBytesRead).toLong()
                        waveData.floatList?.add(embbed)
                        waveData.level = minAmp
                        waveData.peak = maxAmp
                        remainder -= 500
                        embbed = 0.0f
                    }
                    // Called on the recording thread with the same waveData object each time;
                    // false marks an in-progress update.
                    onWaveUpdate?.invoke(waveData, outputPath, false)
                    prevMicro = nowMicro
                    carryOver = remainder
                }
                try {
                    // A failed write is reported through onError and the loop carries on;
                    // totalBytesRead already includes those bytes.
                    rawFOS.write(buffer, 0, readBytes)
                } catch (e: IOException) {
                    onError?.invoke(e)
                    e.printStackTrace()
                }
            } catch (e: FileNotFoundException) {
                onError?.invoke(e)
                e.printStackTrace()
                return
            } catch (e: IOException) {
                onError?.invoke(e)
                return
            }
        }
        try {
            rawFOS.close()
        } catch (e: IOException) {
            onError?.invoke(e)
        }
    }

    /**
     * Builds the 44-byte PCM WAV header with every multi-byte field little-endian; only the low 32
     * bits of each Long size are kept.
     */
    private fun writeWavHeader(
        out: FileOutputStream, totalAudioLen: Long,
        totalDataLen: Long, longSampleRate: Long,
        channels: Int, byteRate: Long
    ) {
        val resultSize = bitsPerSample.toByte()
        val header = byteArrayOf(
            'R'.code.toByte(),
            'I'.code.toByte(),
            'F'.code.toByte(),
            'F'.code.toByte(),  // Chunkld
            (totalDataLen and 0xffL).toByte(),
            (totalDataLen shr 8 and 0xffL).toByte(),  // Chunk TotalSize
            (totalDataLen shr 16 and 0xffL).toByte(),
            (totalDataLen shr 24 and 0xffL).toByte(),
            'W'.code.toByte(),
            'A'.code.toByte(),
            'V'.code.toByte(),
            'E'.code.toByte(),  // FormatId
            'f'.code.toByte(),
            'm'.code.toByte(),
            't'.code.toByte(),
            ' '.code.toByte(),  // SubChunkld
            16, 0, 0, 0,  // SubChunkSize
            1, 0,  // AudioFormat
            channels.toByte(), 0,  // NumCannels
            (longSampleRate and 0xffL).toByte(),
            (longSampleRate shr 8 and 0xffL).toByte(),  // SampleRate
            (longSampleRate shr 16 and 0xffL).toByte(),
            (longSampleRate shr 24 and 0xffL).toByte(),
            (byteRate and 0xffL).toByte(),
            (byteRate shr 8 and 0xffL).toByte(),  // ByteRate
            (byteRate shr 16 and 0xffL).toByte(),
            (byteRate shr 24 and 0xffL).toByte(),
            4, 0,  // BlockAlign
            resultSize, 0,  // BitPerSample
            'd'.code.toByte(),
            'a'.code.toByte(),
            't'.code.toByte(),
            'a'.code.toByte(),  // SubChunk2Id
            (totalAudioLen and 0xffL).toByte(),
            (totalAudioLen shr 8 and 0xffL).toByte(),  // SubChunk2Size
            (totalAudioLen shr 16 and 0xffL).toByte(),
            (totalAudioLen shr 24 and 0xffL).toByte()
        )

        out.write(header, 0, 44)
    }

    /**
     * Stops and frees the recorder like stopRecording but sends no final update and writes no WAV,
     * then deletes the raw temp file, so the captured audio is discarded.
     */
    fun release() {
        if (audioRecord != null) {
            recordingFlag.set(false)
            // Joining first ensures recordLoop has finished its last read before the AudioRecord
            // is stopped and released.
            recordThread?.join()
            if (audioRecord!!.state == AudioRecord.STATE_INITIALIZED) {
                audioRecord!!.stop()
            }
            audioRecord!!.release()
            audioRecord = null
            recordThread = null
        }
        deleteTempFile()
    }

    /**
     * Opens the microphone in the same format the WAV header describes; the loop thread starts
     * only when the AudioRecord reports STATE_INITIALIZED, otherwise nothing is recorded.
     */
    fun startRecording() {
        Log.d(TAG, "startRecording")
        audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            sampleRate,
            channelConfig,
            audioFormat,
            bufferSize
        )
        if (audioRecord!!.state == AudioRecord.STATE_INITIALIZED) {
            audioRecord!!.startRecording()
            // The flag is set before the thread starts so that recordLoop's first check passes.
            recordingFlag.set(true)
            recordThread = Thread({
                recordLoop()
            }, "AudioRecorder Thread")
            recordThread!!.start()
        }
    }

    /**
     * Must follow startRecording; the WAV copy runs on the caller's thread, and the path is
     * returned only after it finishes.
     */
    fun stopRecording(): String {
        Log.d(TAG, "stopRecording")
        if (audioRecord != null) {
            recordingFlag.set(false)
            recordThread?.join() // its last pass ends before the list is read and the raw file converted
            if (audioRecord!!.state == AudioRecord.STATE_INITIALIZED) {
                audioRecord!!.stop()
            }
            audioRecord!!.release()
            audioRecord = null
            recordThread = null
        }

        // 리스트를 FloatArray 로 변환하여 waveData 에 저장
        val floatArray = FloatArray(waveData.floatList!!.size)
        // Copies the list into a fixed array and then nulls floatList, so the final onWaveUpdate
        // call carries samples instead of the list.
        waveData.floatList!!.forEachIndexed { index, value ->
            floatArray[index] = value
        }
        waveData.floatList!!.clear()
        waveData.floatList = null
        waveData.samples = floatArray
        waveData.duration = (microsPerSample * totalBytesRead).toLong()// todo 실제 리코딩 시간을 찾는 게 맞음
        waveData.duration = 0
        onWaveUpdate?.invoke(waveData, outputPath, true)

        // Runs after the join, so recordLoop has stopped writing the raw file by the time its size
        // is read for the header.
        convertRawToWav(tempPath, outputPath)
        deleteTempFile()
        return outputPath
    }

    companion object {
        private const val TAG = "WavAudioRecorder"
    }
}
