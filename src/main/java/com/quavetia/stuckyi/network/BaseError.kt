/*
 * Error payload of code, message and timestamp; @Keep preserves it from code shrinking.
 */
package com.quavetia.stuckyi.network

import androidx.annotation.Keep

@Keep
data class BaseError(
    val errorCode: Int,
    val errorMessage: String,
    val timeStamp: Long
)
