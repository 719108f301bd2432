/*
 * Maps progress from 0 to 1 onto volumeSubject, between the shared start value and the target. For
 * example, start 0.5, target 0.9 and progress 0.5 give 0.7.
 */
package unnamed

import kotlin.Unit
import kotlin.jvm.internal.Ref

internal class ProgressUpdater(
    private val fragment: EditorTransitionFragment,
    private val start: Ref.FloatRef,
    private val target: Float
) : (Float) -> Unit {
    override fun invoke(progress: Float) {
        fragment.mediaViewModel.volumeSubject.onNext(start.element + (target - start.element) * progress)
    }
}
