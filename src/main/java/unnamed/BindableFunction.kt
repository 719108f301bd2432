/*
 * Wraps a receiver-style function so it can be bound to a target; invoke then calls it on that
 * target, and returns null while unbound.
 */
package unnamed

open class BindableFunction<T0, T1, R>(val consumer: T0.(T1) -> R) {
    private var input: T0? = null
    open var handler: ((T1) -> R)? = null

    private fun createBinding(target: T0): (T1) -> R = { value -> consumer(target, value) }

    open fun invoke(value: T1): R? = handler?.invoke(value)
    fun bind(target: T0) {
        input = target
        handler = createBinding(target)
    }

    fun unbind() { handler = null }
    fun hasHandler() = handler != null
}
