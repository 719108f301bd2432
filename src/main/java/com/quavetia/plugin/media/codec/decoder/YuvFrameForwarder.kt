package com.quavetia.plugin.media.codec.decoder

import com.quavetia.plugin.media.codec.common.DecodedFrame

/**
 * Function1 Lambda: YUV帧转发器
 *
 * 直接将YUV帧转发到回调。
 *
 * Lambda签名：(DecodedFrame) -> Unit
 *
 * @param mediaCodecPlayer CompositeMediaPlayer 实例，用于访问callback（外部类引用）
 */
internal class YuvFrameForwarder(
    private val mediaCodecPlayer: CompositeMediaPlayer
) : Function1<DecodedFrame, Unit> {
    override fun invoke(p1: DecodedFrame) {
        with(mediaCodecPlayer) {
            // 直接回调
            callback?.onFrame(p1, false)
        }
    }
}
