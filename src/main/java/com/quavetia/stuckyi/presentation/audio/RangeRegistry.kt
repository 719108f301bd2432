/*
 * Stores inclusive ranges by key. putRange overwrites an existing key, and a start above the end
 * gives an empty range.
 */
package com.quavetia.stuckyi.presentation.audio

class RangeRegistry {
    private val ranges = mutableMapOf<String, LongRange>()
    fun putRange(key: String, start: Long, end: Long) {
        ranges[key] = start..end
    }
    fun getRange(key: String?): LongRange? = ranges[key]
}
