/*
 * Matches decoration trims whose view tag equals the view tag of the stored trim.
 */
package unnamed

import com.quavetia.stuckyi.media.model.DecorationTrim

internal class TrimViewTagMatcher(private val trim: DecorationTrim) : (DecorationTrim) -> Boolean {
    override fun invoke(it: DecorationTrim): Boolean {
        return it.viewTag == trim.viewTag
    }
}
