package com.quavetia.plugin.media.codec.decoder

/**
 * Each value matches its declaration order, from NONE as 0 to SEEK as 5.
 */
enum class PlayerState(val value: Int) {
    NONE(0),// 无
    INIT(1),// 初始化
    PREPARE(2),// 准备后状态
    START(3),// 开始播放状态
    PAUSE(4),// 暂停状态
    SEEK(5)
}
