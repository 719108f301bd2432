/*
 * Matches decoration trims whose view tag equals the given string.
 */
package unnamed

import com.quavetia.stuckyi.media.model.DecorationTrim

internal class ViewTagStringMatcher(private val viewTag: String) : (DecorationTrim) -> Boolean {
    override fun invoke(it: DecorationTrim): Boolean {
        return it.viewTag == viewTag
    }
}
