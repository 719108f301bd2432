/*
 * Text editing events: a selection, with a possibly null item and its removable texts, or a
 * created tag with optional trims.
 */
package com.quavetia.stuckyi.presentation.editor.text.data

import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem

sealed class TextEditEvent {
    class ItemSelected(val selectedItem: DecorationTextItem?, val removableTexts: List<String>) :
        TextEditEvent()

    class TagCreated(val tag: String?, val trims: List<DecorationTrim>?) :
        TextEditEvent()
}
