package com.quavetia.stuckyi.data.sticker

/**
 * The kind of adjustment slider an effect offers; the server names the type of each slider
 * by one of these names.
 */
enum class SliderType {
    MAKEUP,
    STRENGTH,
    ETC,
    BLUR,
    NONE,
    ALPHA,
    SPEED,
    KIRAKIRA,
    FILTER
}
