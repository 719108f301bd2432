package unnamed

/**
 * Joins two values that arrive at different times: a target (a layout manager, a restored state
 * to apply, a label) and the value to apply to it. Once both are there, the action runs once with
 * them and the applied value is dropped; the target stays for the next value. A null target
 * counts as none.
 */
class LayoutStateHolder<T, V, R>(private val action: ((T, V) -> R)? = null) {
    private var target: T? = null
    private var hasTarget = false
    private var value: V? = null
    private var hasValue = false

    fun attach(target: T?) {
        this.target = target
        hasTarget = target != null
        apply()
    }

    fun restore(value: V) {
        this.value = value
        hasValue = true
        apply()
    }

    /** Drops the target and any value not yet applied. */
    fun cancel() {
        target = null
        hasTarget = false
        value = null
        hasValue = false
    }

    @Suppress("UNCHECKED_CAST")
    private fun apply(): R? {
        if (!hasTarget || !hasValue) return null
        val v = value as V
        value = null
        hasValue = false
        return action?.invoke(target as T, v)
    }
}
