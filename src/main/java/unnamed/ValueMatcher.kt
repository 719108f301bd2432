/*
 * A lambda-friendly test on an Int, whose method is declared to throw BreakDrainLoopException.
 */
package unnamed

fun interface ValueMatcher {
    @Throws(BreakDrainLoopException::class)
    fun matches(i: Int): Boolean
}
