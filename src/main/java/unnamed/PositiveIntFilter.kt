package unnamed

class PositiveIntFilter(
    private val downstream: ValueConsumer<Int>
) : ValueConsumer<Int> {
    override suspend fun consume(value: Int) {
        // Zero and negative values are dropped; only strictly positive ones pass.
        if (value > 0) {
            downstream.consume(value)
        }
    }
}
