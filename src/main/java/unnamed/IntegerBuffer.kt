/*
 * Extends lz5<Int> and implements oz5<Int>; offerValue throws NullPointerException on every call.
 */
package unnamed

internal class IntegerBuffer protected constructor() : lz5<Int>(0, 0, null), oz5<Int> {
    fun offerValue(value: Int): Boolean {
        throw NullPointerException()
    }
}
