/*
 * Four output kinds: Surface, ByteBuffer, ImageReader and Native.
 */
package com.quavetia.plugin.media.codec.decoder

enum class OutputType {
    Surface,
    ByteBuffer,
    ImageReader,
    Native,
}
