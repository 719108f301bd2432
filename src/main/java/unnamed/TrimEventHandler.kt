package unnamed

import com.quavetia.stuckyi.ui.decoration.view.DecoEvent

internal object TrimEventHandler {
    /**
     * Accepts any event and does nothing with it.
     */
    fun onEvent(event: DecoEvent) {
    }
}
