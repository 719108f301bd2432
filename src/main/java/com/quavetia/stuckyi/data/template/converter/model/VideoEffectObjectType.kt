/*
 * Lists effect target kinds. get matches exact lowercase names and returns pip for any unmatched
 * string.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
enum class VideoEffectObjectType {
    all, main, pip;

    companion object {
        fun get(value: String) = when (value) {
            "main" -> main
            "all" -> all
            "pip" -> pip
            else -> pip
        }
    }
}
