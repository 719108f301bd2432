/*
 * Records a copy action on the cover event stack, choosing the label from the decoration's type:
 * text decorations push the copy-text label and image decorations push the copy-sticker label.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.ui.decoration.view.DecorationType

class DecorationTypeHandler(private val fragment: CoverFragment) : (DecorationTrim) -> Unit {
    override fun invoke(decoTrim: DecorationTrim) {
        // Any other decoration type records nothing.
        when (decoTrim.decorationType) {
            DecorationType.TEXT -> fragment.coverViewModel.notifyEventStack(EditorLabel.TextLabel.CopyTextLabel)

            DecorationType.IMAGE -> fragment.coverViewModel.notifyEventStack(EditorLabel.StickerLabel.CopyStickerLabel)
            else -> {}
        }
    }
}
