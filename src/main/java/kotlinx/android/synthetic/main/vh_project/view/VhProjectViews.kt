package kotlinx.android.synthetic.main.vh_project.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fendezo.vitacn.R

/**
 * Views of layout vh_project, as extension properties of the View that holds them: each looks its view up
 * by id among the receiver's descendants.
 */
val View.iv_error: ImageView
    get() = findViewById(R.id.iv_error)

val View.iv_more: ImageView
    get() = findViewById(R.id.iv_more)

val View.iv_select_on_off: ImageView
    get() = findViewById(R.id.iv_select_on_off)

val View.iv_thumbnail: ImageView
    get() = findViewById(R.id.iv_thumbnail)

val View.iv_thumbnail_gradation: ImageView
    get() = findViewById(R.id.iv_thumbnail_gradation)

val View.tv_date: TextView
    get() = findViewById(R.id.tv_date)

val View.tv_duration: TextView
    get() = findViewById(R.id.tv_duration)

val View.tv_title: TextView
    get() = findViewById(R.id.tv_title)
