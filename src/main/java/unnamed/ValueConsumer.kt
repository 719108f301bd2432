package unnamed

/**
 * consume suspends, so the caller waits until it returns.
 */
interface ValueConsumer<T> {
    suspend fun consume(value: T)
}
