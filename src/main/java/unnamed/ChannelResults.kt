/*
 * Wraps the given value in a StoreTypeSelection and returns it.
 */
package unnamed

internal fun <T> success(value: T): StoreTypeSelection<T> = StoreTypeSelection(value)
