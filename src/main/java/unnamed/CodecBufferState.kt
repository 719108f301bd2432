/*
 * Holds the state of one codec buffer step: the input buffer index and buffer, the read size and
 * the output buffer index, with -1 meaning unset; reset returns every field to that unset state.
 */
package unnamed

import java.nio.ByteBuffer

class CodecBufferState {

    var inputBufIndex = -1
    var inputBuffer: ByteBuffer? = null

    var readSize = -1
    var outputBufIndex = -1

    fun reset() {
        inputBufIndex = -1
        inputBuffer = null

        readSize = -1
        outputBufIndex = -1
    }

    override fun toString(): String {
        return "inputBufIndex:$inputBufIndex" +
            ", inputBuffer is null:${inputBuffer == null}" +
            ", readSize:$readSize" +
            ", outputBufIndex:$outputBufIndex"
    }
}
