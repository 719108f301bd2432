package com.quavetia.stuckyi.presentation.editor.caption

import android.util.Base64
import com.quavetia.stuckyi.network.ApiProvider
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response
import java.io.File
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject

/**
 * Speech to text for auto captions: uploads the clip's audio to the caption server, polls the
 * order until the server has transcribed it, and turns the result into captions. Each step is
 * reported through onState. lengthUs is the clip's length in ms, as EditorViewModel3 passes it
 * (its lengthMs). The server is reached through the app's API base URL; the app id and
 * key that sign the requests are settings (system properties), unset by default.
 */
class CaptionGenerator @Inject constructor(
    private val apiProvider: ApiProvider,
) {
    enum class UploadingState {
        UPLOADING, UPLOADED, GENERATING, RETRY, UPDATE_WAITING, UPDATE_WAITING_DONE, DONE
    }

    private val api: IflyrecApiClient by lazy { apiProvider.createFileApi(IflyrecApiClient::class.java) }

    fun generateCaptions(
        targetFile: File,
        lengthUs: Long,
        fontType: Int,
        userAgent: String,
        deviceInfo: String,
        onState: (UploadingState) -> Unit,
    ): Single<List<Caption>> {
        val uploadParams = baseParams() + mapOf(
            "fileName" to targetFile.name,
            "fileSize" to targetFile.length().toString(),
            "duration" to lengthUs.toString(),
            "language" to LANGUAGE,
            "fontType" to fontType.toString(),
            "userAgent" to userAgent,
            "deviceInfo" to deviceInfo,
        )
        val body = targetFile.asRequestBody("application/octet-stream".toMediaTypeOrNull())
        return Single.defer {
            onState(UploadingState.UPLOADING)
            api.upload(uploadParams, sign(uploadParams), body)
        }
            .map { response -> contentOf(response).orderId }
            .doOnSuccess { onState(UploadingState.UPLOADED) }
            .flatMap { orderId -> pollResult(orderId, lengthUs, onState) }
            .doOnSuccess { onState(UploadingState.DONE) }
    }

    /**
     * Asks for the order's result once a second until the server reports it done or failed. A
     * failed request is reported as RETRY and asked again; the whole wait is bounded by the
     * clip's length.
     */
    private fun pollResult(orderId: String, lengthUs: Long, onState: (UploadingState) -> Unit): Single<List<Caption>> {
        var waiting = true
        val maxWaitSeconds = MIN_WAIT_SECONDS + TimeUnit.MILLISECONDS.toSeconds(lengthUs) * 2
        return Observable.interval(POLL_INTERVAL_MS, TimeUnit.MILLISECONDS)
            .concatMapSingle {
                val params = baseParams() + mapOf("orderId" to orderId)
                api.getResult(params, sign(params))
                    .map { response -> contentOf(response) }
                    .map<Result<ResultContent>> { Result.success(it) }
                    .onErrorReturn { Result.failure(it) }
            }
            .filter { result ->
                val content = result.getOrNull()
                if (content == null) {
                    onState(UploadingState.RETRY)
                    return@filter false
                }
                val status = content.orderInfo.status
                if (status == STATUS_FAILED) throw ErrorMessageMapper.CaptionException(ErrorMessageMapper.SERVER_ERROR)
                if (status == STATUS_CREATED) {
                    onState(UploadingState.UPDATE_WAITING)
                } else if (waiting) {
                    waiting = false
                    onState(UploadingState.UPDATE_WAITING_DONE)
                }
                if (status != STATUS_DONE) onState(UploadingState.GENERATING)
                status == STATUS_DONE
            }
            .firstOrError()
            .timeout(maxWaitSeconds, TimeUnit.SECONDS)
            .map { it.getOrThrow().toCaptions() }
    }

    private fun <T> contentOf(response: Response<IflyrecResult<T>>): T {
        val result = response.body()
        if (!response.isSuccessful || result == null || result.code != CODE_SUCCESS) {
            throw ErrorMessageMapper.CaptionException(ErrorMessageMapper.SERVER_ERROR)
        }
        return result.content
    }

    private fun baseParams(): Map<String, String> = mapOf(
        "appId" to (System.getProperty(APP_ID_PROPERTY) ?: ""),
        "dateTime" to SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(Date()),
        "signatureRandom" to UUID.randomUUID().toString(),
    )

    /** HMAC-SHA1 over the parameters sorted by name and URL-encoded, in Base64; an unset key signs with one zero byte (a key may not be empty). */
    private fun sign(params: Map<String, String>): String {
        val base = params.toSortedMap().entries.joinToString("&") { (key, value) ->
            "$key=${URLEncoder.encode(value, "UTF-8")}"
        }
        val key = System.getProperty(APP_KEY_PROPERTY) ?: ""
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(key.ifEmpty { "\u0000" }.toByteArray(), "HmacSHA1"))
        return Base64.encodeToString(mac.doFinal(base.toByteArray()), Base64.NO_WRAP)
    }

    companion object {
        const val APP_ID_PROPERTY = "stuckyi.caption.appId"
        const val APP_KEY_PROPERTY = "stuckyi.caption.appKey"
        private const val LANGUAGE = "cn"
        private const val CODE_SUCCESS = "000000"
        private const val STATUS_FAILED = -1
        private const val STATUS_CREATED = 0
        private const val STATUS_DONE = 4
        private const val POLL_INTERVAL_MS = 1000L
        private const val MIN_WAIT_SECONDS = 60L
    }
}
