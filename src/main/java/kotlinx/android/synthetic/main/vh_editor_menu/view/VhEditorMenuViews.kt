package kotlinx.android.synthetic.main.vh_editor_menu.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fendezo.vitacn.R

/**
 * Views of layout vh_editor_menu, as extension properties of the View that holds them: each looks its view up
 * by id among the receiver's descendants.
 */
val View.dot_Badge: View
    get() = findViewById(R.id.dot_Badge)

val View.iv: ImageView
    get() = findViewById(R.id.iv)

val View.name_tv: TextView
    get() = findViewById(R.id.name_tv)

val View.new_badge: View
    get() = findViewById(R.id.new_badge)
