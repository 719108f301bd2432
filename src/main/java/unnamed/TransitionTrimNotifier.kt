/*
 * Ignores null. Otherwise it stores the trim in the shared TrimData and emits that same TrimData
 * on the fragment's transitionSubject, so subscribers receive the holder already carrying the new
 * trim.
 */
package unnamed

import com.quavetia.stuckyi.media.model.TransitionTrim

import kotlin.Unit

internal class TransitionTrimNotifier(
    private val trimData: EditorTransitionFragment.TrimData,
    private val fragment: EditorTransitionFragment
) : Function1<TransitionTrim?, Unit> {
    override fun invoke(value: TransitionTrim?) {
        value?.let {
            trimData.setTrim(it)
            fragment.transitionSubject.onNext(trimData)
        }
    }
}
