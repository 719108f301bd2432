/*
 * Lists decoder commands, each with a distinct integer value that runs from 0 to 12 in declaration
 * order.
 */
package com.quavetia.plugin.media.codec.decoder

/**
 * 命令集合
 */
enum class DecoderCommand(val value: Int) {
    INIT(0),
    READY(1),
    RESUME(2),
    SEEK_TO(3),
    PAUSE(4),
    STOP(5),
    CHANGE_SOURCE(6),
    SHOW_FRAME(7),
    CLEAR_RESOURCE(8),
    CLEAR_RESOURCE_ALL(9),
    CLEAR_RESOURCE_SOFTWARE_CODEC(10),
    SEEK_TO_EXCEED(11),
    PREPARE_NEXT(12)
}
