package unnamed

/**
 * A [ValueConsumer] that sends every consumed value to a [SendTarget].
 *
 * @param downstream The [SendTarget] to which consumed values will be sent.
 * @param T The type of the values being consumed and sent.
 */
class FlowCollectorAdapter<T>(
    private val downstream: SendTarget<in T>
) : ValueConsumer<T> {
    /**
     * This suspends until the downstream send returns and keeps no buffer of its own.
     */
    override suspend fun consume(value: T) {
        downstream.send(value)
    }
}
