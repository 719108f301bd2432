/*
 * Applies a changed trim to a text decoration in a fixed order. It adjusts animation, posts the
 * copy-menu and lock update through MainThreadUtils and seeks the player to its current frame. It
 * then reapplies the decoration menu, hands the trim to the layout and dispatches true to the
 * stack callback.
 */
package unnamed

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.util.MainThreadUtils
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout
import com.quavetia.stuckyi.ui.decoration.view.setDecorationLocked

class TextTrimChangeHandler(private val fragment: DecorationEditFragment, private val item: DecorationTextItem) :
    (Trim<*>) -> Unit {
    override fun invoke(trim: Trim<*>) {
        (trim as? DecorationTrim)?.also {
            // Typing animation is dropped before animation is enabled when the trim cannot animate
            // per character.
            if (!it.supportCharAnimation()) {
                it.source.animationModel?.removeTypingAnimation()
            }
            it.enableAnimation()
        }

        MainThreadUtils.post {
            // A trim ending within MIN_DURATION of the project end gets the copy button and an
            // unlocked decoration; otherwise the button is removed and the decoration locked.
            if (trim.anchor.endPresentationTimeUs > fragment.playerViewModel.projectDurationUs - TrimConstant.MIN_DURATION) {
                fragment.menuViewModel.addMenu(EditorMenuItem.CopyTabButton())
                (fragment.findCachedViewById(ViewIds.layout_deco) as DecorationLayout)
                    .setDecorationLocked(item.tag, false)
            } else {
                fragment.menuViewModel.removeMenu(EditorMenuItem.CopyTabButton())
                (fragment.findCachedViewById(ViewIds.layout_deco) as DecorationLayout)
                    .setDecorationLocked(item.tag, true)
            }
        }
        fragment.playerViewModel.seekSubject.onNext(fragment.playerViewModel.frameCounter.get())
        // the fourth parameter is left at its default value
        fragment.menuViewModel.applyDecoration(
            trim.anchor.duration,
            item.decorationType,
            (trim as? DecorationTrim)?.hasKeyFrame(fragment.playerViewModel.frameCounter.get()) ?: false,
            isKeyFrameAddable = (trim as? DecorationTrim)?.hasAnimation() ?: false
        )
        (fragment.findCachedViewById(ViewIds.layout_deco) as DecorationLayout)
            .apply {
                // The layout keeps this trim as its captured trim before refreshCapturedView runs.
                mCaptureTrim = trim
                refreshCapturedView()
            }

        fragment.stackCallback.dispatch(true)
    }
}
