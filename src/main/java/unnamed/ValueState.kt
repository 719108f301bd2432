package unnamed

interface ValueState<T> : SuspendingSender<T>, StateFlow<T> {

    /**
     * This can be read without suspending or collecting.
     */
    val value: T
}
