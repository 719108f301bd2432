/*
 * Consumer that accepts any value and discards it without effect.
 */
package unnamed

object NoOpCollector : ValueConsumer<Any?> {
	override suspend fun consume(value: Any?) {
		// do nothing
	}
}
