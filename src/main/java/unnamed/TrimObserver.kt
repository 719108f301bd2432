package unnamed

import com.quavetia.plugin.media.model.component.Trim

internal object TrimObserver {
    /**
     * Discards the trim; calling this has no side effects.
     */
    fun onTrim(trim: Trim<*>) {
    }
}
