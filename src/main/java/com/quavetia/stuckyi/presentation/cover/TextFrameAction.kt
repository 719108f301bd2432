/*
 * Switches a tapped cover text decoration into editing. It shows the text frame area and backs up
 * the item in the text editor view model. It changes the decoration's trim expression to VIEW and
 * puts the decoration layout into text transform editing in cover mode. Finally it opens the text
 * editor child fragment under the text button label.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.viewmodel.updateDecorationExpression
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.view.DecoEvent
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout
import com.quavetia.stuckyi.ui.decoration.view.DecorationType

class TextFrameAction(private val fragment: CoverFragment, private val event: DecoEvent) : () -> Unit {
    override fun invoke() {
        fragment.binding.textFrameArea.show()
        // The cast requires the event item to be a DecorationTextItem; any other item throws
        // ClassCastException here.
        fragment.textEditorViewModel.updateTextItem(event.item as DecorationTextItem, isBackup = true)
        fragment.editorViewModel.updateDecorationExpression(event.item.tag, TrimExpressionType.VIEW, true)
        fragment.binding.layoutDeco.applyState(
            DecorationType.TEXT,
            DecorationLayout.EditingMode.TRANSFORM_ON,
            DecorationLayout.VisibleMode.VISIBLE,
            DecorationLayout.CoverMode.COVER,
        )
        fragment.showChildFragment(
            fragmentType = "TextCreatorFragment",
            label = EditorLabel.TextLabel.TextButtonLabel,
            fragmentProvider = TextCreatorFragmentFactory(event),
        )
    }
}
