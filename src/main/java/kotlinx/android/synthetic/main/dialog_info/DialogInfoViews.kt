package kotlinx.android.synthetic.main.dialog_info

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.fendezo.vitacn.R

/**
 * Views of layout dialog_info, as extension properties of the Activity, Fragment or Dialog that shows it:
 * each looks its view up by id in the receiver's content (a Fragment's own view).
 */
val Activity.btn_ok_bg: ConstraintLayout
    get() = findViewById(R.id.btn_ok_bg)

val Fragment.btn_ok_bg: ConstraintLayout
    get() = requireView().findViewById(R.id.btn_ok_bg)

val Dialog.btn_ok_bg: ConstraintLayout
    get() = findViewById(R.id.btn_ok_bg)

val Activity.tv_message: TextView
    get() = findViewById(R.id.tv_message)

val Fragment.tv_message: TextView
    get() = requireView().findViewById(R.id.tv_message)

val Dialog.tv_message: TextView
    get() = findViewById(R.id.tv_message)

val Activity.tv_ok: TextView
    get() = findViewById(R.id.tv_ok)

val Fragment.tv_ok: TextView
    get() = requireView().findViewById(R.id.tv_ok)

val Dialog.tv_ok: TextView
    get() = findViewById(R.id.tv_ok)

val Activity.tv_title: TextView
    get() = findViewById(R.id.tv_title)

val Fragment.tv_title: TextView
    get() = requireView().findViewById(R.id.tv_title)

val Dialog.tv_title: TextView
    get() = findViewById(R.id.tv_title)
