/*
 * Converts one media file to an AAC file and then waits for a waveform to be sampled from it,
 * reporting progress through progressCallback. The output path comes from a hash of the source
 * path, so an existing output is reused as-is. decodeAudio blocks the calling thread: it copies
 * temp-file sources into the copy directory, converts with FFmpeg, then waits on lock for the
 * sampling callback. cancel may run on another thread: it deletes the output, stops FFmpeg while
 * decoding is set, sets cancelled and wakes the waiter. Conversion reports progress 0–0.5 and
 * sampling reports 0.5–1.0.
 */
package com.quavetia.plugin.media.codec.decoder

import android.media.MediaMetadataRetriever
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.arthenica.ffmpegkit.FFmpegKit
import com.quavetia.plugin.media.audio.converter.AudioDecoder
import com.quavetia.plugin.media.codec.common.RetrieverStore
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.common.HashUtils
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.FileUri
import unnamed.WaveformCache
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 从文件提取音频并生成波形数据
 *
 * 该类负责从视频/音频文件中提取音频并生成波形数据。
 * 支持缓存机制，避免重复处理。
 *
 * @property filePath 源文件路径
 * @property samplingProvider 音频采样提供者，用于生成波形数据
 * @property fileProvider 文件缓存路径提供者
 */
class AudioExtractor(
    private val filePath: String,
    /**
     * 音频采样提供者
     *
     * 用于从音频文件中提取采样数据并生成波形信息。
     */
    val samplingProvider: WaveformCache,
    private val fileProvider: FileCachePaths
) {

    /** 是否已取消 */
    private val cancelled = AtomicBoolean(false)

    /** 是否正在解码 */
    private val decoding = AtomicBoolean(false)

    /** 锁对象用于同步等待 */
    private val lock = Object()

    /** 输出文件路径（基于文件路径的哈希值） */
    private val outputPath = fileProvider.getVToAFilePath(HashUtils.hashString(filePath))

    /**
     * 进度回调
     *
     * 在解码和生成波形数据的过程中回调当前进度（0.0-1.0）。
     * 如果已缓存，则不会触发回调。
     */
    var progressCallback: ((Float) -> Unit)? = null

    /**
     * 唤醒等待线程
     */
    private fun notifyWaiters() {
        // notify wakes one waiter; the wait loop rechecks both flags, so a wake-up sent before the
        // wait begins is not lost.
        synchronized(lock) {
            lock.notify()
        }
    }

    /**
     * 删除输出文件
     *
     * @return 始终返回null
     */
    fun deleteOutput(): File? {
        File(outputPath).also {
            if (it.exists()) {
                it.delete()
            }
        }
        return null
    }

    /**
     * 解码音频并生成波形数据
     *
     * 处理流程：
     * 1. 检查缓存，如果存在则直接返回
     * 2. 如果是临时文件，先复制到缓存目录
     * 3. 使用FFmpeg转换音频
     * 4. 生成波形数据
     *
     * @return 输出文件对象，失败时返回null
     */
    fun decodeAudio(): File? {
        // 检查缓存
        File(outputPath).also {
            if (it.exists()) {

                // A cache hit only refreshes the modification time and returns, without any
                // progress callback.
                it.setLastModified(System.currentTimeMillis())

                return it;
            }
        }

        // 准备输入路径
        var tempDecodePath = if (fileProvider.isTempFile(filePath)) {
            // 临时文件：复制到缓存目录
            val lastIndex = filePath.lastIndexOf('.')
            // The extension counts only when its dot follows the last slash, so "/a/b.mp4" gives
            // ".mp4" and "/a.b/c" gives "".
            val extension = if (lastIndex > filePath.lastIndexOf('/')) filePath.substring(lastIndex, filePath.length) else ""
            // Each source gets its own copy, named by its path's hash as the output is, so two
            // extractors don't overwrite each other's input.
            val outAudioPath = fileProvider.getCopyDir() + "/tempFile_${HashUtils.hashString(filePath)}$extension"

            val outUri = FileUri.getOrCreate(outAudioPath).uri
            val originalUri = FileUri.getOrCreate(filePath).uri
            val context = PluginConfig.appContext

            // Both files are opened through the content resolver by URI. If either descriptor is
            // null, the copy is skipped and the copy path is still used below.
            context.contentResolver.openFileDescriptor(outUri, "w")?.use { outPut ->
                val out = FileOutputStream(outPut.fileDescriptor)
                try {
                    context.contentResolver.openFileDescriptor(originalUri, "r")?.use { input ->
                        var inputStream: FileInputStream? = null
                        try {
                            inputStream = FileInputStream(input.fileDescriptor)
                            inputStream.copyTo(out, 1024)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // The error is rethrown, so a failed copy leaves decodeAudio through
                            // the exception.
                            throw e
                        } finally {
                            // 关闭失败时忽略
                            runCatching { inputStream?.close() }
                        }
                    }
                } finally {
                    runCatching { out.close() }
                }
            }

            outAudioPath
        } else {
            filePath
        }

        // A cancel that arrives during the copy ends the call here, before FFmpeg starts.
        if (cancelled.get()) {
            deleteOutput()
            return null
        }

        // 获取音频时长
        val timeDuration = try {
            RetrieverStore.acquire(FileUri.getOrCreate(tempDecodePath).uri).let {
                // The duration is in milliseconds. A missing key gives 0 and an exception gives
                // -1, and both disable scaled conversion progress.
                it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
            }
        } catch (e: Exception) {
            e.printStackTrace()
            -1L
        }

        if (timeDuration <= 0) {
            // 时长未知，直接回调初始进度
            progressCallback?.invoke(0.1f)
        }

        // 使用FFmpeg转换音频
        decoding.set(true)

        // The target is 48000 Hz stereo. Progress is halved into the first half of the range, so
        // 0.6 is reported as 0.3.
        AudioDecoder.convertToAac(
            tempDecodePath,
            outputPath,
            48000,
            2,
            onProgress = { progress ->
                if (timeDuration > 0) {
                    val p = progress * 0.5f
                    progressCallback?.invoke(p)
                }
            })

        // Clearing decoding means a later cancel no longer calls FFmpegKit.cancel.
        decoding.set(false)
        // The copy is read only by the conversion.
        if (tempDecodePath != filePath) File(tempDecodePath).delete()

        if (cancelled.get()) {
            deleteOutput()
            return null
        }

        // This reads the return code of FFmpegKit's most recent session, which is taken to be the
        // conversion just run.
        val sessionResult = FFmpegKitConfig.getLastSession().returnCode

        return if (sessionResult.isValueSuccess) {

            // 等待波形数据生成完成
            var count = 0
            val sampled = AtomicBoolean(false)
            samplingProvider.requestWaveformData(outputPath, null) { waveformInfo, finished ->
                if (count % 10 == 0) {
                    // Progress is sent on every tenth callback, starting with the first.
                    // timeOffset 3000 of duration 6000 maps to 0.75.
                    val p = waveformInfo.timeOffset * 0.5f / waveformInfo.duration + 0.5f
                    progressCallback?.invoke(p)
                }
                count++

                if (cancelled.get()) {
                    samplingProvider.cancelSampling(outputPath)
                    notifyWaiters()
                } else if (finished) {
                    sampled.set(true)
                    notifyWaiters()
                }
            }

            // Waits only when neither cancelled nor finished (a cached waveform answers at once,
            // before this wait); it is woken by a finished callback, a cancelled callback, or cancel().
            synchronized(lock) {
                while (!cancelled.get() && !sampled.get()) {
                    // The wait runs in a loop so that a spurious wake-up, or a notify for the
                    // other condition, waits again.
                    lock.wait()
                }
            }

            // After a cancel the output was already deleted by cancel, so the call returns null.
            if (cancelled.get()) return null

            File(outputPath)

        } else if (!sessionResult.isValueCancel()) {

            // Any return code other than success or cancel becomes an exception. A cancelled
            // session yields null instead.
            throw IllegalStateException(IllegalStateException("ffmpeg return failed.").toString())

        } else {
            null
        }
    }

    /**
     * 取消解码和波形生成
     *
     * 停止正在进行的FFmpeg会话和波形生成，并删除输出文件。
     */
    fun cancel() {
        deleteOutput()
        if (decoding.get()) {
            FFmpegKit.cancel()
        }
        // The flag is set before notifyWaiters, so the woken loop sees it and exits.
        cancelled.set(true)
        notifyWaiters()
    }

}
