/*
 * Accepts a trim exactly when its type equals the type given at construction.
 */
package unnamed

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimType

internal class TrimTypeFilter(private val type: TrimType) : (Trim<*>) -> Boolean {
    override fun invoke(it: Trim<*>): Boolean {
        return it.type == type
    }
}
