package com.quavetia.stuckyi.data.sticker

/**
 * The kind of adjustment slider an effect offers (Slider.getType maps the server's type names to
 * these).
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
