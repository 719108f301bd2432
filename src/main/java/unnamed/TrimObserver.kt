/*
 * Accepts trims as a function and does nothing with them.
 */
package unnamed

import com.quavetia.plugin.media.model.component.Trim

internal object TrimObserver : (Trim<*>) -> Unit {
    override fun invoke(trim: Trim<*>) = onTrim(trim)

    fun onTrim(trim: Trim<*>) {
    }
}
