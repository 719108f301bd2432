/*
 * Turns a MediaCodec failure into a notification about the MediaPlayInfo given at construction;
 * the exception itself is not passed on, and nothing happens without a callback.
 */
package com.quavetia.plugin.media.codec.common

import android.media.MediaCodec
import com.quavetia.plugin.media.model.MediaPlayInfo

internal class CodecErrorHandler(
    private val callback: ((MediaPlayInfo) -> Unit)?,
    private val info: MediaPlayInfo
) : (MediaCodec.CodecException) -> Unit {
    fun onCodecError(error: MediaCodec.CodecException) {
        callback?.invoke(info)
    }

    override fun invoke(error: MediaCodec.CodecException) = onCodecError(error)
}
