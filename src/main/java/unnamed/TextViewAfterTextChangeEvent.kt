/*
 * Carries the text view and editable from an after-text-changed callback; both may be null.
 */
package unnamed

import android.text.Editable
import android.widget.TextView

data class TextViewAfterTextChangeEvent(
    val view: TextView?,
    val editable: Editable?
)
