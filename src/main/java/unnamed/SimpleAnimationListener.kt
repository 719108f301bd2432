package unnamed

import android.view.animation.Animation

/** An Animation.AnimationListener whose callbacks do nothing: a subclass overrides the ones it needs. */
open class SimpleAnimationListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}
}
