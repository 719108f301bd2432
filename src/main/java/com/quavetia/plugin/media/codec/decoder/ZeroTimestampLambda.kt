package com.quavetia.plugin.media.codec.decoder

/**
 * Function2 Lambda: 返回0的时间戳函数
 *
 * 始终返回0，与参数无关。
 *
 * Lambda签名：(Long, Int) -> Long
 */
internal object ZeroTimestampLambda : Function2<Long, Int, Long> {
    /**
     * Ignores both arguments, so the timestamp is always 0.
     */
    override fun invoke(p1: Long, p2: Int): Long = 0
}
