/*
 * True for a non-empty Rect whose four edges are zero or positive.
 */
package com.quavetia.plugin.media.common

import android.graphics.Rect

fun Rect.isValidRect(): Boolean = !isEmpty && left >= 0 && top >= 0 && right >= 0 && bottom >= 0
