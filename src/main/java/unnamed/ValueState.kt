/*
 * A state flow that also accepts sent values and exposes its current value.
 */
package unnamed

import kotlinx.coroutines.flow.StateFlow

interface ValueState<T> : SuspendingSender<T>, StateFlow<T> {

    override val value: T
}
