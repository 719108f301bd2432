/*
 * Matches decoration trims whose decoration item's tag equals the given tag.
 */
package unnamed

import com.quavetia.stuckyi.media.model.DecorationTrim

internal class TagMatcher(private val tag: String) : (DecorationTrim) -> Boolean {
    override fun invoke(it: DecorationTrim): Boolean {
        return it.decorationItem.tag == tag
    }
}
