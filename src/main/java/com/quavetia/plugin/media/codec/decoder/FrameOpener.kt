package com.quavetia.plugin.media.codec.decoder

import com.quavetia.plugin.media.codec.common.DecodedFrame
import kotlin.jvm.internal.Ref

/**
 * Function1 Lambda: 帧打开处理器
 *
 * 存储帧引用：
 * - 如果提供了帧，则更新帧引用
 * - 打开就绪条件
 *
 * Lambda签名：(DecodedFrame?) -> Unit
 *
 * @param frameRef Ref.ObjectRef<DecodedFrame> Frame引用（外部类引用）
 * @param mediaCodecPlayer CompositeMediaPlayer 实例，用于控制条件开启（外部类引用）
 */
internal class FrameOpener(
    private val frameRef: Ref.ObjectRef<DecodedFrame>,
    private val mediaCodecPlayer: CompositeMediaPlayer
) : Function1<DecodedFrame?, Unit> {
    override fun invoke(p1: DecodedFrame?) {
        // A null frame keeps the frame stored before.
        p1?.let {
            frameRef.element = it
        }
        // Opens on every call, including calls with a null frame.
        mediaCodecPlayer.readyCondition.open()
    }
}
