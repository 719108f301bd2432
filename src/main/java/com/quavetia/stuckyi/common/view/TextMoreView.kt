/*
 * Shows one of two drawables, the close drawable when toBottom is true and the plain one
 * otherwise.
 */
package com.quavetia.stuckyi.common.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.fendezo.vitacn.R

open class TextMoreView
constructor(
    context: Context, attrs: AttributeSet?, defStyle: Int
) : ImageView(context, attrs, defStyle) {

    // The initial false does not run the setter, so no drawable is set until toBottom is first
    // assigned.
    var toBottom = false
        set(value) {
            if (value) {
                setImageDrawable(resources.getDrawable(R.drawable.btn_text_more_close, context.theme))
            } else {
                setImageDrawable(resources.getDrawable(R.drawable.btn_text_more, context.theme))
            }
            field = value
        }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

}
