/*
 * Wraps one step-decode request for VideoDecoder2 as a Runnable and reports the result through the
 * request's callback. run invokes the callback on every path, passing null for an empty or already
 * cancelled request. cancel may be called from another thread, and it forwards to cancelStep only
 * while a decode is running.
 */
package com.quavetia.plugin.media.codec.decoder

import com.quavetia.plugin.media.codec.common.DecodedFrame

/**
 * 解码步骤可运行任务
 * 单独跑解码步骤的时候包一层Runnable
 */
class DecodeStepRunnable(
    private val params : DecodeStepParams,
    index : Int,
    private val stepDecoder : VideoDecoder2,
) : Runnable {

    /**
     * Null before decoding starts, true during the decoder call, false after it returns.
     */
    @Volatile
    private var decodingActive : Boolean? = null

    @Volatile
    private var cancelled : Boolean = false

    data class DecodeStepParams(
        val presentationTime : Long?,
        val nextFrameCount : Int?,
        val callback : (DecodedFrame?) -> Unit,
    ) {
        override fun toString() : String {
            return "Params(presentationTime=$presentationTime, nextFrameCount=$nextFrameCount, callback=$callback)"
        }
    }

    /**
     * 取消解码
     */
    fun cancel() {
        cancelled = true
        if (decodingActive != null) {
            if (decodingActive!!) {
                stepDecoder.cancelStep()
            }
        }
    }

    override fun run() {
        val (ppt : Long?,
            next : Int?,
            callback : (DecodedFrame?) -> Unit) = params
        if (ppt == null && next == null) {
            callback.invoke(null)
            return
        }
        if (cancelled) {
            callback.invoke(null)
            return
        }
        decodingActive = true
        // nextFrameCount takes priority when both values are set, and presentationTime is then
        // passed along with it.
        val result = if (next != null) {
            stepDecoder.decodeNextFrames(next, ppt)
        } else if (ppt != null) {
            stepDecoder.decodeFrameAt(ppt)
        } else {
            null
        }
        decodingActive = false
        callback.invoke(result)
    }

}
