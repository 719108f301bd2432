/*
 * Enumerates three decoder modes; the companion's default selects ASYNC.
 */
package com.quavetia.plugin.media.codec.decoder

/**
 * ## 解码器模式
 *
 */
enum class DecoderMode{

    SYNC,

    ASYNC,

    OES_DRAWER;

    companion object{

        /**
         * 默认异步渲染
         */
        val default:DecoderMode  = ASYNC

    }

}
