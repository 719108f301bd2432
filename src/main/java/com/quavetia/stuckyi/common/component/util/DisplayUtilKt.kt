package com.quavetia.stuckyi.common.component.util

// Kotlin forms of DisplayUtil's dip conversions (the app's display metrics).

fun Float.dipToPx(): Float = DisplayUtil.dipToPx(this)

fun Float.dipToPxInt(): Int = DisplayUtil.dipToPxInt(this)

val Float.dp: Float
    get() = DisplayUtil.dipToPx(this)
