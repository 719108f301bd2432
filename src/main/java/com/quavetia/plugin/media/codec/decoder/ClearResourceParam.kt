/*
 * Pairs a nullable list of media hashes with a flag for releasing the codec.
 */
package com.quavetia.plugin.media.codec.decoder

data class ClearResourceParam(
    val mediaHashes: List<Int>?, val releaseCodec: Boolean
)
