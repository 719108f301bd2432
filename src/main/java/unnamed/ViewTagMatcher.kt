/*
 * Acts as a predicate that selects decoration trims sharing the stored trim's view tag.
 */
package unnamed

import com.quavetia.stuckyi.media.model.DecorationTrim

internal class ViewTagMatcher(private val trim: DecorationTrim) : (DecorationTrim) -> Boolean {
    override fun invoke(it: DecorationTrim): Boolean {
        return it.viewTag == trim.viewTag
    }
}
