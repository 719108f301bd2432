package com.quavetia.plugin.media.codec.decoder

import com.quavetia.plugin.media.codec.common.DecodedFrame
import kotlin.jvm.internal.Ref

/**
 * Function1 Lambda: 解码帧处理器
 *
 * 处理单个解码帧：
 * - 如果有帧，则存储在引用中
 * - 如果有回调，则立即触发帧回调
 * - 递增完成步骤计数
 * - 当步骤完成时开启等待条件
 *
 * Lambda签名：(DecodedFrame?) -> Unit
 *
 * @param frameRef Ref.ObjectRef<DecodedFrame> Frame引用（外部类引用）
 * @param mediaCodecPlayer CompositeMediaPlayer 实例，用于访问回调和步骤计数（外部类引用）
 * @param currentPositionUs Long 当前播放位置（未用）
 * @param steps List<DecodeStepRunnable> 所有解码步骤，用于完成检测
 */
internal class DecodedFrameHandler(
    private val frameRef: Ref.ObjectRef<DecodedFrame>,
    private val mediaCodecPlayer: CompositeMediaPlayer,
    currentPositionUs: Long,
    private val steps: List<DecodeStepRunnable>
) : Function1<DecodedFrame?, Unit> {
    override fun invoke(p1: DecodedFrame?) {
        val frame = p1
        // A null frame still counts as a finished step and leaves the previous frame in frameRef.
        if (frame != null) {
            frameRef.element = frame
            mediaCodecPlayer.callback?.onFrame(frame, false)
        }
        mediaCodecPlayer.stepCount.incrementAndGet()
        // Opens only when the count equals steps.size exactly, e.g. on the 3rd call for 3 steps.
        // Later calls do not open it again.
        if (steps.size == mediaCodecPlayer.stepCount.get()) {
            mediaCodecPlayer.readyCondition.open()
        }
    }
}
