/*
 * Holds an order's id, status, fail type and original duration.
 */
package com.quavetia.stuckyi.presentation.editor.caption

import androidx.annotation.Keep

@Keep
data class OrderInfo(
    val failType: Int,
    val status: Int,
    val orderId: String,
    val originalDuration: Long,
)
