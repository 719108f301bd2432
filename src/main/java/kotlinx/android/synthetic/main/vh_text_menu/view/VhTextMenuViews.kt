package kotlinx.android.synthetic.main.vh_text_menu.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fendezo.vitacn.R

/**
 * Views of layout vh_text_menu, as extension properties of the View that holds them: each looks its view up
 * by id among the receiver's descendants.
 */
val View.category_layout: ConstraintLayout
    get() = findViewById(R.id.category_layout)

val View.image_btn: ImageView
    get() = findViewById(R.id.image_btn)

val View.tv_name: TextView
    get() = findViewById(R.id.tv_name)

val View.view_new: View
    get() = findViewById(R.id.view_new)

val View.view_select: View
    get() = findViewById(R.id.view_select)
