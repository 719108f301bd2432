/*
 * Wraps a single media hash, with the same shape as PrepareNextParam.
 */
package com.quavetia.plugin.media.codec.decoder

data class ReadyParam(
    val mediaHash: Int
)
