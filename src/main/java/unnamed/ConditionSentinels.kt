package unnamed

/**
 * Sentinel that marks a false condition.
 */
fun conditionFalse(): Any = CONDITION_FALSE

/**
 * Sentinel that marks an empty list.
 */
fun listEmpty(): Any = LIST_EMPTY

/**
 * Sentinels are private objects that callers can only obtain through the accessor functions.
 */
private val CONDITION_FALSE = Symbol("CONDITION_FALSE")

private val LIST_EMPTY = Symbol("LIST_EMPTY")

/** Returns the continuation held by a [ValueWrapper], else the value itself. */
@PublishedApi
internal fun unwrap(value: Any?): CancellableCont? = (value as? ValueWrapper)?.cont ?: value as CancellableCont?
