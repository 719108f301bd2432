/*
 * Generic response envelope pairing a result with an optional BaseError.
 */
package com.quavetia.stuckyi.network

import androidx.annotation.Keep
import unnamed.JsonSerializable

@Keep
data class BaseResult<T>(
    val result: T,
    val error: BaseError?
) : JsonSerializable
