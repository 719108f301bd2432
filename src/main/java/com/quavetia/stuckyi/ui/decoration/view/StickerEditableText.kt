package com.quavetia.stuckyi.ui.decoration.view

import android.text.Selection
import android.text.SpannableStringBuilder

/**
 * Editable used for sticker text. The sticker text stays null until setStickerText, and then it
 * changes how delete behaves.
 */
class StickerEditableText : SpannableStringBuilder {
    private var mStickerText: String? = null
    constructor() : this("")
    constructor(text: CharSequence) : this(text, 0, text.length)
    constructor(text: CharSequence, start: Int, end: Int) : super(text, start, end)
    override val length: Int get() = lengthInternal()
    override fun get(index: Int): Char = charAtInternal(index)

    // Removes the character before the cursor; while the text still equals the sticker text,
    // everything before the cursor is removed instead.
    override fun delete(start: Int, end: Int): SpannableStringBuilder {
        Selection.getSelectionStart(this)
        val selectionEnd = Selection.getSelectionEnd(this)

        // The start and end arguments are ignored, and the range comes from the cursor. With the
        // cursor at 5, this removes 4..5, or 0..5 if the text equals the sticker text. With the
        // cursor at 0 nothing is removed.
        var i = if (selectionEnd > 0) {
            if (mStickerText == null ||
                    mStickerText != this.toString()) {
                selectionEnd - 1
            } else {
                0
            }
        } else {
            selectionEnd
        }
        return super.delete(i, selectionEnd)

    }

    private fun charAtInternal(index: Int): Char {
        return super.get(index)
    }

    private fun lengthInternal(): Int = super.length

    fun setStickerText(stickerText: String?) {
        mStickerText = stickerText
    }
}
