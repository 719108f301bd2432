/*
 * Runs automatic caption generation for the current media. It checks the media, extracts its audio
 * to an MP3, passes the MP3 to CaptionGenerator, rescales caption times by playback speed and
 * records daily usage in preferences. generateAutoCaption is the entry point; mediaPlayInfo must
 * be set first, and the call builds a Single chain through the private helpers. Progress goes out
 * on progressSubject as fractions that climb in bands (timer up to 0.09, then 0.1, 0.15, 0.4, up
 * to 0.6 or 0.85, then 0.9 and 0.91). stateSubject re-emits the shared ProgressDisplay on every
 * updateDialogState call.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.annotation.SuppressLint
import android.app.Application
import android.graphics.Color
import androidx.lifecycle.AndroidViewModel
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.common.HashUtils
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.presentation.editor.caption.Caption
import com.quavetia.stuckyi.presentation.editor.caption.CaptionGenerator
import com.quavetia.stuckyi.presentation.editor.caption.ErrorMessageMapper
import com.fendezo.vitacn.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.BuildFlavor
import unnamed.EventTracker.EventType
import unnamed.FfmpegAudioEditor
import unnamed.ProgressDisplay
import io.reactivex.schedulers.Schedulers
import unnamed.UserAgentBuilder
import javax.inject.Inject

class EditorViewModel3 @Inject constructor(
    application: Application
) : AndroidViewModel(application) {
    @Inject
    lateinit var implAnalyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var autoCaption: CaptionGenerator

    @Inject
    lateinit var stuckyiDeviceInfo: UserAgentBuilder
    @Inject
    lateinit var stuckyiPreference: AppPreferences
    @Inject
    lateinit var internalFileProvider: FileCachePaths

    /**
     * Must be set before generateAutoCaption; while it is null, that call returns a
     * NOT_FOUNT_MEDIA_PLAY_INFO error Single.
     */
    var mediaPlayInfo: MediaPlayInfo? = null

    /**
     * A single mutable instance is reused. Each updateDialogState call mutates it and emits the
     * same object, so a subscriber that keeps the reference also sees later changes. The sub image
     * is set only for the global flavor.
     */
    private val dialogInfo = ProgressDisplay(
        progressColor = Color.parseColor("#05d686"),
        subImageResId = if (BuildFlavor.isGlobal) R.drawable.img_text_clova_powerd else null
    )
    /**
     * As a PublishSubject it gives subscribers only the dialog states emitted after they
     * subscribe.
     */
    val stateSubject: Subject<ProgressDisplay> = PublishSubject.create()

    /**
     * As a BehaviorSubject it replays the latest progress fraction to each new subscriber.
     */
    val progressSubject: Subject<Float> = BehaviorSubject.create()

    /**
     * Progress is reset to 0 with the loading texts unless complete is true, in which case the
     * completed texts and 1 are set. For example, updateDialogState(false) from the error path
     * hides the dialog and resets progress to 0.
     */
    fun updateDialogState(
        show: Boolean,
        complete: Boolean = false,
        dimAlpha: Float = .84f,
        cancelInvoke: () -> Boolean = { true }
    ) {
        dialogInfo.apply {
            this.show = show
            if (complete) {
                title = StuckyiApplication.appContext().getString(R.string.autocaption_completed_title)
                desc = StuckyiApplication.appContext().getString(R.string.autocaption_completed_desc)
            } else {
                title = StuckyiApplication.appContext().getString(R.string.autocaption_loading_title)
                desc = StuckyiApplication.appContext().getString(R.string.autocaption_loading_desc)
                progress = 0f
            }
            this.complete = complete
            if (complete) this.progress = 1f
            this.cancelInvoke = cancelInvoke
            this.dimAlpha = dimAlpha
        }.also {
            stateSubject.onNext(it)
        }
    }

    /**
     * The flatMap runs on the io scheduler when the Single is subscribed, so the blocking encode
     * happens off the subscribing thread.
     */
    private fun extractAudioToMp3(
        playFile: File,
        startUs: Long,
        durationUs: Long,
        mp3File: File
    ): Single<File> {
        return Single.just(playFile)
            .subscribeOn(Schedulers.io())
            .flatMap {
                encodeAudioFile(mp3File, startUs, durationUs, it)
            }
    }

    /**
     * Runs synchronously inside the caller's flatMap. A stale output is deleted first, so the
     * encoder starts from no file. The returned File points at the output path whether or not
     * encoding produced it; generateCaptionsFromMp3 checks that the file exists.
     */
    private fun encodeAudioFile(
        outMp3File: File,
        startUs: Long,
        lengthUs: Long,
        originalTargetFile: File
    ): SingleSource<File> {
        if (outMp3File.exists()) {
            outMp3File.delete()
        }

        val tempInputFile = toTempSoundFile(originalTargetFile)
        FfmpegAudioEditor().apply {
            this.trimAndEncodeAudio(
                tempInputFile.path,
                outMp3File.path,
                startUs,
                lengthUs
            )
        }
        // The copy is removed only when it differs from the source, with paths compared
        // case-insensitively, so the user's original file is never deleted here.
        if (!tempInputFile.path.equals(originalTargetFile.path, true) && tempInputFile.exists()) {
            tempInputFile.delete()
        }
        return Single.just(File(outMp3File.path))
    }

    private fun toTempSoundFile(originalTargetFile: File): File {
        // Paths that containsSpace flags are copied to a fixed name in copyDir, keeping the
        // extension. A file name with no '.' gets no extension.
        if (!FileCachePaths.containsSpace(originalTargetFile.path)) return originalTargetFile

        // For example, "clip.mp4" yields ".mp4", giving copyDir/tempSoundFile.mp4.
        val targetExtension = originalTargetFile.extension.let {
            if (it.isEmpty()) "" else ".$it"
        }
        val tempSoundFileInfo =
            "${internalFileProvider.getCopyDir()}/tempSoundFile$targetExtension"
        val tempSoundFile = tempSoundFileInfo

        val outFileUri = FileUri.getOrCreate(tempSoundFile).uri
        val context = PluginConfig.appContext
        val inputFileUri = FileUri.getOrCreate(originalTargetFile.path).uri
        // The copy goes through content-resolver descriptors. If the output descriptor cannot be
        // opened, the block is skipped and the temp path is still returned.
        context.contentResolver.openFileDescriptor(outFileUri, "w")?.use { fileDescriptor ->
            @Suppress("BlockingMethodInNonBlockingContext")
            val fileOutputStream = FileOutputStream(fileDescriptor.fileDescriptor)
            try {
                context.contentResolver.openFileDescriptor(inputFileUri, "r")
                    ?.use { inputFileDescriptor ->
                        var inputStream: FileInputStream? = null
                        try {
                            @Suppress("BlockingMethodInNonBlockingContext")
                            inputStream = FileInputStream(inputFileDescriptor.fileDescriptor)
                            // Reads 1024-byte chunks until read returns -1; len is captured inside
                            // the loop condition so that only the bytes actually read are written.
                            val buff = ByteArray(1024)
                            var len: Int
                            while (inputStream.read(buff).also { size ->
                                    len = size
                                } >= 0) {
                                fileOutputStream.write(buff, 0, len)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // The exception is rethrown after logging, so the failure reaches the
                            // Single as an error. The finally blocks still close both streams.
                            throw e
                        } finally {
                            runCatching { inputStream?.close() }
                        }
                    }
            } finally {
                runCatching { fileOutputStream.close() }
            }
        }
        return File(tempSoundFile)
    }

    /**
     * Each tick adds 0.01, capped at 0.09. The timer gives at most nine ticks, so the first tick
     * gives 0.01 and the ninth 0.09.
     */
    private fun onProgressTick(waitingCount: AtomicInteger, l: Long) {
        val newValue = (waitingCount.incrementAndGet() / 100f)
        if (newValue > 0.09f) {
            progressSubject.onNext(0.09f)
        } else {
            progressSubject.onNext(newValue)
        }
    }

    private fun onProgressError(e: Throwable) {
    }

    /**
     * Stops the waiting timer once the audio is extracted, so no further ticks are emitted, then
     * moves progress to 0.1.
     */
    private fun onTimerDisposed(timer: Disposable, file: File) {
        timer.dispose()
        progressSubject.onNext(0.1f)
    }

    /**
     * it is the extracted audio file, and mp3File is the same path. The state callback maps each
     * CaptionGenerator stage onto a progress value.
     */
    private fun generateCaptionsFromMp3(
        lengthUs: Long,
        fontType: Int,
        mp3File: File,
        it: File
    ): SingleSource<List<Caption>> = when {
        !it.exists() -> ErrorMessageMapper.NOT_FOUND_GENERATED_MP3_FILE.toSingle()
        else -> run {
            val uploadingCount: AtomicInteger = AtomicInteger(0)
            val convertingCount: AtomicInteger = AtomicInteger(0)
            autoCaption.generateCaptions(
                targetFile = it,
                lengthUs = lengthUs,
                fontType = fontType,
                userAgent = stuckyiDeviceInfo.userAgent,
                deviceInfo = stuckyiDeviceInfo.deviceInfo
            ) { state ->
                when (state) {
                    CaptionGenerator.UploadingState.UPLOADING -> {
                        progressSubject.onNext(0.15f)
                    }

                    // The local MP3 is deleted once the upload is reported.
                    CaptionGenerator.UploadingState.UPLOADED -> {
                        if (mp3File.exists()) {
                            mp3File.delete()
                        }
                        progressSubject.onNext(0.4f)
                    }

                    // Shares uploadingCount with UPDATE_WAITING. For example, the third increment
                    // gives 0.43, and from the twentieth on the value stays at 0.6.
                    CaptionGenerator.UploadingState.GENERATING -> {
                        val newValue =
                            uploadingCount.incrementAndGet() / 100f + 0.4f
                        if (newValue > 0.6f) {
                            progressSubject.onNext(0.6f)
                        } else {
                            progressSubject.onNext(newValue)
                        }
                    }

                    // Uses its own counter, starting at 0.61 and capped at 0.85.
                    CaptionGenerator.UploadingState.RETRY -> {
                        val newValue =
                            convertingCount.incrementAndGet() / 100f + 0.6f
                        if (newValue > 0.85f) {
                            progressSubject.onNext(0.85f)
                        } else {
                            progressSubject.onNext(newValue)
                        }
                    }

                    // Adds the shared uploadingCount to a 0.2 base. For example, a count of 5
                    // gives 0.25, capped at 0.85.
                    CaptionGenerator.UploadingState.UPDATE_WAITING -> {
                        val newValue =
                            uploadingCount.incrementAndGet() / 100f + 0.2f
                        if (newValue > 0.85f) {
                            progressSubject.onNext(0.85f)
                        } else {
                            progressSubject.onNext(newValue)
                        }
                    }

                    CaptionGenerator.UploadingState.UPDATE_WAITING_DONE -> {
                        if (mp3File.exists()) {
                            mp3File.delete()
                        }
                    }

                    CaptionGenerator.UploadingState.DONE -> {
                        progressSubject.onNext(0.9f) // 거의 다 돌아옴
                    }

                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Divides both times by speed, then drops captions shorter than 250000. For example, at speed
     * 2.0 a caption from 1000000 to 1400000 becomes 500000 to 700000, a span of 200000, so it is
     * removed. An empty result becomes an IS_MUTED_MEDIA_INFO error.
     */
    private fun scaleCaptions(speed: Double, captions: List<Caption>) = captions
        .map { caption ->
            val startTime = caption.startTime
            val endTime = caption.endTime
            caption.copy(startTime = (startTime / speed).toLong(), endTime = (endTime / speed).toLong())
        }
        .filterNot { it.endTime - it.startTime < 250000L }
        .let {
            if (it.isEmpty()) {
                ErrorMessageMapper.IS_MUTED_MEDIA_INFO.toSingle()
            } else Single.just(it)
        }

    /**
     * Stores today's date and the previous total plus this length under the same keys that
     * generateAutoCaption reads for its daily-limit check.
     */
    @SuppressLint("CheckResult")
    private fun recordAutoCaptionUsage(
        used1DayLimitUs: Long,
        lengthUs: Long,
        it: List<Caption>
    ) {
        val currentDateString = dateFormat.format(Date())
        stuckyiPreference.putString("autoCaptionUseDate", currentDateString).also {
            stuckyiPreference.putLong("autoCaptionDuration", used1DayLimitUs + lengthUs)
        }
        progressSubject.onNext(0.91f) // 다 돌아옴
    }

    /**
     * Because complete defaults to false, this also resets the dialog progress to 0 along with
     * hiding it.
     */
    private fun onAutoCaptionError(e: Throwable) {
        updateDialogState(false)
    }

    fun onDurationChanged(videoDurationUs: Long) {
    }

    /**
     * Hashing the source path means the same media always maps to the same audio path, so repeated
     * runs reuse that path.
     */
    private fun getMp3File(filePath: String): File {
        val encodedKey = HashUtils.hashString(filePath)
        return File(internalFileProvider.getAutoCaptionAudioPath(encodedKey))
    }

    /**
     * Each validation below returns an error Single before the timer or dialog starts. The
     * generate event is logged even when validation fails.
     */
    fun generateAutoCaption(
        fontType: Int,
        cancelInvoke: () -> Boolean
    ): Single<List<Caption>> {
        implAnalyticsExecutor.logEvent(
            eventType = EventType.AUTO_CAPTION_GENERATE,
            param = AnalyticsParam(mediaPlayInfo = mediaPlayInfo)
        )
        val trackMediaPlayInfo = mediaPlayInfo ?: return ErrorMessageMapper.NOT_FOUNT_MEDIA_PLAY_INFO.toSingle()
        if (!trackMediaPlayInfo.videoResolution.isVideo) return ErrorMessageMapper.IS_NOT_VIDEO.toSingle()

        // The accepted length is 5000 to 600000 inclusive after dividing by 1000; for example,
        // 4999 returns IS_LESS_THAN_5_SECONDS.
        val lengthUs = trackMediaPlayInfo.getDurationWithoutSpeed()
        val lengthMs = lengthUs / 1000
        if (lengthMs < 5000L) {
            implAnalyticsExecutor.logEvent(
                eventType = EventType.AUTO_CAPTION_ERRORTIME,
                param = AnalyticsParam(errorMessage = "MinTime")
            )
            return ErrorMessageMapper.IS_LESS_THAN_5_SECONDS.toSingle()
        }
        if (lengthMs > 600000L) {
            implAnalyticsExecutor.logEvent(
                eventType = EventType.AUTO_CAPTION_ERRORTIME,
                param = AnalyticsParam(errorMessage = "MaxTime")
            )
            // Only a speed of exactly 1.0 selects the plain ten-minute message.
            return when (trackMediaPlayInfo.speed) {
                1.0 -> ErrorMessageMapper.IS_MORE_THAN_10_MINUTES
                else -> ErrorMessageMapper.IS_MORE_THAN_10_MINUTES_EXCLUDE_SPEED
            }.toSingle()
        }
        if (trackMediaPlayInfo.videoResolution.reverse) return ErrorMessageMapper.IS_REVERSE_MEDIA_INFO.toSingle()
        val savedUsingDate = stuckyiPreference.getString(AUTO_CAPTION_USE_DATE, "")
        // The stored total counts only if its date string equals today's; otherwise it is 0. So a
        // total saved yesterday passes the check, and recordAutoCaptionUsage then restarts the
        // total from this length.
        val used1DayLimitUs = stuckyiPreference.getLong(AUTO_CAPTION_DURATION, 0L)
            .takeIf { savedUsingDate == dateFormat.format(Date()) } ?: 0L
        val todayDate = dateFormat.format(Date())
        // The request is refused only when today's total is strictly greater than 1800000.
        if (savedUsingDate == todayDate && used1DayLimitUs > 1800000L) {
            implAnalyticsExecutor.logEvent(
                eventType = EventType.AUTO_CAPTION_ERRORTIME,
                param = AnalyticsParam(errorMessage = "1dayTime")
            )
            return ErrorMessageMapper.TIME_LIMIT_EXCEEDED.toSingle()
        }

        val speed = trackMediaPlayInfo.speed
        val mp3File = getMp3File(trackMediaPlayInfo.filepath)
        val playFile = File(trackMediaPlayInfo.filepath)
        val startUs = trackMediaPlayInfo.trimInfo.trimStartTimeUs / 1000
        val waitingCount: AtomicInteger = AtomicInteger(0)
        lateinit var timer: Disposable
        // The timer ticks first after 1 s and then every 3 s, nine times in all. The variable is
        // lateinit so that the cancel lambda can capture it before the subscription is assigned.
        timer = Observable.interval(1, 3, TimeUnit.SECONDS)
            .take(9)
            .observeOn(Schedulers.io())
            .subscribe(
                { onProgressTick(waitingCount, it) },
                { onProgressError(it) }
            )
        // The cancel callback deletes the MP3, disposes the timer, calls cancelAll on a new
        // FfmpegAudioEditor, and returns the caller's cancelInvoke result.
        updateDialogState(true) {
            if (mp3File.exists()) mp3File.delete()
            implAnalyticsExecutor.logEvent(eventType = EventType.AUTO_CAPTION_CANCEL)
            timer.dispose()
            FfmpegAudioEditor().cancelAll()
            cancelInvoke()
        }

        // The timer and dialog have already started at call time, but the steps below run only on
        // subscription: extract, stop the timer, generate, rescale, record usage. An error at any
        // step hides the dialog.
        return extractAudioToMp3(playFile, startUs, lengthMs, mp3File)
            .doOnSuccess { onTimerDisposed(timer, it) }
            .flatMap { generateCaptionsFromMp3(lengthMs, fontType, mp3File, it) }
            .flatMap { scaleCaptions(speed, it) }
            .doOnSuccess { recordAutoCaptionUsage(used1DayLimitUs, lengthMs, it) }
            .doOnError { onAutoCaptionError(it) }
    }

    companion object {
        /**
         * Formats dates at day granularity in the default time zone; the stored string is compared
         * with today's for the daily limit.
         */
        @SuppressLint("SimpleDateFormat")
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd")

        private const val AUTO_CAPTION_USE_DATE = "autoCaptionUseDate"
        private const val AUTO_CAPTION_DURATION = "autoCaptionDuration"
    }
}
