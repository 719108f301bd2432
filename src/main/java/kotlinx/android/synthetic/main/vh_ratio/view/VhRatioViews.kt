package kotlinx.android.synthetic.main.vh_ratio.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fendezo.vitacn.R

/**
 * Views of layout vh_ratio, as extension properties of the View that holds them: each looks its view up
 * by id among the receiver's descendants.
 */
val View.name_tv: TextView
    get() = findViewById(R.id.name_tv)

val View.ratio_iv: ImageView
    get() = findViewById(R.id.ratio_iv)

val View.select_iv: ImageView
    get() = findViewById(R.id.select_iv)
