/*
 * Accepts decoration events as a function and does nothing with them.
 */
package unnamed

import com.quavetia.stuckyi.ui.decoration.view.DecoEvent

internal object TrimEventHandler : (DecoEvent) -> Unit {
    override fun invoke(event: DecoEvent) = onEvent(event)

    fun onEvent(event: DecoEvent) {
    }
}
