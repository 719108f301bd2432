package kotlinx.android.synthetic.main.vh_text_expression.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fendezo.vitacn.R

/**
 * Views of layout vh_text_expression, as extension properties of the View that holds them: each looks its view up
 * by id among the receiver's descendants.
 */
val View.iv_selected: ImageView
    get() = findViewById(R.id.iv_selected)

val View.iv_thumbnail: ImageView
    get() = findViewById(R.id.iv_thumbnail)

val View.iv_thumbnail_none: ImageView
    get() = findViewById(R.id.iv_thumbnail_none)

val View.tv_name: TextView
    get() = findViewById(R.id.tv_name)
