/*
 * Rethrows the exception unless its owner is this very collector, compared by identity.
 */
package unnamed

fun throwIfMismatch(exception: CodedException, collector: ValueConsumer<*>) {
    if (exception.owner !== collector) throw exception
}
