/*
 * Splits a list into fixed-size copied chunks so a caller can process a long list a bounded slice
 * at a time.
 */
package com.quavetia.stuckyi.data.local

class ListChunker {
    /** Splits [list] into consecutive copies of at most [chunkSize] elements each. */
    fun <T> chunked(list: List<T>, chunkSize: Int): List<List<T>> {
        val chunkedList = mutableListOf<List<T>>()
        var startIndex = 0
        val size = list.size
        while (startIndex < size) {
            // Example: 250 items with chunkSize 100 give ranges 0-100, 100-200 and 200-250,
            // because coerceAtMost clips the last end to size.
            val endIndex = startIndex + chunkSize
            val subList =
                ArrayList<T>(
                    list.subList(
                        startIndex,
                        endIndex.coerceAtMost(size),
                    ),
                )
            chunkedList.add(subList)
            startIndex = endIndex
        }
        return chunkedList
    }
}
