package kotlinx.android.synthetic.main.fragment_simple_progress

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.common.view.CircleProgressBar

/**
 * Views of layout fragment_simple_progress, as extension properties of the Activity, Fragment or Dialog that shows it:
 * each looks its view up by id in the receiver's content (a Fragment's own view).
 */
val Activity.progress_bar: CircleProgressBar
    get() = findViewById(R.id.progress_bar)

val Fragment.progress_bar: CircleProgressBar
    get() = requireView().findViewById(R.id.progress_bar)

val Dialog.progress_bar: CircleProgressBar
    get() = findViewById(R.id.progress_bar)

val Activity.progress_cancel: View
    get() = findViewById(R.id.progress_cancel)

val Fragment.progress_cancel: View
    get() = requireView().findViewById(R.id.progress_cancel)

val Dialog.progress_cancel: View
    get() = findViewById(R.id.progress_cancel)

val Activity.progress_description: TextView
    get() = findViewById(R.id.progress_description)

val Fragment.progress_description: TextView
    get() = requireView().findViewById(R.id.progress_description)

val Dialog.progress_description: TextView
    get() = findViewById(R.id.progress_description)
