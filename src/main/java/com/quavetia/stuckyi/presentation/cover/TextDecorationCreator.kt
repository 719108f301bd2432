/*
 * Adds a new text decoration trim to the editor from a freshly created display object and text
 * item. The trim uses the drawer expression, is auto-selected, and is marked as neither an update
 * nor a template. After the trim exists, the onTrimAdded callback gives it new cover trim info. It
 * then passes the trim to TypingAnimationStripper, which removes its typing animation if the trim
 * lacks per-character animation support.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.plugin.media.cover.CoverTrimInfo
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import com.quavetia.stuckyi.presentation.viewmodel.addDecorationTrim

class TextDecorationCreator(private val fragment: CoverFragment, private val item: DecorationTextItem) : (DecorationItemView, GLDisplayObject) -> Unit {
    override fun invoke(view: DecorationItemView, displayObject: GLDisplayObject) {
        fragment.editorViewModel.addDecorationTrim(
            displayObject,
            item,
            null to true,
            null to true,
            null,
            expressionType = TrimExpressionType.DRAWER,
            autoSelect = true,
            isUpdateMode = false,
            isTemplate = false,
            onTrimAdded = { it.coverTrimInfo = CoverTrimInfo.create(); TypingAnimationStripper(it) },
        )
    }
}
