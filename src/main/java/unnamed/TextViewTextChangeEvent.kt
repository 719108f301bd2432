package unnamed

import android.widget.TextView

/**
 * Data class that holds event of `TextView#onTextChanged(CharSequence, start, before, count)`.
 */
data class TextViewTextChangeEvent(
        val view: TextView?,
        val text: CharSequence?,
        val start: Int,
        val before: Int,
        val count: Int
)
