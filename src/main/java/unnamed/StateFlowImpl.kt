/*
 * Holds a single current value and wakes every collector slot when that value changes. Writers go
 * through compareAndSetState, which swaps the value under this object's lock and then marks each
 * allocated SuspendSlot pending. Collectors allocate a slot and emit the value whenever it differs
 * from the last one they emitted, then wait on the slot until it is marked again. Null values are
 * stored as NullSentinel.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableStateFlow

internal class StateFlowImpl(
    initialState: Any?,
) : SynchronizedObject<SuspendSlot>(), MutableStateFlow<Any?>, CancellableFlow<Any?>, FusibleFlow<Any?> {
    /**
     * The value is even when no writer is notifying slots and odd while one is.
     */
    private var sequence = 0

    @Volatile
    private var _state: Any? = initialState

    override var value: Any?
        get() {
            val state = _state
            return if (state === NullSentinel) null else state
        }
        set(value) {
            // Passing null as expect makes this an unconditional set.
            compareAndSetState(null, value ?: NullSentinel)
        }

    private fun compareAndSetState(expect: Any?, update: Any?): Boolean {
        var curSlots: Array<SuspendSlot?>? = slots
        var curSequence: Int
        synchronized(this) {
            val oldState = _state
            // An equal update returns true without changing sequence, so collectors are not woken.
            if (expect != null && oldState != expect) return false
            if (oldState == update) return true
            _state = update
            curSequence = sequence
            // For example, 4 becomes 5 and this thread notifies. A writer arriving while it is 5
            // sets 7 and returns at once, leaving the notification to the first thread.
            if ((curSequence and 1) == 0) {
                curSequence++
                sequence = curSequence
                curSlots = slots
            } else {
                sequence = curSequence + 2
                return true
            }
        }
        // Slots are marked outside the lock. If another writer changed sequence meanwhile, the
        // pass repeats with fresh slots. Otherwise sequence turns even again, such as 5 to 6.
        while (true) {
            curSlots?.forEach {
                it?.makePending()
            }
            synchronized(this) {
                val curSequence2 = sequence
                if (curSequence2 == curSequence) {
                    sequence = curSequence2 + 1
                    return true
                }
                curSequence = curSequence2
                curSlots = slots
            }
        }
    }

    /**
     * This never returns normally and leaves only by exception. The finally block frees the slot
     * either way.
     */
    override suspend fun collect(collector: ValueConsumer<Any?>): Nothing {
        val slot = allocate()
        try {
            if (collector is SafeFlowCollector<*>) collector.collectSafely()
            val collectorJob = coroutineContext[CoroutineJob]
            var oldState: Any? = null // previously emitted state, possibly the null sentinel
            while (true) {
                val newState = _state
                // always check for cancellation
                collectorJob?.ensureActive()
                // Conflate value emissions using equality
                if (oldState == null || oldState != newState) {
                    collector.consume(if (newState === NullSentinel) null else newState)
                    oldState = newState
                }
                // Note: if awaitPending is cancelled, then it bails out of this loop and calls freeSlot
                if (!slot.takePending()) // try fast-path without suspending first
                    slot.awaitPending()
            }
        } finally {
            freeSlot(slot)
        }
    }

    /**
     * Sending never suspends; it is the same as assigning value.
     */
    override suspend fun sendSuspending(newValue: Any?) {
        value = newValue
    }

    override fun fuse(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): CancellableFlow<Any?> =
        fuseStateFlow(context, capacity, onBufferOverflow)

    override fun createSlot() = SuspendSlot()

    override fun createSlotArray(size: Int): Array<SuspendSlot?> = arrayOfNulls(size)
}
