/*
 * Writes byteCount bytes from the front of a segment buffer to an OutputStream, one segment at a
 * time. It checks the timeout before each chunk and returns emptied segments to SegmentPool.
 */
package unnamed

import java.io.IOException
import java.io.OutputStream
import kotlin.math.min

/**
 * A [Sink] that copies the segments of a [Buffer2] to [out] and recycles the fully written ones.
 */
internal class OutputStreamSink constructor(
    private val out: OutputStream,
    private val timeout: Timeout
) : Sink {
    @Throws(IOException::class)
    override fun write(source: Buffer2, byteCount: Long) {
        Util.checkOffsetAndCount(source.size(), 0, byteCount)
        var remainBytesCount = byteCount
        while (remainBytesCount > 0) {
            timeout.throwIfReached()

            val head: Segment = source.head!!
            // Each pass copies the smaller of the bytes left and the head's readable bytes. For
            // example, writing 10_000 bytes from an 8_192-byte head sends 8_192 bytes, recycles
            // that segment, then sends 1_808 bytes from the next one.
            val toCopy = min(remainBytesCount, (head.limit - head.pos).toLong()).toInt()
            out.write(head.data, head.pos, toCopy)

            head.pos += toCopy
            remainBytesCount -= toCopy.toLong()
            source.setSize(source.size() - toCopy)

            if (head.pos == head.limit) {
                source.head = head.pop()
                SegmentPool.recycle(head)
            }
        }
    }

    override fun timeout(): Timeout {
        return timeout
    }

    @Throws(IOException::class)
    override fun close() {
        out.close()
    }

    @Throws(IOException::class)
    override fun flush() {
        out.flush()
    }

    override fun toString(): String {
        return "sink($out)"
    }
}
