package kotlinx.android.synthetic.main.activity_project_rename

import android.app.Activity
import android.app.Dialog
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.fendezo.vitacn.R

/**
 * Views of layout activity_project_rename, as extension properties of the Activity, Fragment or Dialog that shows it:
 * each looks its view up by id in the receiver's content (a Fragment's own view).
 */
val Activity.closeButton: ImageView
    get() = findViewById(R.id.closeButton)

val Fragment.closeButton: ImageView
    get() = requireView().findViewById(R.id.closeButton)

val Dialog.closeButton: ImageView
    get() = findViewById(R.id.closeButton)

val Activity.deleteLayout: ConstraintLayout
    get() = findViewById(R.id.deleteLayout)

val Fragment.deleteLayout: ConstraintLayout
    get() = requireView().findViewById(R.id.deleteLayout)

val Dialog.deleteLayout: ConstraintLayout
    get() = findViewById(R.id.deleteLayout)

val Activity.editText: EditText
    get() = findViewById(R.id.editText)

val Fragment.editText: EditText
    get() = requireView().findViewById(R.id.editText)

val Dialog.editText: EditText
    get() = findViewById(R.id.editText)

val Activity.okButton: TextView
    get() = findViewById(R.id.okButton)

val Fragment.okButton: TextView
    get() = requireView().findViewById(R.id.okButton)

val Dialog.okButton: TextView
    get() = findViewById(R.id.okButton)
