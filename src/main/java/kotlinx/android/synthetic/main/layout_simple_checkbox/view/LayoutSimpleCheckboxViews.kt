package kotlinx.android.synthetic.main.layout_simple_checkbox.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.fendezo.vitacn.R

/**
 * Views of layout layout_simple_checkbox, as extension properties of the View that holds them: each looks its view up
 * by id among the receiver's descendants.
 */
val View.checkbox_container: LinearLayout
    get() = findViewById(R.id.checkbox_container)

val View.title: TextView
    get() = findViewById(R.id.title)
