package com.quavetia.plugin.media.model

import androidx.annotation.Keep

/**
 * The kinds of background behind a clip; value is the number the lists use as view type and the
 * ids are built from.
 */
@Keep
enum class BackgroundType(val value: Int) {
    NONE(0),
    COLOR(1),
    BLUR(2),
    PATTERN(3),
    IMPORT(4),
    GRADIENT(5),
    COLOR_PICKER(6),
    COLOR_DIVIDER(7),
}
