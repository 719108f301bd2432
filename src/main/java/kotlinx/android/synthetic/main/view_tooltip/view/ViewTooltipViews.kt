package kotlinx.android.synthetic.main.view_tooltip.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fendezo.vitacn.R

/**
 * Views of layout view_tooltip, as extension properties of the View that holds them: each looks its view up
 * by id among the receiver's descendants.
 */
val View.baseLayout: ConstraintLayout
    get() = findViewById(R.id.baseLayout)

val View.iv_toast_top_arrow: ImageView
    get() = findViewById(R.id.iv_toast_top_arrow)

val View.position_layout: ConstraintLayout
    get() = findViewById(R.id.position_layout)

val View.toast_bottom_arrow: ImageView
    get() = findViewById(R.id.toast_bottom_arrow)

val View.toast_description: TextView
    get() = findViewById(R.id.toast_description)
