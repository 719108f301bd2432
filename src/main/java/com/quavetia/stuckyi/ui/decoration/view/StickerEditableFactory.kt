/*
 * Makes every new Editable a StickerEditableText, and turns a null source into empty text.
 */
package com.quavetia.stuckyi.ui.decoration.view

import android.text.Editable

class StickerEditableFactory: Editable.Factory() {
    override fun newEditable(source: CharSequence?): Editable {
        return StickerEditableText(source?:"")
    }
}
