package unnamed

/**
 * Values are only filtered to positives, never transformed.
 */
class IntFlowMapper(
    private val upstream: Flow2<Int>
) : Flow2<Int> {
    override suspend fun collect(collector: ValueConsumer<Int>) {
        val f = PositiveIntFilter(collector)
        upstream.collect(f)
    }
}
