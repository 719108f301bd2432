/*
 * Rethrows its stored error for each consumed value, so set error before use.
 */
package unnamed

class ThrowingCollector : ValueConsumer<Any?> {
    @JvmField
    var error: Throwable? = null

    override suspend fun consume(value: Any?) {
        throw error!!
    }
}
