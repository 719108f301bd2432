/*
 * Rolls back an apply-to-all run when the user cancels. It marks the shared flag as cancelled,
 * cancels the fragment's duplicate job, and clears the frame provider if the applied flag is set.
 * It then puts back each saved pair of track hash and previous trim, and always returns true.
 */
package unnamed

import com.quavetia.stuckyi.media.model.TransitionModel
import com.quavetia.stuckyi.media.model.TransitionTrim
import com.quavetia.stuckyi.presentation.viewmodel.applyTransition
import kotlinx.coroutines.cancel

import kotlin.Pair
import kotlin.jvm.internal.Ref


internal class CancelAndApplyAction(
    private val cancelled: Ref.BooleanRef,
    private val fragment: EditorTransitionFragment,
    private val applied: Ref.BooleanRef,
    private val pairs: List<Pair<Int, TransitionTrim?>>
) : Function0<Boolean> {
    override fun invoke(): Boolean {
        // Set first, because FadeInAnimation checks this flag and skips its apply-to-all toast
        // once it is true.
        cancelled.element = true
        fragment.duplicateJob?.cancel("user cancel")

        // 플래그가 설정된 경우에만 프레임 프로바이더 해제
        if (applied.element) {
            fragment.mediaViewModel.transitionFrameProvider.clear()
        }

        pairs.forEach { pair ->
            val (hash, trimData) = pair
            // A null trim means the track had no transition before the apply, so an empty model
            // clears it. Otherwise the saved model and anchor duration are put back.
            if (trimData == null) {
                fragment.mediaViewModel.applyTransition(
                    hash = hash,
                    transitionModel = TransitionModel.empty()
                )
            } else {
                fragment.mediaViewModel.applyTransition(
                    hash = hash,
                    transitionModel = trimData.source.transitionModel,
                    duration = trimData.anchor.duration
                )
            }
        }
        return true
    }
}
