/*
 * TextView that underlines whatever text it is given by wrapping it in a SpannableString with an
 * UnderlineSpan across its full length.
 */
package com.quavetia.stuckyi.common.view

import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes

class UnderLineTextView constructor(
    context: Context,
    attrs: AttributeSet?,
    @AttrRes defStyle: Int,
    @StyleRes defStyleRes: Int
) : TextView(context, attrs, defStyle, defStyleRes) {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    private val underlineSpan = UnderlineSpan()

    /**
     * Each call builds a new SpannableString over the text, so "abc" gets the span over 0 to 3;
     * null goes to TextView unchanged.
     */
    override fun setText(text: CharSequence?, type: BufferType?) {
        text?.run {
            super.setText(
                SpannableString(text).apply {
                    setSpan(underlineSpan, 0, text.length, 0)
                },
                type
            )
        } ?: super.setText(text, type)
    }
}
