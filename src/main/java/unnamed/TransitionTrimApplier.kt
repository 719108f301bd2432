/*
 * Stores the new trim in the shared TrimData, null included, and then hands that same TrimData to
 * the fragment's applyTrimData. The store happens first so the fragment receives the updated
 * holder.
 */
package unnamed

import com.quavetia.stuckyi.media.model.TransitionTrim

import kotlin.Unit

internal class TransitionTrimApplier(
    private val trimData: EditorTransitionFragment.TrimData,
    private val fragment: EditorTransitionFragment
) : Function1<TransitionTrim?, Unit> {
    override fun invoke(newTrim: TransitionTrim?) {
        trimData.setTrim(newTrim)
        fragment.applyTrimData(trimData)
    }
}
