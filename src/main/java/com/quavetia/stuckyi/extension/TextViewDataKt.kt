package com.quavetia.stuckyi.extension

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

/**
 * Follows a message view by its text: when it gets a text, [onVisible] runs; when the text is
 * emptied, [onGone] runs, with isForce true when the view is hidden already (nothing to fade out).
 */
fun TextView.observeData(onVisible: () -> Unit, onGone: (isForce: Boolean) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable?) {
            if (s.isNullOrEmpty()) {
                onGone(visibility != View.VISIBLE)
            } else {
                onVisible()
            }
        }
    })
}
