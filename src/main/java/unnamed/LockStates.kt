package unnamed

val LOCK_FAIL = Symbol("UNLOCK_FAIL")
val LOCKED = Symbol("LOCKED")
val UNLOCKED = Symbol("UNLOCKED")

/**
 * Shared empty states, one per lock status, reused rather than allocated.
 */
val EMPTY_LOCKED = EmptyState(LOCKED)
val EMPTY_UNLOCKED = EmptyState(UNLOCKED)

/**
 * Creates a new [Mutex], locked if [locked] is `true`.
 */
public fun Mutex(locked: Boolean = false): Mutex = MutexImpl(locked)
