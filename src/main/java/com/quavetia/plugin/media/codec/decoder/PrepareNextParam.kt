/*
 * Wraps a single media hash as a parameter object.
 */
package com.quavetia.plugin.media.codec.decoder

data class PrepareNextParam(val mediaHash: Int)
