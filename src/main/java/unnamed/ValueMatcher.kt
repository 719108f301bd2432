package unnamed

/**
 * An implementation may throw BreakDrainLoopException instead of returning a result.
 */
interface ValueMatcher {
    @Throws(BreakDrainLoopException::class)
    fun matches(i: Int): Boolean
}
