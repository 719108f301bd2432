package com.quavetia.stuckyi.ui.decoration.view

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatEditText

/**
 * The host of an EditTextItem: an edit field that shows the item's text and takes the user's
 * edits in place.
 */
class TextDecoration(context: Context) : AppCompatEditText(context), DecorationHost, EditableDecoration {
    override val mView: View = this
    override var mIsTrackingMode: Boolean = false
    override var source: DecorationSource = EmptyDecorationSource()
    override val type: DecorationType = DecorationType.EDIT_TEXT
}
