package kotlinx.android.synthetic.main.vh_background_pattern.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fendezo.vitacn.R

/**
 * Views of layout vh_background_pattern, as extension properties of the View that holds them: each looks its view up
 * by id among the receiver's descendants.
 */
val View.iv: ImageView
    get() = findViewById(R.id.iv)

val View.selector_iv: ImageView
    get() = findViewById(R.id.selector_iv)

val View.textView: TextView
    get() = findViewById(R.id.textView)
