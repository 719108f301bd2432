package kotlinx.android.synthetic.main.vh_effect_layer.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fendezo.vitacn.R

/**
 * Views of layout vh_effect_layer, as extension properties of the View that holds them: each looks its view up
 * by id among the receiver's descendants.
 */
val View.iv_none: ImageView
    get() = findViewById(R.id.iv_none)

val View.layout_none: ConstraintLayout
    get() = findViewById(R.id.layout_none)

val View.name_tv: TextView
    get() = findViewById(R.id.name_tv)

val View.selector_layout: View
    get() = findViewById(R.id.selector_layout)

val View.thumb_iv: ImageView
    get() = findViewById(R.id.thumb_iv)
