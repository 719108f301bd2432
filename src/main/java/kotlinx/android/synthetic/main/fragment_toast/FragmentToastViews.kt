package kotlinx.android.synthetic.main.fragment_toast

import android.app.Activity
import android.app.Dialog
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.fendezo.vitacn.R

/**
 * Views of layout fragment_toast, as extension properties of the Activity, Fragment or Dialog that shows it:
 * each looks its view up by id in the receiver's content (a Fragment's own view).
 */
val Activity.position_layout: ConstraintLayout
    get() = findViewById(R.id.position_layout)

val Fragment.position_layout: ConstraintLayout
    get() = requireView().findViewById(R.id.position_layout)

val Dialog.position_layout: ConstraintLayout
    get() = findViewById(R.id.position_layout)

val Activity.toast_bottom_arrow: ImageView
    get() = findViewById(R.id.toast_bottom_arrow)

val Fragment.toast_bottom_arrow: ImageView
    get() = requireView().findViewById(R.id.toast_bottom_arrow)

val Dialog.toast_bottom_arrow: ImageView
    get() = findViewById(R.id.toast_bottom_arrow)

val Activity.toast_description: TextView
    get() = findViewById(R.id.toast_description)

val Fragment.toast_description: TextView
    get() = requireView().findViewById(R.id.toast_description)

val Dialog.toast_description: TextView
    get() = findViewById(R.id.toast_description)
