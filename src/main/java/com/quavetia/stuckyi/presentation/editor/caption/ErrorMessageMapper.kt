package com.quavetia.stuckyi.presentation.editor.caption

import androidx.annotation.StringRes
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.StuckyiApplication
import io.reactivex.Single

/**
 * The reasons an auto caption request stops. toSingle() fails a caption stream with the reason;
 * from() turns what the stream failed with into the message the error dialog shows.
 */
enum class ErrorMessageMapper(@StringRes val messageResId: Int) {
    NOT_FOUNT_MEDIA_PLAY_INFO(R.string.autocaption_error_no_media),
    NOT_FOUND_GENERATED_MP3_FILE(R.string.autocaption_error_no_audio),
    IS_NOT_VIDEO(R.string.autocaption_error_not_video),
    IS_LESS_THAN_5_SECONDS(R.string.autocaption_error_min_time),
    IS_MORE_THAN_10_MINUTES(R.string.autocaption_error_max_time),
    IS_MORE_THAN_10_MINUTES_EXCLUDE_SPEED(R.string.autocaption_error_max_time_speed),
    IS_REVERSE_MEDIA_INFO(R.string.autocaption_error_reverse),
    IS_MUTED_MEDIA_INFO(R.string.autocaption_error_muted),
    TIME_LIMIT_EXCEEDED(R.string.autocaption_error_day_limit),
    SERVER_ERROR(R.string.autocaption_error_server);

    fun <T> toSingle(): Single<T> = Single.error(CaptionException(this))

    class CaptionException(val reason: ErrorMessageMapper) : Exception(reason.name)

    companion object {
        /** The message of a known reason; any other failure reads as a server error. */
        fun from(throwable: Throwable): String {
            val reason = (throwable as? CaptionException)?.reason ?: SERVER_ERROR
            return StuckyiApplication.appContext().getString(reason.messageResId)
        }
    }
}
