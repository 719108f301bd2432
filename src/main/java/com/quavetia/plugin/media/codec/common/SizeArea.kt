package com.quavetia.plugin.media.codec.common

import android.util.Size

/**
 * The number of pixels of a size.
 */
fun Size.area(): Int = width * height
