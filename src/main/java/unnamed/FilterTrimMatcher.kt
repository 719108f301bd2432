/*
 * Matches filter trims whose anchor media key equals the given media play info's hash.
 */
package unnamed

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimType

internal class FilterTrimMatcher(private val info: MediaPlayInfo) : (Trim<*>) -> Boolean {
    override fun invoke(it: Trim<*>): Boolean {
        return it.type == TrimType.Filter && it.anchor.mediaKey == info.hash
    }
}
