/*
 * A generic envelope pairing a code and a description with typed content.
 */
package com.quavetia.stuckyi.presentation.editor.caption

import androidx.annotation.Keep

@Keep
data class IflyrecResult<T>(
    val code: String,
    val descInfo: String,
    val content: T,
)
