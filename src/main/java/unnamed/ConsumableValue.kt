package unnamed

class ConsumableValue<T0, T1>(prerequisite: T0?) {
    private var value: T0? = prerequisite

    /** Runs [action] on the held value once and clears it; returns null when nothing is held. */
    fun consume(action: (T0) -> T1): T1? {
        // The value is cleared only after action returns, so a throwing action leaves it held.
        return value?.let { nonNullValue ->
            action(nonNullValue).also { value = null }
        }
    }
}
