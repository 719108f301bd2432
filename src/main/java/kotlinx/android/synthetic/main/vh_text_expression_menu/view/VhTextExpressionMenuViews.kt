package kotlinx.android.synthetic.main.vh_text_expression_menu.view

import android.view.View
import android.widget.TextView
import com.fendezo.vitacn.R

/**
 * Views of layout vh_text_expression_menu, as extension properties of the View that holds them: each looks its view up
 * by id among the receiver's descendants.
 */
val View.tv_name: TextView
    get() = findViewById(R.id.tv_name)
