/*
 * Byte buffer node in a circular doubly linked list, with readable bytes between pos and limit of
 * a fixed 8192-byte array. share and split let several segments read one array, and only an owner
 * may be written into. compact moves this segment's bytes into its predecessor and returns it to
 * SegmentPool.
 */
package unnamed

class Segment(
    @JvmField val data: ByteArray = ByteArray(8192),
    @JvmField var pos: Int = 0,
    @JvmField var limit: Int = pos,
    @JvmField var shared: Boolean = false,
    @JvmField var owner: Boolean = true
) {
    @JvmField var next: Segment? = null
    @JvmField var prev: Segment? = null

    fun compact() {
        // A lone segment is its own prev, so there must be another segment to merge into.
        check(prev != this) { "cannot compact" }
        val target = prev!!
        if (!target.owner) return
        val byteCount = limit - pos
        // Counts the tail room plus the consumed prefix, which writeTo can shift out unless other
        // segments share the array. An unshared target with pos 100 and limit 8000 has 8192 - 8000
        // + 100 = 292 bytes free.
        val freeSpace = 8192 - target.limit + if (target.shared) 0 else target.pos
        if (byteCount > freeSpace) return
        writeTo(target, byteCount)
        pop()
        SegmentPool.recycle(this)
    }

    fun pop(): Segment? {
        // Returns null when this was the only segment in the list.
        val result = if (next != this) next else null
        prev!!.next = next
        next!!.prev = prev
        next = null
        prev = null
        return result
    }

    fun push(segment: Segment) = segment.also {
        segment.prev = this
        segment.next = next
        next!!.prev = segment
        next = segment
    }

    fun share(): Segment {
        shared = true
        return Segment(data, pos, limit, shared = true, owner = false)
    }

    fun split(byteCount: Int): Segment {
        require(byteCount > 0 && byteCount <= limit - pos) { "byteCount out of range" }
        // Splits of 1024 bytes or more share the array instead of copying, while smaller ones are
        // copied into a pooled segment.
        val segment = if (byteCount >= 1024) {
            share()
        } else {
            SegmentPool.take().also { data.copyInto(it.data, 0, pos, pos + byteCount) }
        }

        segment.limit = segment.pos + byteCount
        pos += byteCount
        // The new prefix goes in just before this segment, so byte order in the list is kept.
        prev!!.push(segment)

        return segment
    }

    fun writeTo(sink: Segment, byteCount: Int) {
        check(sink.owner) { "only owner can write" }

        if (sink.limit + byteCount > 8192) {
            // A shared sink's bytes cannot be moved because other segments read them in place.
            if (sink.shared) throw IllegalArgumentException()
            if (sink.limit + byteCount - sink.pos > 8192) throw IllegalArgumentException()

            // Move the sink's data to the front to make room
            sink.data.copyInto(sink.data, 0, sink.pos, sink.limit)
            sink.limit -= sink.pos
            sink.pos = 0
        }

        data.copyInto(sink.data, sink.limit, pos, pos + byteCount)
        sink.limit += byteCount
        pos += byteCount
    }
}
