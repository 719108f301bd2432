package kotlinx.android.synthetic.main.activity_opensource_license

import android.app.Activity
import android.app.Dialog
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fendezo.vitacn.R

/**
 * Views of layout activity_opensource_license, as extension properties of the Activity, Fragment or Dialog that shows it:
 * each looks its view up by id in the receiver's content (a Fragment's own view).
 */
val Activity.back_btn: ImageView
    get() = findViewById(R.id.back_btn)

val Fragment.back_btn: ImageView
    get() = requireView().findViewById(R.id.back_btn)

val Dialog.back_btn: ImageView
    get() = findViewById(R.id.back_btn)

val Activity.header_title: TextView
    get() = findViewById(R.id.header_title)

val Fragment.header_title: TextView
    get() = requireView().findViewById(R.id.header_title)

val Dialog.header_title: TextView
    get() = findViewById(R.id.header_title)

val Activity.tv: TextView
    get() = findViewById(R.id.tv)

val Fragment.tv: TextView
    get() = requireView().findViewById(R.id.tv)

val Dialog.tv: TextView
    get() = findViewById(R.id.tv)
