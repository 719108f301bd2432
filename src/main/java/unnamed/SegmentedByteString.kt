/*
 * Represents one byte sequence spread over several arrays without copying them together. directory
 * holds two runs of segments.size ints: the first gives each segment's cumulative end position in
 * the whole sequence, the second each segment's start offset inside its own array. Reads,
 * comparisons, hashing and digests walk these entries to map a logical position to an array and
 * index. base64, hex, toString and lowercasing first join everything into one contiguous
 * ByteString.
 */
package unnamed

import java.security.MessageDigest

/**
 * For a 4-byte run at offset 3 of array A followed by 2 bytes at offset 0 of array B, directory is
 * [4, 6, 3, 0].
 */
class SegmentedByteString(@Transient val segments: Array<ByteArray>, @Transient val directory: IntArray) : ByteString(ByteString.Companion.emptyBytes()) {
    override fun getSize(): Int {
        // The last cumulative end is the total length, 6 in that example.
        return this.directory[segments.size - 1]
    }

    override fun base64(): String {
        return asByteString().base64()
    }

    override fun hex(): String {
        return asByteString().hex()
    }

    override fun toByteArray(): ByteArray {
        return joinSegments()
    }

    override fun getByte(index: Int): Byte {
        Util.checkOffsetAndCount(this.directory[segments.size - 1].toLong(), index.toLong(), 1L)
        val b = findIndexAtPosition(this, index)
        // Index 5 in the example falls in segment 1, which begins at logical position 4 and array
        // offset 0, so byte 1 of B is read.
        val segmentOffset = if (b == 0) 0 else this.directory[b - 1]
        val start = this.directory[segments.size + b]
        return segments[b][index - segmentOffset + start]
    }

    override fun toString(): String {
        return asByteString().toString()
    }

    override fun toAsciiLowercase(): ByteString {
        return asByteString().toAsciiLowercase()
    }

    override fun digest(algorithm: String): ByteString {
        val messageDigest: MessageDigest = MessageDigest.getInstance(algorithm)
        // Each segment's live range goes straight into the digest, so nothing is joined.
        for (s in segments.indices) {
            val segmentPos = directory[segments.size + s]
            val segmentOffset = directory[s]
            val byteCount = segmentOffset - if (s == 0) 0 else directory[s - 1]
            messageDigest.update(segments[s], segmentPos, byteCount)
        }
        return ByteString(messageDigest.digest())
    }

    override fun rangeEquals(offset: Int, other: ByteString, otherOffset: Int, byteCount: Int): Boolean {
        // An out-of-range request yields false rather than an exception.
        if (offset < 0 || offset > size - byteCount) {
            return false
        }
        val i = offset + byteCount
        var seg = findIndexAtPosition(this, offset)
        var pos = offset
        var otherPos = otherOffset
        while (pos < i) {
            val segmentOffset = if (seg == 0) 0 else directory[seg - 1]
            val segmentPos = directory[segments.size + seg]
            // Compares only up to the end of the request or of this segment, whichever comes
            // first, then moves to the next segment.
            val segmentSize = minOf(i, directory[seg]) - pos
            if (!other.rangeEquals(otherPos, segments[seg], segmentPos + (pos - segmentOffset), segmentSize)) {
                return false
            }
            otherPos += segmentSize
            pos += segmentSize
            seg++
        }
        return true
    }

    override fun rangeEquals(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int): Boolean {
        if (offset < 0 || offset > size - byteCount || otherOffset < 0 || otherOffset > other.size - byteCount) {
            return false
        }
        val i = offset + byteCount
        var seg = findIndexAtPosition(this, offset)
        var pos = offset
        var otherPos = otherOffset
        while (pos < i) {
            val segmentOffset = if (seg == 0) 0 else directory[seg - 1]
            val segmentPos = directory[segments.size + seg]
            val segmentSize = minOf(i, directory[seg]) - pos
            if (!Util.arrayRangeEquals(segments[seg], segmentPos + (pos - segmentOffset), other, otherPos, segmentSize)) {
                return false
            }
            otherPos += segmentSize
            pos += segmentSize
            seg++
        }
        return true
    }

    override fun equals(other: Any?): Boolean {
        // Equality is by content, so it also holds against a contiguous ByteString with the same
        // bytes.
        return if (other === this || other is ByteString && other.size == size && rangeEquals(0, other, 0, size)) {
            true
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        var result = hash
        // 0 marks the hash as not yet computed, so content whose hash is 0 is recomputed on every
        // call.
        if (result != 0) {
            return result
        }
        result = 1
        var pos = 0
        for (s in segments.indices) {
            val segmentOffset = directory[segments.size + s]
            val segmentSize = directory[s]
            val end = (segmentSize - pos) + segmentOffset
            for (j in segmentOffset until end) {
                // Bytes are folded in logical order, so the result does not depend on how the
                // bytes are split into segments.
                result = (result * 31) + segments[s][j]
            }
            pos = segmentSize
        }
        hash = result
        return result
    }

    private fun asByteString(): ByteString {
        return ByteString(joinSegments())
    }

    fun joinSegments(): ByteArray {
        val result = ByteArray(size)
        var resultPos = 0
        var i = 0
        val size = segments.size
        var previousPos = 0
        while (i < size) {
            val segmentPos = directory[segments.size + i]
            val segmentSize = directory[i]
            val segmentData = segments[i]
            val byteCount = segmentSize - previousPos
            segmentData.copyInto(result, resultPos, segmentPos, segmentPos + byteCount)
            resultPos += byteCount
            i++
            previousPos = segmentSize
        }
        return result
    }

    override fun write(buffer: Buffer, offset: Int, byteCount: Int) {
        var seg = findIndexAtPosition(this, offset)
        var pos = offset
        val segmentPos = offset + byteCount
        while (pos < segmentPos) {
            val segmentOffset = if (seg == 0) 0 else directory[seg - 1]
            val segOffset = directory[segments.size + seg]
            val segSize = directory[seg]
            val segEnd = minOf(segmentPos, segSize)
            val end = segEnd - pos
            val start = segOffset + (pos - segmentOffset)
            // The buffer gets a Segment over the same array range, marked shared and not owner,
            // instead of a copy.
            val newSeg = Segment(segments[seg], start, start + end, shared = true, owner = false)
            val head = buffer.head
            if (head == null) {
                // In an empty buffer the segment links to itself, forming a one-element ring.
                newSeg.prev = newSeg
                newSeg.next = newSeg.prev
                buffer.head = newSeg
            } else {
                // Otherwise it goes after the tail, which is the head's prev.
                head.prev!!.push(newSeg)
            }
            pos += end
            seg++
        }
        buffer.setSize(buffer.size + byteCount)
    }
}
