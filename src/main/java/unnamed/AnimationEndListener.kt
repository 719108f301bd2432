/*
 * Animator listener that, once an animation finishes, commits [time] to the view model as both the
 * play time and the playback position.
 */
package unnamed

import android.animation.Animator

/** Moves playback to [time] when the animation ends; the other callbacks do nothing. */
class AnimationEndListener(
    private val fragment: BaseFragment,
    private val time: Long,
) : Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        fragment.mediaViewModel.updatePlayTime(time)
        fragment.mediaViewModel.seekPlayback(time)
        // The timeline cursor follows only when seeking is enabled; otherwise only the view model
        // changes.
        if (fragment.isSeekEnabled) {
            fragment.binding.timelineView.currentTime = time
        }
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {}
}
