/*
 * Handles selection of a text decoration on the cover. It prepares the trim's animation, locks the
 * item by tag, hides the cover, hands the trim to layoutDeco as its capture trim, and then records
 * an event. The safe cast means a non-decoration trim skips only the animation steps.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.common.component.util.MainThreadUtils
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.view.setDecorationLocked

/**
 * テキスト decoration 選択時に trim のアニメーションを整え、layoutDeco の capture trim を設定する。
 */
internal class DecorationTextSelectAction(
    private val coverFragment: CoverFragment,
    private val item: DecorationTextItem
) : (Trim<*>) -> Unit {
    override fun invoke(it: Trim<*>) {
        // DecorationTrim が supportCharAnimation でなければ typing animation を削除する。
        (it as? DecorationTrim)?.let { decoTrim ->
            if (decoTrim.supportCharAnimation().not()) {
                decoTrim.source.animationModel?.removeTypingAnimation()
            }
            // enableAnimation runs for every DecorationTrim, whether or not the typing animation
            // was removed.
            decoTrim.enableAnimation()
        }
        // The lock goes through MainThreadUtils.post instead of being applied inline like the
        // steps below.
        MainThreadUtils.post { coverFragment.binding.layoutDeco.setDecorationLocked(item.tag, true) }
        coverFragment.hideCover()
        // mCaptureTrim is assigned before resetState(true) is called. Keep that order when
        // changing these steps.
        coverFragment.binding.layoutDeco.mCaptureTrim = it
        coverFragment.binding.layoutDeco.resetState(true)
        // The event stack is notified last, under the text button label.
        coverFragment.coverViewModel.notifyEventStack(EditorLabel.TextLabel.TextButtonLabel)
    }
}
