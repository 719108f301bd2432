/*
 * Acts as a predicate that accepts a trim only when its type equals the stored type.
 */
package unnamed

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimType

internal class TrimTypeMatcher(private val type: TrimType) : (Trim<*>) -> Boolean {
    override fun invoke(it: Trim<*>): Boolean {
        return it.type == type
    }
}
