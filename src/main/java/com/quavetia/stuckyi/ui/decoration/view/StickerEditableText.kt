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

    // Removes the given range; while the text still equals the sticker text,
    // everything before the end of the range is removed instead.
    override fun delete(start: Int, end: Int): SpannableStringBuilder {
        Selection.getSelectionStart(this)
        val selectionEnd = Selection.getSelectionEnd(this)

        // The range comes from the start and end arguments. For 4..5, this removes 4..5, or
        // 0..5 if the text equals the sticker text. An empty range removes nothing.
        var i = if (end > 0) {
            if (mStickerText == null ||
                    mStickerText != this.toString()) {
                start
            } else {
                0
            }
        } else {
            start
        }
        return super.delete(i, end)

    }

    private fun charAtInternal(index: Int): Char {
        return super.get(index)
    }

    private fun lengthInternal(): Int = super.length

    fun setStickerText(stickerText: String?) {
        mStickerText = stickerText
    }
}
