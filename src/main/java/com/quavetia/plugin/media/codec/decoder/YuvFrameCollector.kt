package com.quavetia.plugin.media.codec.decoder

import com.quavetia.plugin.media.codec.common.DecodedFrame
import kotlin.jvm.internal.Ref

/**
 * Function1 Lambda: YUV帧收集器（时间范围设置和监听器调用）
 *
 * 先设置编解码器的时间范围，然后调用TimeSeekTarget监听器。
 *
 * Lambda签名：(DecodedFrame) -> Unit
 *
 * @param frameRef Ref.ObjectRef<LongRange> 时间范围引用（外部类引用）
 * @param timeSeekTarget TimeSeekTarget 时间寻址目标（外部类引用）
 * @param clip ClipSettings 要设置时间范围的编解码器
 */
internal class YuvFrameCollector(
    private val frameRef: Ref.ObjectRef<LongRange>,
    private val timeSeekTarget: SeekTarget.TimeSeekTarget,
    private val clip: ClipSettings
) : Function1<DecodedFrame, Unit> {
    override fun invoke(p1: DecodedFrame) {
        val get = frameRef.element
        // A null range leaves the clip's start and end unchanged, but the listener is still
        // called.
        if (get != null) {
            clip.setStartTime(get.first)
            clip.setEndTime(get.last)
        }
        // The bounds are set before this call, so the listener sees the updated start and end.
        timeSeekTarget.listener?.invoke(p1)
    }
}
