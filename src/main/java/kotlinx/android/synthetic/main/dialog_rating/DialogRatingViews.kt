package kotlinx.android.synthetic.main.dialog_rating

import android.app.Activity
import android.app.Dialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.fendezo.vitacn.R

/**
 * Views of layout dialog_rating, as extension properties of the Activity, Fragment or Dialog that shows it:
 * each looks its view up by id in the receiver's content (a Fragment's own view).
 */
val Activity.bottomLayout: ConstraintLayout
    get() = findViewById(R.id.bottomLayout)

val Fragment.bottomLayout: ConstraintLayout
    get() = requireView().findViewById(R.id.bottomLayout)

val Dialog.bottomLayout: ConstraintLayout
    get() = findViewById(R.id.bottomLayout)

val Activity.dialog_confirm_bg: ConstraintLayout
    get() = findViewById(R.id.dialog_confirm_bg)

val Fragment.dialog_confirm_bg: ConstraintLayout
    get() = requireView().findViewById(R.id.dialog_confirm_bg)

val Dialog.dialog_confirm_bg: ConstraintLayout
    get() = findViewById(R.id.dialog_confirm_bg)
