/*
 * Finishes an apply-to-all run. It ramps the value published on volumeSubject from progressRange
 * up to 1 over the animation time still left. Then it refreshes the player, shows the apply-to-all
 * toast unless the run was cancelled, and completes the apply-all state. Because it sleeps between
 * steps, it blocks whichever thread calls it.
 */
package unnamed

import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.completeApplyAll
import com.quavetia.stuckyi.presentation.viewmodel.updatePlayer
import com.fendezo.vitacn.R

import kotlin.Unit
import kotlin.jvm.internal.Ref

internal class FadeInAnimation(
    private val fragment: EditorTransitionFragment,
    private val animationDuration: Long,
    private val animationStartTime: Long,
    private val progressRange: Float,
    private val cancelled: Ref.BooleanRef
) : () -> Unit {
    override fun invoke() {
        fragment.let { frag ->
            if (frag.isAdded && frag.context != null) {
                val currentTime = System.currentTimeMillis()
                val elapsedTime = currentTime - animationStartTime
                val remainingTime = animationDuration - elapsedTime

                // Each step lasts about 16 ms across the remaining time. For example, 500 ms left
                // gives 31 steps, and no time left gives a single step that jumps straight to 1.
                val fadeInSteps = if (remainingTime > 0) {
                    (remainingTime / 16).coerceAtLeast(1)
                } else {
                    1L
                }

                for (i in 0L until fadeInSteps) {
                    val fadeProgress = (i + 1).toFloat() / fadeInSteps
                    // Interpolates from progressRange to 1. With 0.9 and 31 steps, the first step
                    // publishes about 0.903 and the last publishes 1.0.
                    val fadeInProgress = progressRange + (1.0f - progressRange) * fadeProgress

                    frag.mediaViewModel.volumeSubject.onNext(fadeInProgress.coerceAtMost(1.0f))

                    try {
                        // An interrupt only ends the current sleep early, and the loop keeps
                        // going.
                        Thread.sleep(16)
                    } catch (e: InterruptedException) {
                    }
                }

                frag.mediaViewModel.updatePlayer(
                    false,
                    waitForRender = true
                )

                // Only the toast is skipped after a cancel. The player refresh above and the
                // completion below still run.
                if (!cancelled.element) {
                    // 모두 적용 안내 토스트
                    try {
                        frag.mediaViewModel.toastSubject.onNext(
                            ToastDisplay(
                                true,
                                ToastDisplay.DisplayType.CENTER,
                                frag.getString(R.string.apply_to_all_toast_desc),
                                displayMills = 1500L
                            )
                        )
                    } catch (e: Exception) {
                    }
                }

                frag.mediaViewModel.completeApplyAll()
            }
        }
    }
}
