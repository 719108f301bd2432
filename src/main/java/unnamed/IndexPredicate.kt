/*
 * Tests an index; @Throws lets Java callers catch BreakDrainLoopException.
 */
package unnamed

fun interface IndexPredicate {
    @Throws(BreakDrainLoopException::class)
    fun test(index: Int): Boolean
}
