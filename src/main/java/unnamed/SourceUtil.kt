package unnamed

import java.io.EOFException

/** The bytes of the characters in `[0-9a-f]`.  */
val HEX_DIGIT_BYTES = "0123456789abcdef".toBytes()

/**
 * newline is the index of the '\n'. A '\r' just before it is dropped too, so "ab\r\n" with newline
 * 3 gives "ab".
 */
@Throws(EOFException::class)
fun Buffer2.readUtf8Line(newline: Long): String {
    return when {
        // The newline > 0 check stops getByte from reading index -1 when the line is empty.
        newline > 0 && getByte(newline - 1) == '\r'.toByte() -> {
            // Read everything until '\r\n', then skip the '\r\n'.
            val result = readUtf8(newline - 1)
            skip(2)
            result
        }
        else -> {
            // Read everything until '\n', then skip the '\n'.
            val result = readUtf8(newline)
            skip(1)
            result
        }
    }
}

/**
 * Selects the bytes in this source that match one of `options`.
 *
 * @return the index of the matching option within [options], -1 if none
 *     matched, or -2 if [selectTruncated] is set and the input ends before
 *     a match is complete.
 */
fun Buffer2.selectPrefix(
    options: Options,
    selectTruncated: Boolean = false,
): Int {
    // An empty buffer has no segments, so it matches nothing, or counts as truncated.
    val head = head ?: return if (selectTruncated) -2 else -1

    var s: BufferSegment? = head
    var data = s.data
    var pos = s.pos
    var limit = s.limit

    val trie = options.trie
    var result = -1
    var trieIndex = 0

    var nextStep: Int

    // Each trie node starts with a node word and a result word. The result word is -1 when no
    // option ends at that node.
    trieLoop@ while (true) {
        val node = trie[trieIndex++]
        val c = trie[trieIndex++]
        if (c != -1) {
            result = c
        }

        if (s == null) break

        // A negative node is a run of -node bytes that must all match in order. A positive node
        // offers node choices, and each choice's next step sits node slots later.
        if (node < 0) {
            val rangeLimit = trieIndex + node * -1
            while (true) {
                val b = data[pos++].toInt() and 0xff
                if (b != trie[trieIndex++]) return result // Fail 'cause we found a mismatch.
                val last = trieIndex == rangeLimit
                if (pos == limit) {
                    s = s!!.next!!
                    pos = s.pos
                    data = s.data
                    limit = s.limit
                    // Segments form a ring, so getting back to head means all input has been read.
                    if (s === head) {
                        if (!last) break@trieLoop // Fail 'cause the input is exhausted.
                        s = null // No more segments! The next trie node will be our last.
                    }
                }

                if (last) {
                    nextStep = trie[trieIndex]
                    break
                }
            }
        } else {
            val b = data[pos++].toInt() and 0xff
            val rangeLimit = trieIndex + node
            while (true) {
                if (trieIndex == rangeLimit) return result // No choices remained for this byte.
                if (b == trie[trieIndex++]) {
                    nextStep = trie[trieIndex + node - 1]
                    if (pos == limit) {
                        s = s!!.next!!
                        pos = s.pos
                        data = s.data
                        limit = s.limit
                        if (s === head) {
                            s = null // No more segments!
                        }
                    }
                    break
                }
            }
        }

        // A non-negative step is an option index. A negative step is the next node's trie index,
        // negated.
        if (nextStep >= 0) return nextStep // Found a matching option.
        trieIndex = -nextStep // Fall through to select the next trie node.
    }

    // Getting here means the input ran out partway through a match.
    if (selectTruncated) return -2

    return result
}
