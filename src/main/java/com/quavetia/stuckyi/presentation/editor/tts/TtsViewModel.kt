/*
 * Requests text-to-speech audio and turns the server reply into either a saved file path or an
 * error, choosing the branch from the reply's content type. It sends the device user agent and uid
 * with each request. createTtsTrack then places a file on the editor timeline as a TTS audio trim,
 * clipped to the project end. Once the trim is added, it pushes 100 into the shared progress
 * stream, which updateProgress also feeds. Voice packs and monthly character counts are read from
 * the injected repositories on each property access.
 */
package com.quavetia.stuckyi.presentation.editor.tts

import okhttp3.MediaType.Companion.toMediaType
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import okhttp3.MediaType
import okhttp3.ResponseBody
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.common.downloader.AudioDownloader
import com.quavetia.stuckyi.extension.millisToMicros
import com.quavetia.stuckyi.network.BaseResult
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import java.io.File
import unnamed.ExpressionPackManager
import unnamed.UserAgentBuilder
import okhttp3.MediaType.Companion.toMediaType
import javax.inject.Inject

class TtsViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {
    @Inject
    lateinit var expressionRepository: ExpressionPackManager

    @Inject
    lateinit var stuckyiDeviceInfo: UserAgentBuilder

    @Inject
    lateinit var audioDownloader: AudioDownloader

    @Inject
    lateinit var ttsRepository: TtsUsageStore

    /**
     * Hot subject: observers only see values emitted after they subscribe, and the LATEST Flowable
     * keeps just the newest value when a consumer lags.
     */
    private val _progress: PublishSubject<Int> = PublishSubject.create()
    val progress: Flowable<Int> = _progress.toFlowable(BackpressureStrategy.LATEST)

    /**
     * Takes the first list the pack observable emits and then completes; if the source completes
     * without emitting, the Maybe completes empty.
     */
    val voicePacks: Maybe<List<VoicePack>>
        get() = expressionRepository.voicePackObservable
            .firstElement()

    val ttsLimit: Int
        get() = ttsRepository.getTtsUsedLimit()

    /**
     * The limit minus the characters used this month: a 1000 limit with 250 used gives 750, and
     * both values are read again on every access.
     */
    val remainingCount: Int
        get() = ttsLimit - ttsRepository.getNumOfCharUsedPerMonth()

    /**
     * Because toTtsResult runs inside map, parsing and file saving run on whatever thread delivers
     * the response.
     */
    fun requestTts(params: TtsParams, projectId: String, fileName: String): Single<TtsResponse> {
        return expressionRepository.makeTts(
            userAgent = stuckyiDeviceInfo.userAgent,
            xduid = stuckyiDeviceInfo.uid,
            params = params
        ).map { body -> toTtsResult(projectId, fileName, body) }
    }

    private fun toTtsResult(projectId: String, fileName: String, body: ResponseBody): TtsResponse {
        // Rebuilding from type and subtype drops parameters, because MediaType equality compares
        // the full string. For example, "application/json; charset=utf-8" becomes
        // "application/json" and matches the JSON branch.
        return when (body.contentType()?.let { "${it.type}/${it.subtype}".toMediaType() }) {
            "audio/mpeg".toMediaType() -> {
                // A null result from saving becomes an empty path rather than null, and no error
                // is set.
                val path = audioDownloader.saveAndConvert(
                    responseBody = body,
                    projectId = projectId,
                    fileName = fileName
                ) ?: ""
                TtsResponse(
                    filePath = path,
                    ttsError = null
                )
            }
            "application/json".toMediaType() -> {
                val type = object : TypeToken<BaseResult<Any>>() {}.type
                val result = try {
                    // Malformed or unparsable JSON is logged and treated as no result, so ttsError
                    // ends up null.
                    Gson().fromJson(body.string(), type) as? BaseResult<Any>
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                TtsResponse(
                    filePath = null,
                    ttsError = result?.error
                )
            }
            else -> body.use {
                // Any other content type, or none at all, yields neither a path nor an error, and
                // use closes the body.
                TtsResponse(
                    filePath = null,
                    ttsError = null
                )
            }
        }
    }

    fun createTtsTrack(
        name: String?,
        filePath: String,
        mediaViewModel: EditorViewModel2,
        projectId: Long?,
        voiceItem: VoiceItemViewData?,
        originalVolume: Double,
        callback: ((AudioTrim) -> Unit)
    ) {
        val audioFileUri = FileUri.getOrCreate(filePath).uri
        // The duration is converted from milliseconds because all trim timing below is in
        // microseconds.
        val originalDurationUs = MediaCodecHelper.getRawDuration(audioFileUri).millisToMicros()

        val startUs = projectId ?: mediaViewModel.findNextFreeTime(
                mediaViewModel.frameCounter.get(),
                TrimType.Audio
            )

        val projectDurationUs = mediaViewModel.projectDurationUs
        // Clip the track so it does not run past the end of the project
        val availableDurationUs =
            if (startUs + originalDurationUs > projectDurationUs) {
                // Example: with a 10,000,000 µs project, a start of 8,000,000 and a 3,000,000 µs
                // file, the sum overruns, so the trim lasts 2,000,000 µs.
                projectDurationUs - startUs
            } else {
                originalDurationUs
            }

        // The source is read from 0 to the clipped length at speed 1.0, while originDurationUs
        // keeps the full file length. Progress 100 is sent only after the caller's callback has
        // run.
        mediaViewModel.addAudioTrim(
            creationTime = System.currentTimeMillis(),
            sourcePath = filePath,
            trimName = name.orEmpty(),
            startTimeUs = startUs,
            durationUs = availableDurationUs,
            startTimeInSourceUs = 0L,
            endTimeInSourceUs = availableDurationUs,
            originDurationUs = originalDurationUs,
            speed = 1.0,
            frontCutWhenSpeedUp = false,
            senseVoiceComplete = false,
            audioType = AudioTrim.AudioType.TTS,
            trackColor = ColorConstant.AUDIO_TTS_COLOR,
            sourceId = null,
            internalSourceType = AudioTrim.InternalSourceType.NONE,
            internalSourceId = null,
            ttsText = name,
            ttsVoiceId = voiceItem?.id,
            ttsSpeedRate = voiceItem?.speed,
            originalVolume = originalVolume,
            callback = {
                callback.invoke(it)
                updateProgress(100)
            })
    }

    /**
     * The delete runs on the Schedulers.io() scheduler, and its result is ignored.
     */
    fun deleteFileAsync(path: String) {
        Maybe.just(Unit)
            .observeOn(Schedulers.io())
            .doOnSuccess {
                deleteFileIfExists(path)
            }
            .subscribe()
    }

    /**
     * Checking existence first makes a missing path a no-op.
     */
    private fun deleteFileIfExists(path: String) {
        val file = File(path)
        if (file.exists()) {
            file.delete()
        }
    }

    fun updateProgress(progress: Int) {
        // Values above 100 are dropped; anything else, including negatives, is emitted as is.
        if (progress > 100) return
        _progress.onNext(progress)
    }
}
