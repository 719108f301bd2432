/*
 * Output heights in pixels, declared in ascending order, with P1080 as default.
 */
package com.quavetia.plugin.media.config

enum class Resolution(val resolution: Int) {
    P360(360),
    P480(480),
    P720(720),
    P1080(1080),
    P1440(1440),
    P2160(2160);
    companion object {
        val DEFAULT = P1080
    }
}
