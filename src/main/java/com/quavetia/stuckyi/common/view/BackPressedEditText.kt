/*
 * Reports the back key to an optional listener before the input method consumes it, then keeps the
 * default handling.
 */
package com.quavetia.stuckyi.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.EditText

class BackPressedEditText @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr) {

    var backPressListener: (() -> Unit)? = null

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // The key action is not checked, so the listener fires for both the down and the up event
        // of one press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressListener?.invoke()
        }

        return super.onKeyPreIme(keyCode, event)
    }
}
