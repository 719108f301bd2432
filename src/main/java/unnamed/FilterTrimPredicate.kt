/*
 * Accepts any trim whose type is Filter, whatever it is anchored to.
 */
package unnamed

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimType

internal object FilterTrimPredicate : (Trim<*>) -> Boolean {
    override fun invoke(it: Trim<*>): Boolean {
        return it.type == TrimType.Filter
    }
}
