/*
 * Gives each operation category a long threshold and a too-long threshold; Encoding sets both to
 * zero.
 */
package com.quavetia.plugin.media.codec.decoder

/**
 * 各类操作的 long / tooLong 阈值
 */
enum class ThresholdKind(
    val longThreshold : Long,
    val tooLongThreshold : Long,
) {
    CodecInfo(10, 20),
    Lifecycle(10, 20),
    CodecSurface(10, 20),
    Play(10, 20),
    Seeker(10, 20),
    StepFrame(10, 20),
    DrawFrame(30, 100),
    DrawContents(15, 50),
    Encoding(0, 0)
}
