/*
 * Predicate that keeps only trims whose type is Effect, so effect trims can be picked out of the
 * full trim list.
 */
package unnamed

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimType

internal object EffectTrimFilter : (Trim<*>) -> Boolean {
    override fun invoke(trim: Trim<*>): Boolean {
        return trim.type == TrimType.Effect
    }
}
