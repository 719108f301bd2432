/*
 * Narrows collect to return Nothing, so collection never returns normally.
 */
package unnamed

interface Flow<T> : Flow2<T> {
	override suspend fun collect(collector: ValueConsumer<in T>): Nothing
}
